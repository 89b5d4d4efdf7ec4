package com.sap.xscript.compiler;

public class CheckIdentifier {
	
	/**
	 * Reports each clash through compiler.typeError. The checks do not stop at the first hit, so
	 * one name can raise several errors.
	 */
	public static void assertUndefined(Compiler compiler, Location location, String name) {
		Stack stack;
		LocalVariable var;
		ClassDef cls;
		ConstantDef constant;
		FunctionDef func;
		CodeParameter param;

		// Stack variables must not be used as parameter or local variable names
		var = (stack = compiler.getStack()).lookupVariable(name);
		if (var != null) {
			compiler.typeError(compiler.getErrorMessages().identifierAlreadyDefined(name, var.isException()
					? "an exception" : var.isParameter() ? "a parameter"
					: "a variable", var.getLocation().toString()), location);
		}

		// Class names must not be used as parameter or local variable names
		if ((cls = compiler.findClass(name)) != null) {
			String kind = cls.kindKeyword();
			// "class" takes "a"; every other kind keyword takes "an".
			String article = "class".equals(kind) ? "a" : "an";
			compiler.typeError(
					compiler.getErrorMessages().identifierAlreadyDefined(name,
							com.sap.xscript.core.CharBuffer.join3(article, " ", kind),
							cls.getLocation().toString()), location);
		}

		// Constants defined in the containing class can't be shadowed by a
		// parameter or local variable
		if ((cls = stack.currentClass()) != null) {
			// Only checked inside a class. cls is reused here and now holds the enclosing class,
			// not a class named name.
			if ((constant = cls.findConstant(name)) != null)
				compiler.typeError(compiler.getErrorMessages().identifierAlreadyDefined(name, "a constant",
						constant.getLocation().toString()), location);
		}

		// Parameter names must not be used as local variable names
		if ((func = stack.currentFunction()) != null) {
			// Only checked inside a function.
			if ((param = func.findParameter(name)) != null) {
				compiler.typeError(compiler.getErrorMessages().identifierAlreadyDefined(name, "a parameter",
						param.getLocation().toString()), location);
			}
		}
	}
	
}
