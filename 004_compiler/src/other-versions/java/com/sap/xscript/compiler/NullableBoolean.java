/*
 * Static helpers that treat a null Boolean as a missing value. Two nulls compare equal, and one
 * null compares unequal to any value. Non-null values are unboxed and compared. getValue throws
 * NullValueException on null. toString prints "null" or the form produced by
 * SchemaFormat.formatBoolean.
 */
package com.sap.xscript.compiler;

abstract class NullableBoolean {
	public static boolean equal(Boolean left, Boolean right)
	{
		// equal(null, null) is true and equal(null, false) is false. Only when both sides are
		// present are the unboxed values compared.
		if (left == null || right == null)
			return (left == null) == (right == null);
		boolean leftValue = left;
		boolean rightValue = right;
		return getValue(leftValue) == getValue(rightValue);
	}
	
	public static boolean getValue(Boolean value)
	{
		if (value == null)
			throw new NullValueException();
		return value;
	}
	
	public static boolean hasValue(Boolean left, boolean right)
	{
		// A null left side gives false, even when right is false.
		if (left == null)
			return false;
		boolean value = left;
		return getValue(value) == right;
	}
	
	public static boolean isNull(Boolean value)
	{
		return value == null;
	}
	
	public static boolean notEqual(Boolean left, Boolean right)
	{
		if (left == null || right == null)
			return (left == null) != (right == null);
		boolean leftValue = left;
		boolean rightValue = right;
		return getValue(leftValue) != getValue(rightValue);
	}
	
	public static boolean notNull(Boolean value)
	{
		return value != null;
	}
	
	public static Boolean nullValue()
	{
		return null;
	}
	
	public static String toString(Boolean value)
	{
		return value == null ? "null" : SchemaFormat.formatBoolean(getValue(value));
	}
	
	public static Boolean withValue(boolean value)
	{
		// Autoboxing wraps the primitive, so the result is never null.
		return value;
	}
}
