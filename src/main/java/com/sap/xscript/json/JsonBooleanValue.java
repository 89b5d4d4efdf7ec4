/*
 * Models a JSON boolean token as one of two shared instances, built once when the class loads
 * through the private create factory. of maps a Java boolean onto them, and getType reports code
 * 1, the code the content stream treats as a boolean.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.BooleanFunction;

public class JsonBooleanValue extends JsonToken
{
    protected boolean value_;

    private static JsonBooleanValue TOKEN_TRUE_ = create(true);
    private static JsonBooleanValue TOKEN_FALSE_ = create(false);

    @SuppressWarnings("unused")
    private JsonBooleanValue()
    {
    }

    private static JsonBooleanValue create(boolean value)
    {
        JsonBooleanValue result = new JsonBooleanValue();
        result.value_ = value;
        return result;
    }

    static JsonBooleanValue TOKEN_FALSE()
    {
        return TOKEN_FALSE_;
    }

    static JsonBooleanValue TOKEN_TRUE()
    {
        return TOKEN_TRUE_;
    }

    @Override
    public int getType()
    {
        return 1;
    }

    public boolean getValue()
    {
        return value_;
    }

    public static JsonBooleanValue of(boolean value)
    {
        // Returns a cached instance, so no object is allocated per call.
        return (value) ? TOKEN_TRUE() : TOKEN_FALSE();
    }

    @Override
    public String toString()
    {
        return BooleanFunction.toString(getValue());
    }
}
