/*
 * Value that writes an assertion of its test expression in target code, as a Java assert statement
 * or a Swift assert call; the test must be set first.
 */
package com.sap.xscript.compiler;

public class TargetAssert extends Value {
	private Value test_;

	public TargetAssert() {
	}

	public final Value getTest() {
		return com.sap.xscript.core.CheckProperty.isDefined(this, "test", test_);
	}

	@Override
	public String javaCode() {
		return com.sap.xscript.core.CharBuffer.join2("assert ", getTest().javaCode());
	}

	public final void setTest(Value value) {
		test_ = value;
	}

	@Override
	public String swiftCode() {
		return com.sap.xscript.core.CharBuffer.join3("assert(", getTest().swiftCode(), ")");
	}
}
