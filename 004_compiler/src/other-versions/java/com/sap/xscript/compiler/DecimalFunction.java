/*
 * Converts between BigDecimal and other number types. Primitive integers go in through
 * BigDecimal.valueOf. Doubles and floats go through their fixed-point text, and the reverse
 * conversions go through the SchemaFormat string form. Integer results are floored first and then
 * narrowed by IntegerFunction.
 */
package com.sap.xscript.compiler;

import java.math.BigDecimal;
import java.math.BigInteger;

abstract class DecimalFunction {
	public static BigDecimal fromByte(final byte value)
	{
		return BigDecimal.valueOf(value);
	}

	public static BigDecimal fromDouble(final double value)
	{
		// The double becomes fixed-point text with four fraction digits before parsing, so any
		// finer digits are not carried into the result.
		return SchemaFormat.toDecimal(DoubleFunction.toFixed(value, 4));
	}

	public static BigDecimal fromFloat(final float value)
	{
		return SchemaFormat.toDecimal(FloatFunction.toFixed(value, 4));
	}

	public static BigDecimal fromInt(final int value)
	{
		return BigDecimal.valueOf(value);
	}

	public static BigDecimal fromInteger(final BigInteger value)
	{
		return IntegerFunction.toDecimal(value);
	}

	public static BigDecimal fromLong(final long value)
	{
		return BigDecimal.valueOf(value);
	}

	public static BigDecimal fromShort(final short value)
	{
		return BigDecimal.valueOf(value);
	}

	public static byte toByte(final BigDecimal value)
	{
		return IntegerFunction.toByte(toInteger(value));
	}

	public static double toDouble(final BigDecimal value)
	{
		// Goes through the SchemaFormat decimal text and not through BigDecimal.doubleValue.
		return SchemaFormat.toDouble(toString(value));
	}

	public static float toFloat(final BigDecimal value)
	{
		return SchemaFormat.toFloat(toString(value));
	}

	public static int toInt(final BigDecimal value)
	{
		return IntegerFunction.toInt(toInteger(value));
	}

	public static BigInteger toInteger(final BigDecimal value)
	{
		// Floors before converting, so 2.7 becomes 2 and -2.5 becomes -3. toByte, toShort, toInt
		// and toLong all use this result.
		return SchemaFormat.toInteger(toString(DecimalMath.floor(value)));
	}

	public static long toLong(final BigDecimal value)
	{
		return IntegerFunction.toLong(toInteger(value));
	}

	public static short toShort(final BigDecimal value)
	{
		return IntegerFunction.toShort(toInteger(value));
	}

	public static String toString(final BigDecimal value)
	{
		return SchemaFormat.formatDecimal(value);
	}
}
