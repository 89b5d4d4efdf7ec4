/*
 * Wraps another Value and emits its code for each target language. C++, C#, Java, JavaScript and
 * Objective-C get the wrapped code unchanged, while Swift gets it parenthesized with a trailing
 * '!'.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

public class BangValue extends Value {

	private Value value_;

	public final Value getValue() {
		return CheckProperty.isDefined(this, "value", value_);
	}

	public final void setValue(Value value) {
		value_ = value;
	}

	@Override
	public String cppCode() {
		Value v = getValue();
		return v.cppCode();
	}

	@Override
	public String csCode() {
		Value v = getValue();
		return v.csCode();
	}

	@Override
	public String javaCode() {
		Value v = getValue();
		return v.javaCode();
	}

	@Override
	public String jsCode() {
		Value v = getValue();
		return v.jsCode();
	}

	@Override
	public String ocCode() {
		Value v = getValue();
		return v.ocCode();
	}

	@Override
	public String swiftCode() {
		Value v = getValue();
		String vc = v.swiftCode();
		// E.g. inner code x becomes (x)!.
		return CharBuffer.join3("(", vc, ")!");
	}

}
