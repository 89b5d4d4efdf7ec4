/*
 * Discards a value in Swift by assigning its code to "_". If a statement is set, its swiftTry()
 * text goes between "_ = " and the value.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableObject;

public class SwiftIgnore extends Value {

	/**
	 * Required: getValue fails through CheckProperty.isDefined when unset.
	 */
	private Value value_;

	/**
	 * Optional; null means no try text is emitted.
	 */
	private Statement statement_;

	public final Statement getStatement() {
		return statement_;
	}

	public final Value getValue() {
		return CheckProperty.isDefined(this, "value", value_);
	}

	public final void setStatement(Statement value) {
		statement_ = value;
	}

	public final void setValue(Value value) {
		value_ = value;
	}

	@Override
	public String swiftCode() {
		final String vc = getValue().swiftCode();
		return getStatement() != null ? CharBuffer.join3("_ = ", NullableObject.getValue(getStatement()).swiftTry(), vc) : CharBuffer.join2("_ = ", vc);
	}

}
