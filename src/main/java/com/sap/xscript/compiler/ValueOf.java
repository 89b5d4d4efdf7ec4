/*
 * A Value that wraps one inner Value, whose getter goes through CheckProperty.isDefined.
 */
package com.sap.xscript.compiler;

public class ValueOf extends Value {
	private Value value_;

	public final Value getValue() {
		return com.sap.xscript.core.CheckProperty.isDefined(this, "value", value_);
	}

	public final void setValue(final Value value) {
		value_ = value;
	}
}
