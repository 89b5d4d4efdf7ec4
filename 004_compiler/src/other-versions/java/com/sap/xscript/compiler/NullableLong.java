/*
 * Static helpers that treat a null Long as a missing value. A null is equal only to another null.
 * Present values are unboxed to long first, so equality is numeric, not reference identity.
 * getValue throws NullValueException on null. toString prints "null" or the result of
 * SchemaFormat.formatLong.
 */
package com.sap.xscript.compiler;

abstract class NullableLong {
	public static boolean equal(Long left, Long right)
	{
		// Both null is equal and exactly one null is unequal. Otherwise the unboxed longs are
		// compared.
		if (left == null || right == null)
			return (left == null) == (right == null);
		long leftValue = left;
		long rightValue = right;
		return getValue(leftValue) == getValue(rightValue);
	}
	
	public static long getValue(Long value)
	{
		if (value == null)
			throw new NullValueException();
		return value;
	}
	
	public static boolean hasValue(Long left, long right)
	{
		// A null left side gives false for any long.
		if (left == null)
			return false;
		long value = left;
		return getValue(value) == right;
	}
	
	public static boolean isNull(Long value)
	{
		return value == null;
	}
	
	public static boolean notEqual(Long left, Long right)
	{
		if (left == null || right == null)
			return (left == null) != (right == null);
		long leftValue = left;
		long rightValue = right;
		return getValue(leftValue) != getValue(rightValue);
	}
	
	public static boolean notNull(Long value)
	{
		return value != null;
	}
	
	public static Long nullValue()
	{
		return null;
	}
	
	public static String toString(Long value)
	{
		// Null prints as "null". Other values go through SchemaFormat.formatLong.
		return value == null ? "null" : SchemaFormat.formatLong(getValue(value));
	}
	
	public static Long withValue(long value)
	{
		return value;
	}
}
