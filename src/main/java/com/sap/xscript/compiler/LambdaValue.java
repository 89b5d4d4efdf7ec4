/*
 * Expression node for an anonymous function that holds a function type, a parameter list and a
 * body block, and renders itself as a lambda for C++, C#, Java, JavaScript, Objective-C and Swift.
 * Each xxCode method follows the same path: it fetches the parameters and block, writes the block
 * into a fresh CodeWriter from CodeWriter.forValue, takes the text, and wraps it in that
 * language's parameter syntax. The getters for the three properties go through
 * CheckProperty.isDefined.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;

public class LambdaValue extends Value
{
	// Method cppCode
	public String cppCode()
	{
		// A C++ lambda that captures by value, as "[=](formals) -> result body".
		CodeParameterList parameters = this.getParameters();
		Block block = this.getBlock();
		String result = this.getFunctionType().getResult().cppName();
		CodeWriter code = CodeWriter.forValue(this);
		block.write(code);
		String body = code.getCodeOneLine();
		// join2(" ", body) puts one space before the body. For example, formals "(int x)", result
		// "int" and body "{ return x; }" give "[=](int x) -> int { return x; }".
		return CharBuffer.join5("[=]", parameters.cppFormals(), " -> ", result, CharBuffer.join2(" ", body));
	}

	// Method csCode
	public String csCode()
	{
		CodeParameterList parameters = this.getParameters();
		Block block = this.getBlock();
		String params = parameters.csActuals();
		CodeWriter code = CodeWriter.forValue(this);
		block.write(code);
		String body = code.getCodeOneLine();
		// The C# actuals and the one-line body are joined by " => ".
		return CharBuffer.join3(params, " => ", body);
	}

	// Property block
	public final Block getBlock()
	{
		return CheckProperty.isDefined(this, "block", block_);
	}

	public final void setBlock(Block value)
	{
		block_ = value;
	}

	// Property functionType
	public final FunctionType getFunctionType()
	{
		return CheckProperty.isDefined(this, "functionType", functionType_);
	}

	public final void setFunctionType(FunctionType value)
	{
		functionType_ = value;
	}

	// Property parameters
	public final CodeParameterList getParameters()
	{
		return CheckProperty.isDefined(this, "parameters", parameters_);
	}

	public final void setParameters(CodeParameterList value)
	{
		parameters_ = value;
	}

	// Method javaCode
	public String javaCode()
	{
		Compiler compiler = this.getCompiler();
		CodeParameterList parameters = this.getParameters();
		Block block = this.getBlock();
		String params = parameters.javaActuals();
		CodeWriter code = CodeWriter.forValue(this);
		// Java 7 has no lambda expressions, so this branch emits an anonymous class that
		// implements the function type's call method.
		if (compiler.BUILD_JDK7())
		{
			FunctionType functionType = this.getFunctionType();
			// The compiler's inLambdaValue flag is raised only around block.write, so it reads
			// true while this body is written and false afterwards.
			compiler.setInLambdaValue(true);
			block.write(code);
			compiler.setInLambdaValue(false);
			String body = code.getCodeOneLine();
			// Produces the shape "new F() { public R call(formals) body }", with the result type
			// and formals in their wrapped forms.
			String stmt = CharBuffer.join9("new ", functionType.javaName(), "() { public ",
				functionType.getResult().javaNameWrappedIf(true), " call", parameters.javaFormalsWrappedIf(true), " ", body, " }");
			return stmt;
		}
		block.write(code);
		String body = code.getCodeOneLine();
		// Outside the JDK7 build, the output is an arrow lambda: the actuals, " -> ", then the
		// body.
		return CharBuffer.join3(params, " -> ", body);
	}

	// Method jsCode
	public String jsCode()
	{
		CodeParameterList parameters = this.getParameters();
		Block block = this.getBlock();
		String params = parameters.jsActuals();
		CodeWriter code = CodeWriter.forValue(this);
		block.write(code);
		String body = code.getCodeOneLine();
		return CharBuffer.join3(params, " => ", body);
	}

	// Method ocCode
	public String ocCode()
	{
		FunctionType functionType = this.getFunctionType();
		Type result = functionType.getResult();
		CodeParameterList parameters = this.getParameters();
		Block block = this.getBlock();
		CharBuffer signature = new CharBuffer();
		// Objective-C block syntax: a caret, the result type, then the formals. A space and the
		// body follow.
		signature.add('^');
		signature.append(result.ocVariableType());
		signature.append(parameters.ocFormalsWithComma());
		CodeWriter code = CodeWriter.forValue(this);
		block.write(code);
		String body = code.getCodeOneLine();
		return CharBuffer.join2(CharBuffer.join2(ObjectFunction.toString(signature), " "), body);
	}

	// Method swiftCode
	public String swiftCode()
	{
		CodeParameterList parameters = this.getParameters();
		Block block = this.getBlock();
		// Strips a leading "(" and a trailing ")" from the Swift parameter names, so "(a, b)"
		// becomes "a, b".
		String parms = StringFunction.removeSuffix(
			StringFunction.removePrefix(parameters.swiftNames(), "("), ")");
		CodeWriter code = CodeWriter.forValue(this);
		block.write(code);
		// The block's outer braces are removed and its text is trimmed, so the statements can sit
		// inside the closure's own braces.
		String text = StringFunction.trim(code.getCode());
		text = StringFunction.removePrefix(text, "{");
		text = StringFunction.removeSuffix(text, "}");
		text = StringFunction.trim(text);
		// With no parameters the "in" clause is left out, giving "{ return x }" rather than "{ a,
		// b in return x }".
		if (parameters.length() == 0)
			return CharBuffer.join3("{ ", text, " }");
		return CharBuffer.join5("{ ", parms, " in ", text, " }");
	}

	// Default initializer
	public LambdaValue()
	{
	}

	private FunctionType functionType_;
	private CodeParameterList parameters_;
	private Block block_;
}
