/*
 * A Value that always reports isNull() as true and renders the null literal of each target
 * language. The output is "nullptr" for C++, "null" for C#, Java and JavaScript, and "nil" for
 * Swift. The Objective-C output depends on the type.
 */
package com.sap.xscript.compiler;

public class NullValue extends Value {
	public String cppCode() {
		return "nullptr";
	}

	public String csCode() {
		return "null";
	}

	@Override
	public boolean isNull() {
		return true;
	}

	public String javaCode() {
		return "null";
	}
	
	public String jsCode() {
		return "null";
	}
	
	public String ocCode() {
		// Nullability is removed from the type first. A basic type yields "XS_NULL_" plus its
		// upper-cased name, so a type named "int" gives XS_NULL_INT. Any other type gives "nil".
		Type t = this.getType().notNullable();
		if (t.isBasic()) {
			return com.sap.xscript.core.CharBuffer.join2("XS_NULL_", com.sap.xscript.core.StringFunction.toUpperCase(t.getName()));
		}
		return "nil";
	}

	@Override
	public String swiftCode() {
		return "nil";
	}
}
