/*
 * Reads JSON from a token stream in two ways. readElement builds whole values, and readObject,
 * readArray and readString wrap it. beginArray, beginObject, endArray and endObject let a caller
 * walk a large container piece by piece. The piecewise calls keep a stack with one frame per open
 * container, so each end call can check that it closes the kind of container that is open;
 * readElement never touches this stack. Token types used: 1 boolean, 2 number, 3 string, 4 ":", 5
 * ",", 6 "[", 7 "]", 8 "{", 9 "}".
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.CharStream;

public class JsonElementStream
{
    /**
     * When "[" comes next, pushes a frame and returns the new array. If the next token closes a
     * container instead, the token is put back and null is returned, after checking that the open
     * frame matches that closing token. With no open frame, the error is reported as expecting
     * "[".
     */
    public JsonArray beginArray()
    {
        JsonElementStack stack = this.stack;
        JsonTokenStream input = getTokenStream();
        JsonToken token = input.read();

        switch (token.getType())
        {
            case 6: // [
            {
                JsonArray newArray = new JsonArray();
                JsonElementFrame frame = createArrayFrame(newArray);

                stack.add(frame);

                return newArray;
            }

            case 7: // ]
            {
                input.undoRead(token);

                if (stack.length() != 0)
                {
                    JsonElementFrame frame = topStackFrame();

                    if (frame.getTheArray() == null)
                        throw JsonException.withMessage("Top: expected array, found object.");
                }
                else
                    token.throwExpected("[");

                return null;
            }

            // A "}" requires the open frame to be an object; the null result tells the caller that
            // no array starts here.
            case 9: // }
            {
                input.undoRead(token);

                if (stack.length() != 0)
                {
                    JsonElementFrame frame = topStackFrame();

                    if (frame.getTheObject() == null)
                        throw JsonException.withMessage("Top: expected object, found array.");
                }
                else
                    token.throwExpected("[");

                return null;
            }

            default:
                token.throwExpected("[");
                throw new UndefinedException();
        }
    }

    /**
     * Mirror of beginArray for "{": returns a new object with a pushed frame, or null with the
     * closing token put back.
     */
    public JsonObject beginObject()
    {
        JsonElementStack stack = this.stack;
        JsonTokenStream input = getTokenStream();
        JsonToken token = input.read();
        int tokenType = token.getType();

        switch (tokenType)
        {
            case 7: // ]
            {
                input.undoRead(token);

                if (stack.length() != 0)
                {
                    JsonElementFrame frame = topStackFrame();

                    if (frame.getTheArray() == null)
                        throw JsonException.withMessage("Top: expected array, found object.");
                }
                else
                    token.throwExpected("{");

                return null;
            }

            case 8: // {
            {
                JsonObject newObject = new JsonObject();
                JsonElementFrame frame = createObjectFrame(newObject);

                stack.add(frame);

                return newObject;
            }

            case 9: // }
            {
                input.undoRead(token);

                if (stack.length() != 0)
                {
                    JsonElementFrame frame = topStackFrame();

                    if (frame.getTheObject() == null)
                        throw JsonException.withMessage("Top: expected object, found array.");
                }
                else
                    token.throwExpected("{");

                return null;
            }

            default:
                token.throwExpected("{");
                throw new UndefinedException();
        }
    }

    /**
     * The top frame is checked and popped before "]" is read, so a mismatched close fails without
     * consuming input.
     */
    public void endArray()
    {
        JsonElementStack stack = this.stack;
        JsonElementFrame frame = topStackFrame();
        JsonArray topArray = frame.getTheArray();

        if (topArray == null)
            throw JsonException.withMessage("top: expected array, found object");

        popStackFrame();

        JsonTokenStream input = getTokenStream();
        JsonToken token = input.read();

        if (token.getType() != 7)
            token.throwExpected("]");

        // While still nested, the next token is peeked by reading it and putting it back. A comma
        // is consumed here unless that token ends the enclosing element, so callers go straight on
        // to the next value or field. For example, after the [1] in {"a":[1],"b":2}, the comma
        // before "b" is taken here.
        if (stack.length() != 0)
        {
            token = input.read();

            int type = token.getType();

            input.undoRead(token);

            // Unless the enclosing element ends here, a comma must follow.
            if (type != 7 && type != 9)
                expectComma();
        }
    }

    /**
     * Same steps as endArray, for "}" and an object frame.
     */
    public void endObject()
    {
        JsonElementStack stack = this.stack;
        JsonElementFrame frame = topStackFrame();
        JsonObject topObject = frame.getTheObject();

        if (topObject == null)
            throw JsonException.withMessage("Top: expected object, found array.");

        popStackFrame();

        JsonTokenStream input = getTokenStream();
        JsonToken token = input.read();

        if (token.getType() != 9)
            token.throwExpected("}");

        if (stack.length() != 0)
        {
            token = input.read();

            int type = token.getType();

            input.undoRead(token);

            // Unless the enclosing element ends here, a comma must follow.
            if (type != 7 && type != 9)
                expectComma();
        }
    }

    /**
     * Each expect method reads exactly one token and calls throwExpected unless its type matches,
     * then casts it to the specific token class.
     */
    public JsonBooleanToken expectBoolean()
    {
        JsonToken token = getTokenStream().read();

        if (token.getType() != 1)
            token.throwExpected("boolean");

        return Any_as_xscript_json_JsonBooleanToken.cast(token);
    }

    public void expectColon()
    {
        JsonToken token = getTokenStream().read();

        if (token.getType() != 4)
            token.throwExpected(":");
    }

    public void expectComma()
    {
        JsonToken token = getTokenStream().read();

        if (token.getType() != 5)
            token.throwExpected(",");
    }

    public JsonNumberToken expectNumber()
    {
        JsonToken token = getTokenStream().read();

        if (token.getType() != 2)
            token.throwExpected("number");

        return Any_as_xscript_json_JsonNumberToken.cast(token);
    }

    public JsonStringToken expectString()
    {
        JsonToken token = getTokenStream().read();

        if (token.getType() != 3)
            token.throwExpected("string");

        return Any_as_xscript_json_JsonStringToken.cast(token);
    }

    public static JsonElementStream fromStream(CharStream stream)
    {
        return JsonElementStream.fromTokens(JsonTokenStream.fromStream(stream));
    }

    public static JsonElementStream fromString(String text)
    {
        return JsonElementStream.fromTokens(JsonTokenStream.fromString(text));
    }

    public static JsonElementStream fromTokens(JsonTokenStream tokens)
    {
        return JsonElementStream.create(tokens);
    }

    private JsonTokenStream getTokenStream()
    {
        return (JsonTokenStream) CheckProperty.isDefined(this, "JsonElementStream.tokenStream", this.tokenStream_);
    }

    /**
     * Asks the token stream whether the next token is type 7 ("]"); isEndObject does the same for
     * type 9 ("}").
     */
    public boolean isEndArray()
    {
        return getTokenStream().nextIs(7);
    }

    public boolean isEndObject()
    {
        return getTokenStream().nextIs(9);
    }

    /**
     * Compares the type of the token given by peek. Unlike the expect methods, it never calls
     * throwExpected.
     */
    public boolean lookingAt(int type)
    {
        JsonToken token = getTokenStream().peek();

        return token.getType() == type;
    }

    /**
     * Popping an empty stack throws instead of being ignored.
     */
    private void popStackFrame()
    {
        JsonElementStack stack = this.stack;

        if (stack.length() != 0)
        {
            stack.removeLast();
        }
        else
            throw JsonException.withMessage("Pop: stack is empty.");
    }

    public JsonArray readArray()
    {
        JsonElement element = readElement();

        return Any_as_xscript_json_JsonArray.cast(element);
    }

    /**
     * Builds a complete value recursively from the tokens. A token of type 0 yields null, and any
     * other unknown type is reported as expecting "element".
     */
    public JsonElement readElement()
    {
        JsonTokenStream input = getTokenStream();
        JsonToken token = input.read();

        switch (token.getType())
        {
            case 0:
            {
                return null;
            }

            case 1: // boolean
            {
                JsonBooleanToken btoken = Any_as_xscript_json_JsonBooleanToken.cast(token);

                return JsonBoolean.of(btoken.getValue());
            }

            case 2: // number
            {
                JsonNumberToken ntoken = Any_as_xscript_json_JsonNumberToken.cast(token);

                return JsonNumber.of(ntoken.getValue());
            }

            case 3: // string
            {
                JsonStringToken stoken = Any_as_xscript_json_JsonStringToken.cast(token);

                return JsonString.of(stoken.getValue());
            }

            case 6: // [
            {
                JsonArray theArray = new JsonArray();

                while (forever())
                {
                    // The close is checked before the first element, which allows [], and again
                    // after each element, so a comma is required only between elements.
                    if (input.endArray())
                        return theArray;

                    JsonElement element = readElement();

                    theArray.add(element);

                    if (input.endArray())
                        return theArray;

                    expectComma();
                }
                throw new UndefinedException();
            }

            case 8: // {
            {
                JsonObject theObject = new JsonObject();

                while (forever())
                {
                    // As with arrays, {} is accepted and a comma is required only between fields.
                    // Keys must be string tokens, and each pair goes to JsonObject.set in input
                    // order.
                    if (input.endObject())
                        return theObject;

                    String field = expectString().getValue();

                    expectColon();

                    JsonElement value = readElement();

                    theObject.set(field, value);

                    if (input.endObject())
                        return theObject;

                    expectComma();
                }
                throw new UndefinedException();
            }

            default:
            {
                token.throwExpected("element");
                throw new UndefinedException();
            }
        }
    }

    public JsonObject readObject()
    {
        JsonElement element = readElement();

        return Any_as_xscript_json_JsonObject.cast(element);
    }

    /**
     * Reads any element and converts it with JsonValue.getString.
     */
    public String readString()
    {
        JsonElement element = readElement();

        return JsonValue.getString(element);
    }

    private void setTokenStream(JsonTokenStream value)
    {
        this.tokenStream_ = value;
    }

    /**
     * Returns the innermost open frame; an empty stack throws.
     */
    private JsonElementFrame topStackFrame()
    {
        JsonElementStack stack = this.stack;

        if (stack.length() != 0)
            return stack.last();
        else
            throw JsonException.withMessage("Top: stack is empty.");
    }
    private JsonTokenStream tokenStream_;

    private JsonElementStream()
    {
    }

    private boolean forever()
    {
        return true;
    }
    private static JsonElementFrame createArrayFrame(JsonArray array)
    {
        JsonElementFrame x = new JsonElementFrame();

        x.setTheArray(array);

        return x;
    }
    private static JsonElementFrame createObjectFrame(JsonObject object)
    {
        JsonElementFrame x = new JsonElementFrame();

        x.setTheObject(object);

        return x;
    }
    /**
     * The only construction path. tokenStream_ is set here and later read through getTokenStream,
     * which passes it to CheckProperty.isDefined.
     */
    private static JsonElementStream create(JsonTokenStream tokens)
    {
        JsonElementStream x = new JsonElementStream();

        x.setTokenStream(tokens);

        return x;
    }
    /**
     * Holds the frames of containers opened with beginArray or beginObject and not yet ended. Each
     * stream starts with an empty stack.
     */
    private JsonElementStack stack = new JsonElementStack();
}
