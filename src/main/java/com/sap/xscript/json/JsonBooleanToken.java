/*
 * Represents a boolean JSON token. of returns one of two shared instances, and both are
 * JsonBooleanTokenWithElement objects, so toElement, which toString uses, yields the matching
 * JsonBoolean.
 */
package com.sap.xscript.json;

public class JsonBooleanToken extends JsonToken {
    
    private boolean _value = false;
    
    JsonBooleanToken(boolean value) {
        _value = value;
    }
    
    @Override
    public int getType() {
        return 1;
    }
    
    public boolean getValue() {
        return _value;
    }
    
    public static JsonBooleanToken of(boolean value) {
        return value ? TRUE : FALSE;
    }
    
    /**
     * The shared tokens use the subclass because it is the one that holds a JsonBoolean for
     * toElement to return.
     */
    static final JsonBooleanToken TRUE = new JsonBooleanTokenWithElement(true);
    
    static final JsonBooleanToken FALSE = new JsonBooleanTokenWithElement(false);
    
    @Override
    public String toString() {
        return toElement().toString();
    }
    
}
