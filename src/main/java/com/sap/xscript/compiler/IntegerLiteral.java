/*
 * Holds an integer literal as source text of type INTEGER and writes it out as C++, C#, Java,
 * JavaScript, Objective-C or Swift code. Each writer first calls addConstantField. When the
 * compiler has extra constant fields turned on and a class is being written, that call declares a
 * private constant field for the literal once per class and returns a reference to it. Otherwise
 * the literal is written inline as a big-integer constructor or parse call. checkMe reports text
 * that is not an integer, and negate builds the negated literal.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public class IntegerLiteral extends ConstantValue
{
	public Value addConstantField()
	{
		Compiler compiler = getCompiler();
		Location location = getLocation();
		ClassWriter writingClass = compiler.getWritingClass();

		// Returning null tells every code writer to emit the literal inline instead.
		if (!compiler.getExtraConstantFields() || writingClass == null)
			return null;

		final String text = getText();
		boolean negative = StringFunction.startsWith(text, "-");
		// The text "0" is neither negative nor positive, so it takes the ZERO name.
		boolean positive = !negative && StringOperator.notEqual(text, "0");

		ClassType classType = writingClass.getClassType();

		final String namePrefix = compiler.getGenerateJS() ? CharBuffer.join2(writingClass.getName(), "_") : "";
		// For example, "-42" gives INTEGER_NEGATIVE_42, "42" gives INTEGER_POSITIVE_42 and "0"
		// gives INTEGER_ZERO. For JavaScript the class name and an underscore go in front, as in
		// Foo_INTEGER_POSITIVE_42.
		String fieldName = CharBuffer.join5(
				namePrefix,
			    "INTEGER_",
			    negative ? "NEGATIVE_" : "",
			    positive ? "POSITIVE_" : "",
			    negative ? StringFunction.substring(text, 1) : (positive ? text : "ZERO"));

		fieldName = compiler.targetField(fieldName);

		// This check lets repeated uses of the same literal in one class share a single field
		// instead of declaring it twice.
		if (!writingClass.hasConstantField(fieldName))
		{
			Field field = writingClass.newConstantField(fieldName, getType(), this);
			field.setPrivate(true);
		}

		return classType.getStatic(getType(), fieldName).withCompiler(compiler).withLocation(location);
	}

	@Override
	public ConstantValue checkMe()
	{
		if (!NumberParser.isInteger(getText()))
		{
			getCompiler().syntaxError(getCompiler().getErrorMessages().badNumberLiteral(CharBuffer.join2("integer ", getText())), getLocation());
		}
		// The literal is returned whether or not an error was reported.
		return this;
	}

	@Override
	public String cppCode()
	{
		Value constant = addConstantField();
		if (constant != null)
			return constant.cppCode();

		return CharBuffer.join4(Type.INTEGER.cppName(), "::literal(", StringLiteral.cppQuoteDouble(getText()), ")");
	}

	@Override
	public String csCode()
	{
		Value constant = addConstantField();
		if (constant != null)
			return constant.csCode();

		return CharBuffer.join3("SAP.XScript.Core.BigInteger.Literal(\"", getText(), "\")");
	}

	@Override
	public boolean isNumber()
	{
		return true;
	}

	@Override
	public String javaCode()
	{
		Value constant = addConstantField();
		if (constant != null)
			return constant.javaCode();

		return CharBuffer.join3("new java.math.BigInteger(\"", getText(), "\")");
	}

	@Override
	public String jsCode()
	{
		Value constant = addConstantField();
		if (constant != null)
			return constant.jsCode();

		return CharBuffer.join3("(BigInteger.parse(\"", getText(), "\")!)");
	}

	@Override
	public Value negate()
	{
		String text = getText();
		// 9223372036854775808 is one past the largest long, so its negation fits a long exactly
		// and becomes a LongLiteral. Other text without a minus gets one added in front, and text
		// that already starts with a minus goes to superNegate.
		if (StringOperator.equal(text, "9223372036854775808"))
			return LongLiteral.withText("-9223372036854775808").withContext(this);
		else if (!StringFunction.startsWith(text, "-"))
			return IntegerLiteral.withText(CharBuffer.join2("-", text)).withContext(this);
		else
			return superNegate();
	}

	@Override
	public String ocCode()
	{
		Value constant = addConstantField();
		if (constant != null)
			return constant.ocCode();

		return CharBuffer.join3("[XS_BigInteger literal:@\"", getText(), "\"]");
	}

	@Override
	public String swiftCode()
	{
		Compiler compiler = getCompiler();
		// When examples are being generated, no constant field is made and the literal is written
		// inline.
		final Value constant = compiler.getGenerateExamples() ? null : addConstantField();
		if (constant != null)
			return constant.swiftCode();

		final String text = getText();
		if (NumberParser.isInt(text))
		{
			final int n = NullableInt.getValue(NumberParser.parseInt(text));
			// For example, "123" becomes BigInteger(123). "2100000000" fits an int but is outside
			// the bound, so it goes through BigInteger.literal, as does any text that is not an
			// int.
			if (n >= -2000000000 && n <= 2000000000) // We want to be a bit more strict than int
				return CharBuffer.join3("BigInteger(", text, ")");
		}

		return CharBuffer.join3("BigInteger.literal(\"", text, "\")");
	}

	public static IntegerLiteral withText(String text)
	{
		return IntegerLiteral.create(text, Type.INTEGER);
	}

	private static IntegerLiteral create(String text, Type type)
	{
		IntegerLiteral x = new IntegerLiteral();
		x.setText(text);
		x.setType(type);
		return x;
	}
}
