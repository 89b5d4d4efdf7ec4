/*
 * Writes a labeled statement for several target languages. For C++, C# and Objective-C, withEnd
 * writes the source label as a comment and sets two empty labeled statements, "continue_" and
 * "break_", around the body. For Java, JS and Swift, a loop body takes the label through
 * labelsLoop and writes it itself. Other Java and JS bodies get "label:" before them, and other
 * Swift bodies get a labeled do.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

public class LabelStatement extends Statement
{
	// Property label
	public final String getLabel()
	{
		return label_;
	}

	public final void setLabel(String value)
	{
		label_ = value;
	}

	// Property body
	public final Statement getBody()
	{
		return CheckProperty.isDefined(this, "body", body_);
	}

	public final void setBody(Statement value)
	{
		body_ = value;
	}

	// Method withEnd
	public void withEnd(CodeWriter code)
	{
		Compiler compiler = this.getCompiler();
		Location location = this.getLocation();
		String label = this.getLabel();
		VerbatimCode pop = newVerbatimCode(
				location, Language.toName(compiler.getLanguage()), CharBuffer.join3("continue_", targetLabel(label), ": ;"), compiler);
		// The continue_ target goes into the body through blockPush, while the break_ target is
		// written after the whole body, so the two labels end up at different points.
		Statement block = this.getBody().blockPush(pop);
		// The source label itself is kept only as a comment.
		newCommentStatement(this.getLocation(), CharBuffer.join2(label, ":"), compiler).write(code);
		code.begin();
		block.write(code);
		code.writeln(CharBuffer.join3("break_", targetLabel(label), ": ;"));
		code.end();
	}

	// Method writeCPP
	public void writeCPP(CodeWriter code)
	{
		this.withEnd(code);
	}

	// Method writeCS
	public void writeCS(CodeWriter code)
	{
		this.withEnd(code);
	}

	// Method writeJS
	public void writeJS(CodeWriter code)
	{
		this.writeJava(code);
	}

	// Method writeJava
	public void writeJava(CodeWriter code)
	{
		String label = this.getLabel();
		Statement block = this.getBody();
		// A loop writes the label itself, before its keyword.
		if (this.labelsLoop())
		{
			block.write(code);
			return;
		}
		code.begin();
		code.writeln(CharBuffer.join2(targetLabel(label), ":"));
		block.write(code);
		code.end();
	}

	// Method writeSwift
	public void writeSwift(CodeWriter code)
	{
		Statement block = this.getBody();
		if (this.labelsLoop())
		{
			block.write(code);
			return;
		}
		// The written header is targetLabel(label) followed by ": do". writeNoBlock then writes
		// the body's statements inside it.
		code.writeln(CharBuffer.join2(targetLabel(this.getLabel()), ": do"));
		code.begin();
		block.writeNoBlock(code);
		code.end();
	}

	// Gives the label to the body when the body is a loop.
	private boolean labelsLoop()
	{
		Statement body = this.getBody();
		if (!(body instanceof ForStatement || body instanceof ForOfStatement || body instanceof WhileStatement || body instanceof DoWhileStatement))
			return false;
		// This is set on every call that finds a loop, and writeJava and writeSwift both depend on
		// it.
		body.setLoopLabel(this.getLabel());
		return true;
	}

	// Method writeOC
	public void writeOC(CodeWriter code)
	{
		this.withEnd(code);
	}

	private static VerbatimCode newVerbatimCode(Location location, String language, String text, Compiler compiler)
	{
		VerbatimCode self = new VerbatimCode();
		self.setLocation(location);
		self.setLanguage(language);
		self.setText(text);
		self.setCompiler(compiler);
		return self;
	}

	private static CommentStatement newCommentStatement(Location location, String text, Compiler compiler)
	{
		CommentStatement self = new CommentStatement();
		self.setLocation(location);
		self.setText(text);
		self.setCompiler(compiler);
		return self;
	}

	// Default initializer
	public LabelStatement()
	{
		// The label defaults to the empty string, and unlike body it is not checked on read.
		label_ = "";
	}

	private String label_;
	private Statement body_;
}
