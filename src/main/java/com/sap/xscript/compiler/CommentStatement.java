/*
 * Emits the stored text as a single "//" line comment. A leading "!" is removed and the rest is
 * trimmed before writing.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;

public class CommentStatement extends Statement
{
	public final String getText()
	{
		return text_;
	}
	private String text_ = "";

	public final void setText(String value)
	{
		text_ = value;
	}

	public void write(CodeWriter code)
	{
		String text = getText();
		text = StringFunction.removePrefix(text, "!");
		text = StringFunction.trim(text);

		// leave comments with a '#' immediately after the '//' in the generated code
		String space = (StringFunction.startsWith(text, "#")) ? "" : " ";

		// For example "! note" is written as "// note", and "#region" is written as "//#region".
		code.writeln(CharBuffer.join3("//", space, text));
	}

}
