/*
 * Pass-through node: the code for each target, and the simpleXS text, are exactly those of the
 * wrapped value. The wrapper adds nothing to the written output; only its presence as a node
 * matters.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;

/**
 * The value of "variable(x)" or "mutable(x)": the code is that of x, but a local initialized with it
 * is marked modified, so it is declared as a variable rather than a constant.
 */
public class MakeVariable extends Value {

	/**
	 * Null until setValue; every code method reads it through getValue, which passes it to
	 * CheckProperty.isDefined.
	 */
	private Value value_;

	public final Value getValue() {
		return CheckProperty.isDefined(this, "value", value_);
	}

	public final void setValue(Value value) {
		value_ = value;
	}

	@Override
	public String cppCode() {
		return getValue().cppCode();
	}

	@Override
	public String csCode() {
		return getValue().csCode();
	}

	@Override
	public String javaCode() {
		return getValue().javaCode();
	}

	@Override
	public String jsCode() {
		return getValue().jsCode();
	}

	@Override
	public String ocCode() {
		return getValue().ocCode();
	}

	@Override
	public String simpleXS() {
		return getValue().simpleXS();
	}

	@Override
	public String swiftCode() {
		return getValue().swiftCode();
	}

}
