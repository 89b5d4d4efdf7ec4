/*
 * Static helpers that treat a null Double as a missing value. A null is equal only to another
 * null. Present values are unboxed and compared with == or !=, so IEEE rules apply. getValue
 * throws NullValueException on null. toString prints "null" or the result of
 * SchemaFormat.formatDouble.
 */
package com.sap.xscript.compiler;

abstract class NullableDouble {
	public static boolean equal(Double left, Double right)
	{
		if (left == null || right == null)
			return (left == null) == (right == null);
		double leftValue = left;
		double rightValue = right;
		// Primitive == makes equal(NaN, NaN) false and equal(0.0, -0.0) true.
		return getValue(leftValue) == getValue(rightValue);
	}
	
	public static double getValue(Double value)
	{
		if (value == null)
			throw new NullValueException();
		return value;
	}
	
	public static boolean hasValue(Double left, double right)
	{
		if (left == null)
			return false;
		// A null left side gives false. Otherwise the same == rule applies, so hasValue(NaN, NaN)
		// is false.
		double value = left;
		return getValue(value) == right;
	}
	
	public static boolean isNull(Double value)
	{
		return value == null;
	}
	
	public static boolean notEqual(Double left, Double right)
	{
		if (left == null || right == null)
			return (left == null) != (right == null);
		double leftValue = left;
		double rightValue = right;
		// notEqual(NaN, NaN) is true because primitive != holds for NaN.
		return getValue(leftValue) != getValue(rightValue);
	}
	
	public static boolean notNull(Double value)
	{
		return value != null;
	}
	
	public static Double nullValue()
	{
		return null;
	}
	
	public static String toString(Double value)
	{
		return value == null ? "null" : SchemaFormat.formatDouble(getValue(value));
	}
	
	public static Double withValue(double value)
	{
		return value;
	}
}
