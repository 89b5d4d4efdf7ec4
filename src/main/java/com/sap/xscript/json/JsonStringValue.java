/*
 * Holds the text of a JSON string token and reports token type 3; of creates a new instance per
 * call, and one shared empty-string instance is kept for package use.
 */
package com.sap.xscript.json;

public class JsonStringValue extends JsonToken
{
    protected String value_;

    private static JsonStringValue TOKEN_EMPTY_ = create("");

    @SuppressWarnings("unused")
    private JsonStringValue()
    {
    }

    private static JsonStringValue create(String value)
    {
        JsonStringValue result = new JsonStringValue();
        result.value_ = value;
        return result;
    }

    static JsonStringValue TOKEN_EMPTY()
    {
        return TOKEN_EMPTY_;
    }

    @Override
    public int getType()
    {
        return 3;
    }

    public String getValue()
    {
        return this.value_;
    }

    public static JsonStringValue of(String value)
    {
        return JsonStringValue.create(value);
    }

    @Override
    public String toString()
    {
        // Renders through JsonOutputStream.writeString into a fresh buffer, so the result is JSON
        // output rather than the raw value getValue returns.
        JsonOutputStream output = JsonOutputStream.withBuffer();
        output.writeString(this.getValue());
        return output.toString();
    }
}
