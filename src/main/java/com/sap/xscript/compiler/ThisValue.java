/*
 * Writes the current-object reference for each target: "this" for C++, C#, JS and XS, "self" for
 * Swift, and "_new" or "self" for OC, depending on a compiler flag.
 */
package com.sap.xscript.compiler;

public class ThisValue extends Value {
	@Override
	public String cppCode() {
		return "this";
	}

	@Override
	public String csCode() {
		return "this";
	}

	@Override
	public String javaCode() {
		Compiler compiler = getCompiler();
		// Inside a lambda value, with a class being written, the reference is qualified as
		// ClassName.this.
		if (compiler.getInLambdaValue()) {
			ClassWriter cw = compiler.getWritingClass();
			if (cw != null)
				return com.sap.xscript.core.CharBuffer.join2(cw.getName(), ".this");
		}
		return "this";
	}

	@Override
	public String jsCode() {
		return "this";
	}

	@Override
	public String ocCode() {
		Compiler compiler = getCompiler();
		return compiler.getOc_new_self() ? "_new" : "self";
	}

	@Override
	public String simpleXS() {
		return "this";
	}

	@Override
	public String swiftCode() {
		return "self";
	}
}
