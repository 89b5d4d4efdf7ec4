/*
 * Base of the compiler's statement tree, which writes each statement as source in one of several
 * target languages. write switches on the CodeWriter's language code to a per-language writer, and
 * every default writer calls tryAgain. tryAgain calls write once more with repeatMe cleared, so a
 * subclass that overrides either write or only some writers still produces output, and a second
 * miss reports Not Implemented. Naming, labels and the Swift try and do keywords come from the
 * Compiler, so compiler and location must be set before writing. blockPush grows a statement into
 * a Block or a loop body.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.StringConstant;

///
/// Statement writer
///
public class Statement
{
	
	///
	/// Push another statement at block of this statement
	///
	public Statement blockPush(Statement more)
	{
		Statement me = this;
		// A Block gets more appended in place and is returned. The four loop kinds recurse into
		// their body and store the result back, because a body that is not a Block comes back as a
		// new Block.
		if (me instanceof Block)
		{
			Block thisBlock = (Block) me;
			thisBlock.getStatements().add(more);
			return thisBlock;
		}
		if (me instanceof ForStatement)
		{
			ForStatement forStatement = (ForStatement) me;
			forStatement.setBody(forStatement.getBody().blockPush(more));
				return forStatement;
			}
		if (me instanceof ForOfStatement)
		{
			ForOfStatement forOfStatement = (ForOfStatement) me;
			forOfStatement.setBody(forOfStatement.getBody().blockPush(more));
				return forOfStatement;
			}
		if (me instanceof WhileStatement)
		{
			WhileStatement whileStatement = (WhileStatement) me;
			whileStatement.setBody(whileStatement.getBody().blockPush(more));
				return whileStatement;
			}
		if (me instanceof DoWhileStatement)
		{
			DoWhileStatement doWhileStatement = (DoWhileStatement) me;
			doWhileStatement.setBody(doWhileStatement.getBody().blockPush(more));
				return doWhileStatement;
			}
			// Any other statement is wrapped, together with more, in a new two-element Block that
			// takes this statement's location and compiler. This statement is not changed, so
			// callers must use the returned value.
			return newBlock(me.getLocation(), new StatementList().addThis(me).addThis(more), me.getCompiler());
	}

	public final Compiler getCompiler()
	{
		return com.sap.xscript.core.CheckProperty.isDefined(this, "compiler", compiler_);
	}

	public final Location getLocation()
	{
		return com.sap.xscript.core.CheckProperty.isDefined(this, "location", location_);
	}

	public final boolean getNoThrows()
	{
		return noThrows_;
	}

	public final boolean getRepeatMe()
	{
		return repeatMe_;
	}

	public String javaFinalVarPrefix(LocalVariable v)
	{
		Compiler compiler = getCompiler();
		
		String prefix = "";
		// Gives "final " only for Java output of a variable that is never modified. When examples
		// are being generated, the method being written can refuse it through
		// getFinalVarInExamplesOK. If no method is being written, the prefix stays.
		if (compiler.getGenerateJava() && !v.isModified().getValue())
		{
			boolean finalOK = true;
			if (compiler.getGenerateExamples())
			{
				MethodWriter mw = compiler.getWritingMethod();
				if (mw != null && !mw.getFinalVarInExamplesOK())
				{
					finalOK = false;
				}
			}
			if (finalOK)
				prefix = "final ";
		}
		return prefix;
	}

/**
 * The "label: " that Java, JavaScript and Swift write before a labeled loop's keyword, inside any
 * block the loop opens for its own variables, where a labeled continue needs it; empty otherwise.
 */
public String loopLabel()
{
	// The stored label goes through the compiler's targetLabel before the colon and space are
	// added.
	return loopLabel_ == null ? StringConstant.empty : targetLabel(loopLabel_) + ": ";
}

public void markPlainIfBlock()
{
	Statement me = this;
	// Only a Block is flagged; on any other statement this does nothing.
	if (me instanceof Block)
	{
		Block block = (Block) me;
			block.setPlainBlock(true);
		}
	}

public void noCode(final String lang)
{
	String myClass = com.sap.xscript.core.ClassName.of(this);
	
	// The message names the runtime class and the missing writer, for example "Not Implemented:
	// <class>.writeJava".
	getCompiler().internalError("Not Implemented: " + myClass + ".write" + lang, getLocation());
}

public String optionalParens(String expr)
{
	// Swift conditions need no parentheses, so the expression passes through unchanged; every
	// other language gets it wrapped.
	if (getCompiler().getGenerateSwift())
		return expr;
	else
		return '(' + expr + ')';
}

public String optionalSpace()
{
	// When the compiler's MINIFY_TS is on, the optional space is dropped.
	return getCompiler().MINIFY_TS() ? StringConstant.empty : " ";
}

public final void setCompiler(Compiler value)
{
	compiler_ = value;
}

public final void setLoopLabel(String value)
{
	loopLabel_ = value;
}

public final void setLocation(Location value)
{
	location_ = value;
}

public final void setNoThrows(boolean value)
{
	noThrows_ = value;
}

public final void setRepeatMe(boolean value)
{
	repeatMe_ = value;
}

