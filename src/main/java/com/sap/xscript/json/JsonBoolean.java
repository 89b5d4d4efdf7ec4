/*
 * Models a JSON boolean with two shared instances, TRUE and FALSE, built through the private
 * constructor and _new1. of returns one of them, so equal values are the same object. toString
 * prints the literal true or false.
 */
package com.sap.xscript.json;

public class JsonBoolean extends JsonElement {
    
    private boolean value_ = false;
    
    /**
     * The constructor is private, so no instances exist beyond TRUE and FALSE.
     */
    private JsonBoolean() {
    }
    
    private static JsonBoolean _new1(boolean value1) {
        JsonBoolean v = new JsonBoolean();
        v.value_ = value1;
        return v;
    }
    
    @Override
    public int getType() {
        return 1;
    }
    
    public final boolean getValue() {
        return value_;
    }
    
    public static JsonBoolean of(boolean value) {
        return value ? TRUE : FALSE;
    }
    
    @Override
    public String toString() {
        return getValue() ? "true" : "false";
    }
    
    public static final JsonBoolean FALSE = _new1(false);
    
    public static final JsonBoolean TRUE = _new1(true);
    
}
