/*
 * Base type of the JSON tree, whose subclasses report one of five TYPE_ codes. Static helpers
 * print an element or parse text that must hold exactly one element.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.NullableObject;

public abstract class JsonElement
{
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_NUMBER  = 2;
    public static final int TYPE_STRING  = 3;
    public static final int TYPE_ARRAY   = 4;
    public static final int TYPE_OBJECT  = 5;

    // ---------------- Generic API ----------------

    public abstract int getType();

    public abstract String toString();

    // ---------------- Static API ----------------

    public static String format(JsonElement element)
    {
        return NullableObject.toString(element);
    }

    /**
     * Parses one element and then reads one more token. Any token type other than 10 means text
     * remains after the element, and throwExpected reports it as "end of element".
     */
    public static JsonElement parse(String text)
    {
        JsonTokenStream tokens = JsonTokenStream.fromString(text);
        JsonElementStream elements = JsonElementStream.fromTokens(tokens);

        JsonElement element = elements.readElement();
        JsonToken   token   = tokens.read();

        if (token.getType() != 10)
        {
            //
            // There are more tokens. Let's fail.
            //

            token.throwExpected("end of element");
        }

        return element;
    }

    public static JsonArray parseArray(String text)
    {
        JsonElement element = JsonElement.parse(text);

        // parseArray and parseObject add only a cast of what parse returns.
        return Any_as_xscript_json_JsonArray.cast(element);
    }

    public static JsonObject parseObject(String text)
    {
        JsonElement element = JsonElement.parse(text);

        return Any_as_xscript_json_JsonObject.cast(element);
    }
}
