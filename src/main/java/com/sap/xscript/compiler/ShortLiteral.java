/*
 * A short integer literal in source. It is checked with NumberParser.isShort and printed for each
 * target language, with a cast where the target would read the bare digits as int.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.StringFunction;

public class ShortLiteral extends ConstantValue
{
	@Override
	public ConstantValue checkMe()
	{
		// A failed check is reported as a syntax error that names the text with a "short" prefix.
		// The literal is still returned, so checking goes on.
		if (!NumberParser.isShort(getText()))
			getCompiler().syntaxError(getCompiler().getErrorMessages().badNumberLiteral(CharBuffer.join2("short ", getText())), getLocation());

		return this;
	}
	/**
	 * C++, C# and Java give integer literals type int, so the text is cast to short.
	 */
	@Override
	public String cppCode() { return CharBuffer.join5("((", Type.SHORT.cppName(), ")", getText(), ")"); }
	@Override
	public String csCode() { return CharBuffer.join2("(short)", getText()); }
	@Override
	public boolean isNumber() { return true; }
	@Override
	public String javaCode() { return CharBuffer.join2("(short)", getText()); }
	@Override
	public String jsCode() { return getText(); }
	@Override
	public Value negate()
	{
		String text = getText();
		// Negating 12 yields a new literal -12 that carries this literal's context. Text that
		// already starts with "-" goes to superNegate instead, so -12 never becomes --12.
		if (!StringFunction.startsWith(text, "-"))
			return withText(CharBuffer.join2("-", text)).withContext(this);
		else
			return superNegate();
	}
	@Override
	public String ocCode() { return CharBuffer.join3("XS_SHORT(", getText(), ")"); }
	@Override
	public String swiftCode() { return swiftAs("Int", getText()); }
	public static ShortLiteral withText(String text) { return create(text, Type.SHORT); }
	private static ShortLiteral create(String text, Type type)
	{
		ShortLiteral literal = new ShortLiteral();
		literal.setText(text);
		literal.setType(type);
		return literal;
	}
}