public void swiftDo(CodeWriter code)
{
	// Only Swift output gets "do", so callers can call this for any language.
	if (this.getCompiler().getGenerateSwift())
		code.writeln("do");
}

public String swiftTry()
{
	Compiler compiler = getCompiler();
	// A statement marked noThrows gets no try. Otherwise Swift gets "try!", which traps on error,
	// when the compiler reports a caller that cannot throw, and plain "try" in all other cases.
	if (compiler.getGenerateSwift() && !getNoThrows())
		return compiler.getNoThrowsCaller() ? "try! " : "try ";
	else
		return StringConstant.empty;
}

public String targetClass(String name)
{
	return getCompiler().targetClass(name);
}

public String targetField(String name)
{
	return getCompiler().targetField(name);
}

public String targetGetter(PropertyDef p)
{
	return getCompiler().targetGetter(p);
}

public String targetLabel(String name)
{
	return getCompiler().targetLabel(name);
}

public int targetLanguage()
{
	return getCompiler().getLanguage();
}

public String targetMember(MemberDef m)
{
	return getCompiler().targetMember(m);
}

public String targetMethod(FunctionDef f)
{
	return getCompiler().targetMethod(f);
}

public String targetName(String name)
{
	return getCompiler().targetName(name);
}

public String targetParam(String name)
{
	return getCompiler().targetParam(name);
}

public String targetSetter(PropertyDef p)
{
	return getCompiler().targetSetter(p);
}

public String targetVar(String name)
{
	return getCompiler().targetVar(name);
}

public void tryAgain(CodeWriter code)
{
	// The first fallback goes back into write with repeatMe cleared, so a second arrival here
	// reports the missing writer instead of recursing forever. repeatMe is then set back for later
	// writes.
	if (getRepeatMe())
	{
		setRepeatMe(false);
		write(code);
		setRepeatMe(true);
	}
	else
	{
		switch (code.getLanguage())
		{
			case 1:
				noCode("CPP");
				break;
			case 4:
				noCode("Java");
				break;
			case 5:
				noCode("JS");
				break;
			case 6:
				noCode("OC");
				break;
			case 2:
				noCode("CS");
				break;
			case 7:
				noCode("Swift");
				break;
			default:
				// An unknown language code is reported and then stops the write with
				// UndefinedException.
				getCompiler().internalError("Statement.tryAgain: language = " + com.sap.xscript.core.IntFunction.toString(code.getLanguage()), getLocation());
				throw new com.sap.xscript.core.UndefinedException();
		}
	}
}

public Statement withCompiler(Compiler compiler)
{
	setCompiler(compiler);
	return this;
}

public Statement withContext(Statement other)
{
	return withCompiler(other.getCompiler()).withLocation(other.getLocation());
}

public Statement withLocation(Location location)
{
	setLocation(location);
	return this;
}

public Statement withValueContext(Value other)
{
	return withCompiler(other.getCompiler()).withLocation(other.getLocation());
}

public void write(CodeWriter code)
{
	// These language codes must match the ones tryAgain uses to name the missing writer.
	switch (code.getLanguage())
	{
		case 1:
			writeCPP(code);
			break;
		case 4:
			writeJava(code);
			break;
		case 5:
			writeJS(code);
			break;
		case 6:
			writeOC(code);
			break;
		case 2:
			writeCS(code);
			break;
		case 7:
			writeSwift(code);
			break;
		default:
			getCompiler().internalError("Statement.write: language = " + com.sap.xscript.core.IntFunction.toString(code.getLanguage()), getLocation());
			throw new com.sap.xscript.core.UndefinedException();
	}
}

public void writeAsBlock(CodeWriter code)
{
	// A Block is written as it is; any other statement is wrapped between code.begin and code.end.
	if (this instanceof Block)
	{
		write(code);
	}
	else
	{
		code.begin();
		write(code);
		code.end();
	}
}

public void writeCPP(CodeWriter code)
{
	tryAgain(code);
}

public void writeCS(CodeWriter code)
{
	tryAgain(code);
}

public void writeCollapse(CodeWriter code)
{
	write(code);
}

public void writeJS(CodeWriter code)
{
	tryAgain(code);
}

public void writeJava(CodeWriter code)
{
	tryAgain(code);
}

public void writeNoBlock(CodeWriter code)
{
	Statement me = this;
	// This is the reverse of writeAsBlock: a Block's statements are written one after another
	// without the Block itself, and any other statement is written whole.
	if (me instanceof Block)
	{
		Block block = (Block) me;
		block.getStatements().writeAll(code);
		}
	else
	write(code);
}

public void writeOC(CodeWriter code)
{
	tryAgain(code);
}

public void writeSwift(CodeWriter code)
{
	tryAgain(code);
}

private static Block newBlock(Location location, StatementList statements, Compiler compiler)
{
	Block block = new Block();
	block.setLocation(location);
	block.setStatements(statements);
	block.setCompiler(compiler);
	return block;
}

private Compiler compiler_;
private Location location_;
private String loopLabel_;
/**
 * Starts false, so Swift output adds try until the statement is marked as not throwing.
 */
private boolean noThrows_ = false;
/**
 * Starts true, which allows exactly one fallback pass from tryAgain through write.
 */
private boolean repeatMe_ = true;

}
