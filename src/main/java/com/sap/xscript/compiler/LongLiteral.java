/*
 * Long literal kept as its source text. checkMe validates it with NumberParser.isLong, and each
 * target writes the text with its own long marker, e.g. "5LL" in C++, "5L" in C# and Java,
 * XS_LONG(5) in Objective-C, an Int64 form from swiftAs in Swift, and a BigInteger expression in
 * JavaScript. negate works on the text alone, without parsing it.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.StringFunction;

/**
 * Literal value for a long.
 */
public class LongLiteral extends ConstantValue
{
	/**
	 * The message quotes the literal as "long " plus its text.
	 */
	@Override
	public ConstantValue checkMe()
	{
		// A bad literal is reported as a syntax error, but the literal is still returned so
		// checking can continue.
		if (!NumberParser.isLong(getText()))
			getCompiler().syntaxError(getCompiler().getErrorMessages().badNumberLiteral(CharBuffer.join2("long ", getText())), getLocation());

		return this;
	}
	@Override
	public String cppCode() { return CharBuffer.join2(getText(), "LL"); }
	@Override
	public String csCode() { return CharBuffer.join2(getText(), "L"); }
	@Override
	public boolean isNumber() { return true; }
	@Override
	public String javaCode() { return CharBuffer.join2(getText(), "L"); }
	/**
	 * JavaScript longs are BigInteger values: int-sized text is converted with fromInt, other text
	 * is parsed.
	 */
	@Override
	public String jsCode()
	{
		String text = getText();
		// Example: "5" gives BigInteger.fromInt(5), while "9999999999", too big for an int, gives
		// (BigInteger.parse("9999999999")!).
		if (NumberParser.isInt(text))
			return CharBuffer.join3("BigInteger.fromInt(", text, ")");
		return CharBuffer.join3("(BigInteger.parse(\"", text, "\")!)");
	}
	/**
	 * Negation prefixes "-" on the text, e.g. "5" becomes "-5". Text that already starts with "-"
	 * goes through superNegate instead, which avoids producing "--5".
	 */
	@Override
	public Value negate()
	{
		String text = getText();
		// The value is never parsed here, so unlike IntLiteral there is no lowest-value case to
		// guard against overflow.
		if (!StringFunction.startsWith(text, "-"))
			return withText(CharBuffer.join2("-", text)).withContext(this);
		else
			return superNegate();
	}
	@Override
	public String ocCode() { return CharBuffer.join3("XS_LONG(", getText(), ")"); }
	@Override
	public String swiftCode() { return swiftAs("Int64", getText()); }
	public static LongLiteral withText(String text) { return create(text, Type.LONG); }
	/**
	 * withText and create leave the text unchecked; bad text is reported only when checkMe runs.
	 */
	private static LongLiteral create(String text, Type type)
	{
		LongLiteral literal = new LongLiteral();
		literal.setText(text);
		literal.setType(type);
		return literal;
	}
}
