/*
 * Statement that declares one local variable and links to the next declaration through next, so a
 * chain is written as consecutive lines. write picks the syntax from compiler flags: JavaScript
 * let/const, Swift var/let, or otherwise a typed declaration prefixed by javaFinalVarPrefix.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

public class LetStatement extends Statement
{
	// Property next
	public final LetStatement getNext()
	{
		return next_;
	}

	public final void setNext(LetStatement value)
	{
		next_ = value;
	}

	// Property variable
	public final LocalVariable getVariable()
	{
		return CheckProperty.isDefined(this, "variable", variable_);
	}

	public final void setVariable(LocalVariable value)
	{
		variable_ = value;
	}

	// Method write
	public void write(CodeWriter code)
	{
		Compiler compiler = this.getCompiler();
		// Under MINIFY_TS the spaces around "=" and after ":" are dropped.
		String space = compiler.MINIFY_TS() ? "" : " ";
		LocalVariable v = this.getVariable();
		String type = v.getType().toName(code.getLanguage());
		Value value = v.getValue();
		String varName = v.toCode();
		// Empty when the variable has no initializer. Otherwise it joins a space, "=", a space,
		// the swiftTry() output and the value's code.
		String expr = value == null ? "" : 
			CharBuffer.join5(space, "=", space, swiftTry(), value.toCode());
		if (compiler.getGenerateJS())
		{
			// Variables marked as modified get let; all others get const.
			String decl = v.isModified().getValue() ? "let " : "const ";
			boolean handled = false;
			// The type annotation is dropped only when all of these hold: examples or minify
			// output is on, the value's type is the very same Type object as the variable's, the
			// value is not null, and the value is not a MakeVariable, SuperValue or ThisValue.
			if (value != null && ((compiler.getGenerateExamples() || compiler.MINIFY_TS())
					&& (value.getType() == v.getType()) && !value.isNull()) 
					&& !(value instanceof MakeVariable)   // Do not move initializer for MakeVariable.
					&& !(value instanceof SuperValue)
					&& !(value instanceof ThisValue))
			{
				code.writeln(CharBuffer.join4(decl, varName, expr, ";"));
				handled = true;
			}
			if (!handled)
				code.writeln(CharBuffer.join7(decl, varName, ":", space, type, expr, ";"));
		}
		else if (compiler.getGenerateSwift())
		{
			String decl = v.isModified().getValue() ? "var " : "let ";
			boolean handled = false;
			// Swift drops the annotation under the same type-identity and non-null checks, without
			// the examples or minify condition, and excludes only MakeVariable.
			if (value != null  && (value.getType() == v.getType()) && !value.isNull()
				&& !(value instanceof MakeVariable))   // Do not move initializer for MakeVariable.
			{
				code.writeln(CharBuffer.join4(decl, varName, expr, ";"));
				handled = true;
			}
			if (!handled)
				code.writeln(CharBuffer.join6(decl, varName, ": ", type, expr, ";"));

			// A string variable flagged by getIndexOrCount also gets a companion variable built by
			// XSUTF16V; for a variable s this writes "var s_utf16v = XSUTF16V(s);".
			if (v.getType() == Type.STRING && v.getIndexOrCount())
			{
				String v16Name = varName + "_utf16v";
				code.writeln(CharBuffer.join5("var ", v16Name,
						" = XSUTF16V(", varName, ");"));
			}
		}
		else
		{
			code.writeln(CharBuffer.join6(javaFinalVarPrefix(v), type, " ", varName, expr, ";"));
		}
		LetStatement next = this.getNext();
		// Writes the chain recursively in link order, and a null next ends it.
		if (next != null)
			next.write(code);
	}

	// Default initializer
	public LetStatement()
	{
	}

	private LocalVariable variable_;
	private LetStatement next_;
}
