/*
 * A conditional expression with a test, a true branch and a false branch; toCode renders it as a
 * ternary expression in parentheses.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;

public class CondValue extends Value
{
	public final Value getTest()
	{
		return com.sap.xscript.core.CheckProperty.isDefined(this, "test", test_);
	}
	private Value test_;

	public final Value getWhenFalse()
	{
		return com.sap.xscript.core.CheckProperty.isDefined(this, "whenFalse", whenFalse_);
	}
	private Value whenFalse_;

	public final Value getWhenTrue()
	{
		return com.sap.xscript.core.CheckProperty.isDefined(this, "whenTrue", whenTrue_);
	}
	private Value whenTrue_;

	public final void setTest(Value value)
	{
		test_ = value;
	}

	public final void setWhenFalse(Value value)
	{
		whenFalse_ = value;
	}

	public final void setWhenTrue(Value value)
	{
		whenTrue_ = value;
	}

	public String toCode()
	{
		// For example, branches rendering as "a", "1" and "2" give "(a ? 1 : 2)". The outer
		// parentheses keep the whole expression a single operand when it is placed inside a larger
		// expression.
		return CharBuffer.join7("(", getTest().toCode(), " ? ", getWhenTrue().toCode(), " : ", getWhenFalse().toCode(), ")");
	}

}
