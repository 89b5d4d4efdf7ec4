/*
 * Holds a JSON number as the text it had in the input, without parsing it, and reports token type
 * 2. Instances come only from the private create factory: of builds a new one on every call, while
 * six prebuilt constants for the texts 0 through 5 are reachable only through the package-level
 * accessors.
 */
package com.sap.xscript.json;

public class JsonNumberValue extends JsonToken
{
    /**
     * Number text exactly as read, so "-1.50" keeps its sign and trailing zero; toString returns
     * it unchanged.
     */
    protected String value_;

    private static JsonNumberValue TOKEN_ZERO_ = create("0");
    private static JsonNumberValue TOKEN_ONE_ = create("1");
    private static JsonNumberValue TOKEN_TWO_ = create("2");
    private static JsonNumberValue TOKEN_THREE_ = create("3");
    private static JsonNumberValue TOKEN_FOUR_ = create("4");
    private static JsonNumberValue TOKEN_FIVE_ = create("5");

    @SuppressWarnings("unused")
    private JsonNumberValue()
    {
    }

    private static JsonNumberValue create(String value)
    {
        JsonNumberValue result = new JsonNumberValue();
        result.value_ = value;
        return result;
    }

    static JsonNumberValue TOKEN_FIVE()
    {
        return TOKEN_FIVE_;
    }

    static JsonNumberValue TOKEN_FOUR()
    {
        return TOKEN_FOUR_;
    }

    static JsonNumberValue TOKEN_ONE()
    {
        return TOKEN_ONE_;
    }

    static JsonNumberValue TOKEN_THREE()
    {
        return TOKEN_THREE_;
    }

    static JsonNumberValue TOKEN_TWO()
    {
        return TOKEN_TWO_;
    }

    static JsonNumberValue TOKEN_ZERO()
    {
        return TOKEN_ZERO_;
    }

    @Override
    public int getType()
    {
        return 2;
    }

    public String getValue()
    {
        return this.value_;
    }

    public static JsonNumberValue of(String value)
    {
        return JsonNumberValue.create(value);
    }

    @Override
    public String toString()
    {
        return this.getValue();
    }
}
