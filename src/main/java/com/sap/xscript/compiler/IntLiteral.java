/*
 * Int literal kept as its source text. checkMe validates the text. getValue parses it as decimal,
 * or as hexadecimal when isHex finds a 0x prefix, and negate builds a new literal from that parsed
 * value. Only C# may rewrite the text. The factories withInt, withHex and withText all build the
 * literal through create.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.StringFunction;

/**
 * Literal value for an int. The text is decimal, or hexadecimal ("0xFF") when built by withHex;
 * every target writes it as it stands.
 */
public class IntLiteral extends ConstantValue
{
	/**
	 * The text passes if NumberParser accepts it as a decimal int or as hex; the message quotes it
	 * as "int " plus the text.
	 */
	@Override
	public ConstantValue checkMe()
	{
		// A bad literal is reported as a syntax error, but the literal is still returned so
		// checking can continue.
		if (!NumberParser.isInt(getText()) && !NumberParser.isHex(getText()))
			getCompiler().syntaxError(getCompiler().getErrorMessages().badNumberLiteral(CharBuffer.join2("int ", getText())), getLocation());

		return this;
	}
	@Override
	public String cppCode() { return getText(); }
	/**
	 * A hex literal above 0x7FFFFFFF is a uint in C#, so a negative value is written in decimal.
	 */
	@Override
	public String csCode()
	{
		if (isHex() && getValue() < 0)
			return IntFunction.toString(getValue());
		return getText();
	}
	/**
	 * The int value of the text, decimal or hexadecimal.
	 */
	public int getValue()
	{
		String text = getText();
		// isHex picks the parser; the parse result is nullable, and NullableInt.getValue turns it
		// into the int returned.
		if (isHex())
			return NullableInt.getValue(NumberParser.parseHex(text));
		return NullableInt.getValue(NumberParser.parseInt(text));
	}
	public boolean isHex()
	{
		// The text is upper-cased first, so "0x1f" and "0X1F" both count as hex.
		return StringFunction.startsWith(StringFunction.toUpperCase(getText()), "0X");
	}
	@Override
	public boolean isNumber() { return true; }
	@Override
	public String javaCode() { return getText(); }
	@Override
	public String jsCode() { return getText(); }
	/**
	 * Negation of "5" gives "-5" (a hex literal gives the negated decimal value). Text that already
	 * starts with "-", and the lowest int, go through superNegate instead.
	 */
	@Override
	public Value negate()
	{
		String text = getText();
		// The lowest int is excluded because -Integer.MIN_VALUE overflows back to
		// Integer.MIN_VALUE. Example: text "0x10" has value 16, so negation builds withInt(-16),
		// whose text is "-16".
		if (!StringFunction.startsWith(text, "-") && getValue() != Integer.MIN_VALUE)
			return withInt(-getValue()).withContext(this);
		else
			return superNegate();
	}
	@Override
	public String ocCode() { return getText(); }
	@Override
	public String swiftCode() { return getText(); }
	public static IntLiteral withHex(int value)
	{
		// Integer.toHexString gives lowercase digits, which are upper-cased, so withHex(255) has
		// text "0xFF"; a negative value gives all 32 bits, e.g. withHex(-1) is "0xFFFFFFFF".
		return create(CharBuffer.join2("0x", StringFunction.toUpperCase(Integer.toHexString(value))), Type.INT);
	}
	public static IntLiteral withInt(int value) { return create(IntFunction.toString(value), Type.INT); }
	public static IntLiteral withText(String text) { return create(text, Type.INT); }
	/**
	 * Every factory ends here, so each literal built by this class has type Type.INT.
	 */
	private static IntLiteral create(String text, Type type)
	{
		IntLiteral literal = new IntLiteral();
		literal.setText(text);
		literal.setType(type);
		return literal;
	}
}
