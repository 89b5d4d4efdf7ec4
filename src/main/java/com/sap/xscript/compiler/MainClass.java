/*
 * Checks a @main class: a missing instance function "run" is reported at the class, and a run that
 * takes parameters is reported at run's own location.
 */
package com.sap.xscript.compiler;

/**
 * Prepares a @main class: the entry point written for each target (ClassWriter.javaMain, csMain,
 * swiftMain) creates the class and calls its instance function "run", which takes no parameters.
 */
public class MainClass {
	static public void compile(ClassDef cls) {
		Compiler compiler = cls.getCompiler();
		Location location = cls.getLocation();
		// A null result here is the first error case; a found run then has its parameter count
		// checked.
		FunctionDef run = cls.findFunctionMustBe("run", true, false);
		if (run == null) {
			compiler.typeError(compiler.getErrorMessages().noInstanceFunction(cls.getName(), "run"), location);
		}
		else if (run.getParameters().length() != 0) {
			compiler.typeError(compiler.getErrorMessages().expectedNoParameters("@main", cls.getName(), run.getName()), run.getLocation());
		}
	}
}
