/*
 * Force-unwraps a value in Swift, giving "((code)!)".
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

public class SwiftUnwrap extends Value {

	private Value value_;

	public final Value getValue() {
		return CheckProperty.isDefined(this, "value", value_);
	}

	public final void setValue(Value value) {
		value_ = value;
	}

	@Override
	public String swiftCode() {
		final String vc = getValue().swiftCode();
		// The inner parentheses make "!" apply to the whole value expression, not just its last
		// operand.
		return CharBuffer.join3("((", vc, ")!)");
	}
}
