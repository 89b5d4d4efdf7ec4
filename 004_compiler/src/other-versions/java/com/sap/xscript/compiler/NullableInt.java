/*
 * Static helpers that treat a null Integer as a missing value. A null is equal only to another
 * null. Present values are unboxed to int first, so 1000 equals 1000 even when the two Integer
 * objects are distinct. getValue throws NullValueException on null. toString prints "null" or the
 * output of SchemaFormat.formatInt.
 */
package com.sap.xscript.compiler;

abstract class NullableInt {
	public static boolean equal(Integer left, Integer right)
	{
		// Both null is equal and exactly one null is unequal. Otherwise the unboxed ints are
		// compared.
		if (left == null || right == null)
			return (left == null) == (right == null);
		int leftValue = left;
		int rightValue = right;
		return getValue(leftValue) == getValue(rightValue);
	}
	
	public static int getValue(Integer value)
	{
		if (value == null)
			throw new NullValueException();
		return value;
	}
	
	public static boolean hasValue(Integer left, int right)
	{
		// A null left side gives false for every int.
		if (left == null)
			return false;
		int value = left;
		return getValue(value) == right;
	}
	
	public static boolean isNull(Integer value)
	{
		return value == null;
	}
	
	public static boolean notEqual(Integer left, Integer right)
	{
		if (left == null || right == null)
			return (left == null) != (right == null);
		int leftValue = left;
		int rightValue = right;
		return getValue(leftValue) != getValue(rightValue);
	}
	
	public static boolean notNull(Integer value)
	{
		return value != null;
	}
	
	public static Integer nullValue()
	{
		return null;
	}
	
	public static String toString(Integer value)
	{
		// Null becomes "null". Other values are formatted by SchemaFormat.formatInt.
		return value == null ? "null" : SchemaFormat.formatInt(getValue(value));
	}
	
	public static Integer withValue(int value)
	{
		return value;
	}
}
