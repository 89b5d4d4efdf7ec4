/*
 * Converts between BigInteger and the other numeric types. Values from byte, short, int and long
 * go through BigInteger.valueOf, decimals through DecimalFunction, and doubles or floats are
 * written with no fraction digits and then parsed. Every conversion out of BigInteger formats the
 * value as text with formatInteger and parses it with the matching SchemaFormat method, so
 * SchemaFormat decides how out-of-range values are handled.
 */
package com.sap.xscript.core;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class IntegerFunction
{
	public static BigInteger fromByte(byte value)
	{
		return BigInteger.valueOf(value);
	}

	public static BigInteger fromDecimal(BigDecimal value)
	{
		return DecimalFunction.toInteger(value);
	}

	public static BigInteger fromDouble(double value)
	{
		// toFixed with zero digits leaves no fraction in the text, so toInteger receives
		// whole-number text.
		return SchemaFormat.toInteger(DoubleFunction.toFixed(value, 0));
	}

	public static BigInteger fromFloat(float value)
	{
		return SchemaFormat.toInteger(FloatFunction.toFixed(value, 0));
	}

	public static BigInteger fromInt(int value)
	{
		return BigInteger.valueOf(value);
	}

	public static BigInteger fromLong(long value)
	{
		return BigInteger.valueOf(value);
	}

	public static BigInteger fromShort(short value)
	{
		return BigInteger.valueOf(value);
	}

	public static byte toByte(BigInteger value)
	{
		return SchemaFormat.toByte(IntegerFunction.toString(value));
	}

	public static BigDecimal toDecimal(BigInteger value)
	{
		return SchemaFormat.toDecimal(IntegerFunction.toString(value));
	}

	public static double toDouble(BigInteger value)
	{
		return SchemaFormat.toDouble(IntegerFunction.toString(value));
	}

	public static float toFloat(BigInteger value)
	{
		return SchemaFormat.toFloat(IntegerFunction.toString(value));
	}

	public static int toInt(BigInteger value)
	{
		return SchemaFormat.toInt(IntegerFunction.toString(value));
	}

	public static long toLong(BigInteger value)
	{
		return SchemaFormat.toLong(IntegerFunction.toString(value));
	}

	public static short toShort(BigInteger value)
	{
		return SchemaFormat.toShort(IntegerFunction.toString(value));
	}

	public static String toString(BigInteger value)
	{
		return SchemaFormat.formatInteger(value);
	}
}
