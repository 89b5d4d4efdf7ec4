/*
 * A Value wrapping another Value that renders as the inner value's code unchanged.
 */
package com.sap.xscript.compiler;

public class ChangeType extends Value {

    private Value value_;

    public final Value getValue() {
        return com.sap.xscript.core.CheckProperty.isDefined(this, "value", value_);
    }

    public final void setValue(Value value) {
        value_ = value;
    }

    public String toCode() {
        return getValue().toCode();
    }
}
