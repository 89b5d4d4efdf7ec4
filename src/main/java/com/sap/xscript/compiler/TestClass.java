/*
 * Gives a test class a run method. compile looks up any existing run with coverage checking
 * switched off. If none exists, it synthesizes a parameterless void run whose body calls each
 * @test function, base-class ones from baseFunctionList first and then the class's own. It marks
 * each called function as covered and adds run to the class. An existing run that takes parameters
 * is reported as a type error instead.
 */
package com.sap.xscript.compiler;

public class TestClass {
	static public void compile(ClassDef cls) {
		Compiler compiler = cls.getCompiler();
		Location location = cls.getLocation();
		// Look up run without coverage checking
		boolean saveNotCheckingCoverage = compiler.getNotCheckingCoverage();
		// The setting is saved and restored around the lookup, so it is unchanged once compile
		// moves on.
		compiler.setNotCheckingCoverage(true);
		FunctionDef oldRun = cls.findFunctionMustBe("run", true, false);
		compiler.setNotCheckingCoverage(saveNotCheckingCoverage);
		if (oldRun == null) {
			// write run(){ for each @test-method: this.test(); }
			Attributes newAttributes = createAttributes(compiler.getGenerateJS());
			// The new run is void, has no parameters, takes the class's attributes as its class
			// attributes and is marked async when generating JS.
			FunctionDef newRun = createFunctionDef(cls.getAttributes(), "run", "void", location, newAttributes, compiler, Type.VOID, new CodeParameterList().withCompiler(compiler).withLocation(location));
			TokenList body = new TokenList().withCompiler(compiler);
			// Add unit tests of base classes
			FunctionDefList fList = cls.baseFunctionList(false, false);
			int fCount = fList.length();
			for (int fIndex = 0; fIndex < fCount; fIndex++) {
				FunctionDef f = fList.get(fIndex);
				if (f.getAttributes().getTest()) {
					// Appends the tokens of a call to f on this with no arguments.
					body.addAll(cls.thisCallNoParameters((f)));
					f.setCoverage(true);
				}
			}
			FunctionDefList functionList = cls.getFunctionList();
			int functionCount = functionList.length();
			for (int functionIndex = 0; functionIndex < functionCount; functionIndex++) {
				FunctionDef function = functionList.get(functionIndex);
				if (function.getAttributes().getTest()) {
					body.addAll(cls.thisCallNoParameters((function)));
					function.setCoverage(true);
				}
			}
			// The body is set as a token list rather than as built statements.
			newRun.setBodyTokens(body);
			cls.getFunctionList().add(newRun);
		}
		else if (oldRun.getParameters().length() != 0)
			compiler.typeError(compiler.getErrorMessages().expectedNoParameters("@test", cls.getName(), oldRun.getName()), oldRun.getLocation());
	}

	private static Attributes createAttributes(boolean jsAsync) {
		Attributes x = new Attributes();
		x.setJsAsync(jsAsync);
		return x;
	}

	private static FunctionDef createFunctionDef(Attributes classAttributes, String name, String typeName, Location location, Attributes attributes, Compiler compiler, Type type, CodeParameterList parameters) {
		FunctionDef x = new FunctionDef();
		x.setClassAttributes(classAttributes);
		x.setName(name);
		x.setTypeName(typeName);
		x.setLocation(location);
		x.setAttributes(attributes);
		x.setCompiler(compiler);
		x.setType(type);
		x.setParameters(parameters);
		return x;
	}
}
