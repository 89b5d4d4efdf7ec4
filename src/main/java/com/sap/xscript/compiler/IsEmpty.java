/*
 * Builds an is-empty test for a wrapped value in each target language from that value's own
 * generated code. The value must be given through setValue before any code is generated, because
 * getValue checks it with CheckProperty.isDefined.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

public class IsEmpty extends Value
{
	@Override
	public String cppCode()
	{
		Value v = getValue();
		String vc = v.cppCode();
		return CharBuffer.join3("(", vc, "->length() == 0)");
	}

	@Override
	public String csCode()
	{
		Value v = getValue();
		String vc = v.csCode();
		return CharBuffer.join3("(",vc,".Length == 0)");
	}

	private Value value_ = null;

	public final Value getValue()
	{
		return CheckProperty.isDefined(this, "value", value_);
	}

	@Override
	public String javaCode()
	{
		Value v = getValue();
		Type t = v.getType().notNullable();
		String vc = v.javaCode();
		// The check is made after notNullable, so a nullable binary counts too. It reads the
		// length field, as on a Java array, while every other type calls length().
		if (t == Type.BINARY)
		{
			return CharBuffer.join3("(", vc, ".length == 0)");
		}
		else
		{
			return CharBuffer.join3("(", vc, ".length() == 0)");
		}
	}

	@Override
	public String jsCode()
	{
		Value v = getValue();
		String vc = v.jsCode();
		return CharBuffer.join3("(",vc,".length == 0)");
	}

	@Override
	public String ocCode()
	{
		Value v = getValue();
		String vc = v.ocCode();
		return CharBuffer.join3("([",vc," length] == 0)");
	}

	public final void setValue(Value value)
	{
		value_ = value;
	}

	public String swiftCode()
	{
		Value v = getValue();
		String vc = v.swiftCode();
		// Swift uses the isEmpty property rather than comparing a length with zero.
		return CharBuffer.join3("(",vc,".isEmpty)");
	}
}
