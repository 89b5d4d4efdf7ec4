/*
 * Static helpers that treat a null Float as a missing value. Two nulls are equal and one null is
 * unequal. Present values are unboxed and compared as primitive floats under IEEE rules. getValue
 * throws NullValueException on null. toString prints "null" or the result of
 * SchemaFormat.formatFloat.
 */
package com.sap.xscript.compiler;

abstract class NullableFloat {
	public static boolean equal(Float left, Float right)
	{
		if (left == null || right == null)
			return (left == null) == (right == null);
		float leftValue = left;
		float rightValue = right;
		// With primitive ==, equal(NaN, NaN) is false while equal(0.0f, -0.0f) is true.
		return getValue(leftValue) == getValue(rightValue);
	}
	
	public static float getValue(Float value)
	{
		if (value == null)
			throw new NullValueException();
		return value;
	}
	
	public static boolean hasValue(Float left, float right)
	{
		// A null left side never matches. Otherwise the float == rule applies.
		if (left == null)
			return false;
		float value = left;
		return getValue(value) == right;
	}
	
	public static boolean isNull(Float value)
	{
		return value == null;
	}
	
	public static boolean notEqual(Float left, Float right)
	{
		if (left == null || right == null)
			return (left == null) != (right == null);
		float leftValue = left;
		float rightValue = right;
		// notEqual(NaN, NaN) is true because != holds for NaN.
		return getValue(leftValue) != getValue(rightValue);
	}
	
	public static boolean notNull(Float value)
	{
		return value != null;
	}
	
	public static Float nullValue()
	{
		return null;
	}
	
	public static String toString(Float value)
	{
		return value == null ? "null" : SchemaFormat.formatFloat(getValue(value));
	}
	
	public static Float withValue(float value)
	{
		return value;
	}
}
