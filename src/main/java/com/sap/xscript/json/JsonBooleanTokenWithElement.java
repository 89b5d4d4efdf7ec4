/*
 * Represents a boolean token that stores its matching shared JsonBoolean at construction and
 * returns it from toElement. getElement goes through CheckProperty.isDefined under the name
 * "element", and the constructor sets that element from JsonBoolean.of.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CheckProperty;

class JsonBooleanTokenWithElement extends JsonBooleanToken {
    
    private JsonBoolean element_;
    
    public JsonBooleanTokenWithElement(boolean value) {
        super(value);
        setElement(JsonBoolean.of(value));
    }
    
    public final JsonBoolean getElement() {
        return CheckProperty.isDefined(this, "element", element_);
    }
    
    public final void setElement(JsonBoolean value) {
        element_ = value;
    }
    
    @Override
    JsonElement toElement() {
        return getElement();
    }
    
}
