/*
 * Reads JSON from a JsonTokenStream in two ways. readValue consumes one whole value and builds the
 * tree recursively, while beginArray, beginObject, endArray, endObject and the expect methods let
 * a caller walk the input step by step. The step-by-step calls share a stack of frames, one per
 * open array or object, which begin pushes and end pops, so each begin needs a later end of the
 * same kind. Token codes used here are 0 end of input, 1 boolean, 2 number, 3 string, 4 colon, 5
 * comma, 6 and 7 the array brackets, 8 and 9 the object braces.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.CharStream;

public class JsonContentStream
{
    /**
     * Source of tokens, set only by create through setTokenStream; read, peek and undoRead on it
     * give one token of lookahead.
     */
    private JsonTokenStream tokenStream;
    /**
     * Open containers of the step-by-step calls, innermost last; readValue and the expect methods
     * never touch it.
     */
    private JsonContentStack stack = new JsonContentStack();

    /**
     * Consumes '[' and pushes a new array frame, returning the array. A ']' or '}' is pushed back
     * and null is returned, telling the caller the enclosing container has no more elements; the
     * closer must match the innermost open frame, so ']' while an object is on top fails. Any
     * other token, or a closer with nothing open, is reported as expected '['.
     */
    public JsonArray beginArray()
    {
        JsonContentStack contentStack = this.getStack();
        JsonTokenStream input = this.getTokenStream();
        {
            JsonToken token = input.read();
            switch (token.getType())
            {
                case 6: // '['
                {
                    JsonArray newArray = new JsonArray();
                    JsonContentFrame newFrame = JsonContentStream.createFrame(newArray);
                    contentStack.add(newFrame);
                    return newArray;
                }
                case 7: // ']'
                {
                    // Left unread so the following endArray call can consume it.
                    input.undoRead(token);
                    if ((contentStack.length() != 0))
                    {
                        JsonContentFrame frame = this.topStackFrame();
                        if (frame.getTheArray() == null)
                        {
                            throw JsonException.withMessage("top: expected array, found object");
                        }
                    }
                    else
                    {
                        token.throwExpected("[");
                    }
                    return null;
                }
                case 9: // '}'
                {
                    input.undoRead(token);
                    if ((contentStack.length() != 0))
                    {
                        JsonContentFrame frame = this.topStackFrame();
                        if (frame.getTheObject() == null)
                        {
                            throw JsonException.withMessage("top: expected object, found array");
                        }
                    }
                    else
                    {
                        token.throwExpected("[");
                    }
                    return null;
                }
                default:
                {
                    token.throwExpected("[");
                }
            }
            // Reached only if throwExpected returns without throwing.
            throw new UndefinedException();
        }
    }

    /**
     * Mirror of beginArray for objects: '{' pushes a new object frame, while ']' or '}' is pushed
     * back and yields null after checking that it closes the innermost frame's kind.
     */
    public JsonObject beginObject()
    {
        JsonContentStack contentStack = this.getStack();
        JsonTokenStream input = this.getTokenStream();
        {
            JsonToken token = input.read();
            switch (token.getType())
            {
                case 7: // ']'
                {
                    input.undoRead(token);
                    if ((contentStack.length() != 0))
                    {
                        JsonContentFrame frame = this.topStackFrame();
                        if (frame.getTheArray() == null)
                        {
                            throw JsonException.withMessage("top: expected array, found object");
                        }
                    }
                    else
                    {
                        token.throwExpected("{");
                    }
                    return null;
                }
                case 8: // '{'
                {
                    JsonObject newObject = new JsonObject();
                    JsonContentFrame newFrame = JsonContentStream.createFrame(newObject);
                    contentStack.add(newFrame);
                    return newObject;
                }
                case 9: // '}'
                {
                    input.undoRead(token);
                    if ((contentStack.length() != 0))
                    {
                        JsonContentFrame frame = this.topStackFrame();
                        if (frame.getTheObject() == null)
                        {
                            throw JsonException.withMessage("top: expected object, found array");
                        }
                    }
                    else
                    {
                        token.throwExpected("{");
                    }
                    return null;
                }
                default:
                {
                    token.throwExpected("{");
                }
            }
            throw new UndefinedException();
        }
    }

    /**
     * Closes the innermost frame, which must hold an array, then consumes ']'. If a container is
     * still open it looks one token ahead and, unless that token closes the outer container,
     * consumes the comma separating this array from the next element; so in [[1],[2]] closing the
     * first inner array also eats the comma before [2].
     */
    public void endArray()
    {
        JsonContentStack contentStack = this.getStack();
        JsonContentFrame frame = this.topStackFrame();
        JsonArray topArray = frame.getTheArray();
        if (topArray == null)
        {
            throw JsonException.withMessage("top: expected array, found object");
        }
        // The frame is popped before the bracket is read, so the length test below already sees
        // the outer level.
        this.popStackFrame();
        JsonTokenStream input = this.getTokenStream();
        JsonToken token = input.read();
        if (token.getType() != 7)
        {
            token.throwExpected("]");
        }
        if ((contentStack.length() != 0))
        {
            // Reading and pushing back gives a one-token peek without consuming.
            token = input.read();
            int type = token.getType();
            input.undoRead(token);
            if ((type != 7 && type != 9))
            {
                this.expectComma();
            }
        }
    }

    /**
     * Same as endArray for objects: checks and pops an object frame, consumes '}', then eats the
     * separating comma when another element of the outer container follows.
     */
    public void endObject()
    {
        JsonContentStack contentStack = this.getStack();
        JsonContentFrame frame = this.topStackFrame();
        JsonObject topObject = frame.getTheObject();
        if (topObject == null)
        {
            throw JsonException.withMessage("top: expected object, found array");
        }
        this.popStackFrame();
        JsonTokenStream input = this.getTokenStream();
        JsonToken token = input.read();
        if (token.getType() != 9)
        {
            token.throwExpected("}");
        }
        if ((contentStack.length() != 0))
        {
            token = input.read();
            int type = token.getType();
            input.undoRead(token);
            if ((type != 7 && type != 9))
            {
                this.expectComma();
            }
        }
    }

    /**
     * Consumes one token, which must be the colon between a key and its value.
     */
    public void expectColon()
    {
        JsonToken token = this.getTokenStream().read();
        if (token.getType() != 4)
        {
            token.throwExpected(":");
        }
    }

    public void expectComma()
    {
        JsonToken token = this.getTokenStream().read();
        if (token.getType() != 5)
        {
            token.throwExpected(",");
        }
    }

    /**
     * Consumes a number token and wraps its text in a new JsonNumberValue; the text is kept as is,
     * not parsed into a Java number.
     */
    public JsonNumberValue expectNumber()
    {
        JsonToken token = this.getTokenStream().read();
        if (token.getType() != 2)
        {
            token.throwExpected("number");
        }
        return JsonNumberValue.of(((JsonNumberToken)token).getValue());
    }

    /**
     * Consumes a string token; readValue uses it for object keys, so a key that is a number or a
     * bracket fails here.
     */
    public JsonStringValue expectString()
    {
        JsonToken token = this.getTokenStream().read();
        if (token.getType() != 3)
        {
            token.throwExpected("string");
        }
        return JsonStringValue.of(((JsonStringToken)token).getValue());
    }

    /**
     * The factories differ only in where the tokens come from; each result starts with an empty
     * stack from the field initializer.
     */
    public static JsonContentStream fromStream(CharStream stream)
    {
        return JsonContentStream.create(JsonTokenStream.fromStream(stream));
    }

    public static JsonContentStream fromString(String text)
    {
        return JsonContentStream.create(JsonTokenStream.fromString(text));
    }

    public static JsonContentStream fromTokens(JsonTokenStream tokens)
    {
        return JsonContentStream.create(tokens);
    }

    private JsonContentStack getStack()
    {
        return this.stack;
    }

    private JsonTokenStream getTokenStream()
    {
        return this.tokenStream;
    }

    public boolean isEndArray()
    {
        return this.getTokenStream().nextIs(7);
    }

    public boolean isEndObject()
    {
        return this.getTokenStream().nextIs(9);
    }

    /**
     * Uses peek, so the token stays in the stream for the next read.
     */
    public boolean lookingAt(int type)
    {
        return this.getTokenStream().peek().getType() == type;
    }

    /**
     * Removes and returns the innermost frame; an empty stack means an end call without a matching
     * begin, reported as a JsonException.
     */
    private JsonContentFrame popStackFrame()
    {
        JsonContentStack contentStack = this.getStack();
        {
            int n = contentStack.length();
            if (n != 0)
            {
                return contentStack.pop();
            }
            else
            {
                throw JsonException.withMessage("pop: stack is empty");
            }
        }
    }

    /**
     * Reads one complete value and converts it through JsonObject.fromElement; end of input passes
     * a null element to that conversion.
     */
    public JsonObject readObject()
    {
        Object value = this.readValue();
        return JsonObject.fromElement((JsonElement)value);
    }

    /**
     * Reads one complete value and renders it through JsonValue.toString.
     */
    public String readString()
    {
        Object value = this.readValue();
        return JsonValue.toString((JsonElement)value);
    }

    /**
     * Returns null for a JSON null. Booleans, numbers and strings come back as their JSON elements
     * (JsonBoolean, JsonNumber, JsonString), not as Java primitives or String.
     */
    public Object readValue()
    {
        JsonTokenStream input = this.getTokenStream();
        JsonToken token = input.read();
        {
            // Each case consumes one complete value; nested containers recurse into readValue, one
            // Java call per level.
            switch (token.getType())
            {
                case 0: // end of input
                {
                    // Running out of input gives null rather than an error, so an empty document
                    // reads as null.
                    return null;
                }
                case 1: // boolean
                case 2: // number
                case 3: // string
                {
                    // Scalars convert themselves through toElement.
                    return token.toElement();
                }
                case 6: // '['
                {
                    JsonArray theArray = new JsonArray();
                    for (boolean forever = true; forever; )
                    {
                        // Checked before the first element so [] returns an empty array with no
                        // value read; after each element the same check ends the loop, otherwise a
                        // comma must follow, so [1,2] reads 1, the comma, 2, then the close.
                        if (input.endArray())
                        {
                            return theArray;
                        }
                        Object value = this.readValue();
                        theArray.add((JsonElement)value);
                        if (input.endArray())
                        {
                            return theArray;
                        }
                        this.expectComma();
                    }
                    throw new UndefinedException();
                }
                case 8: // '{'
                {
                    JsonObject theObject = new JsonObject();
                    for (boolean forever = true; forever; )
                    {
                        // As with arrays, {} returns at once; each entry is a string key, a colon,
                        // then a recursively read value.
                        if (input.endObject())
                        {
                            return theObject;
                        }
                        String field = this.expectString().getValue();
                        this.expectColon();
                        Object value = this.readValue();
                        theObject.set(field, (JsonElement)value);
                        if (input.endObject())
                        {
                            return theObject;
                        }
                        this.expectComma();
                    }
                    throw new UndefinedException();
                }
                default:
                {
                    token.throwExpected("value");
                }
            }
            throw new UndefinedException();
        }
    }

    private void setStack(JsonContentStack value)
    {
        this.stack = value;
    }

    private void setTokenStream(JsonTokenStream value)
    {
        this.tokenStream = value;
    }

    /**
     * Looks at the innermost frame without removing it; the begin methods use it to check a closer
     * against the open container's kind.
     */
    private JsonContentFrame topStackFrame()
    {
        JsonContentStack contentStack = this.getStack();
        {
            int n = contentStack.length();
            if (n != 0)
            {
                return contentStack.last();
            }
            else
            {
                throw JsonException.withMessage("top: stack is empty");
            }
        }
    }

    /**
     * A frame carries either an array or an object; the kind checks tell them apart by which
     * getter returns null.
     */
    private static JsonContentFrame createFrame(JsonArray value)
    {
        JsonContentFrame result = new JsonContentFrame();
        result.setTheArray(value);
        return result;
    }

    private static JsonContentFrame createFrame(JsonObject value)
    {
        JsonContentFrame result = new JsonContentFrame();
        result.setTheObject(value);
        return result;
    }

    private static JsonContentStream create(JsonTokenStream value)
    {
        JsonContentStream result = new JsonContentStream();
        result.setTokenStream(value);
        return result;
    }
}
