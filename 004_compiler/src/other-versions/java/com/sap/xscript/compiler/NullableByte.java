/*
 * Static helpers that treat a null Byte as a missing value. A null is equal only to another null.
 * Present values are unboxed to byte before ==, so the comparison is on numbers, not on object
 * references. getValue throws NullValueException on null. toString prints "null" or the output of
 * SchemaFormat.formatByte.
 */
package com.sap.xscript.compiler;

abstract class NullableByte {
	public static boolean equal(Byte left, Byte right)
	{
		// Both null gives true and exactly one null gives false. After that, the unboxed bytes are
		// compared.
		if (left == null || right == null)
			return (left == null) == (right == null);
		byte leftValue = left;
		byte rightValue = right;
		return getValue(leftValue) == getValue(rightValue);
	}
	
	public static byte getValue(Byte value)
	{
		if (value == null)
			throw new NullValueException();
		return value;
	}
	
	public static boolean hasValue(Byte left, byte right)
	{
		// A null left side never matches any byte.
		if (left == null)
			return false;
		byte value = left;
		return getValue(value) == right;
	}
	
	public static boolean isNull(Byte value)
	{
		return value == null;
	}
	
	public static boolean notEqual(Byte left, Byte right)
	{
		if (left == null || right == null)
			return (left == null) != (right == null);
		byte leftValue = left;
		byte rightValue = right;
		return getValue(leftValue) != getValue(rightValue);
	}
	
	public static boolean notNull(Byte value)
	{
		return value != null;
	}
	
	public static Byte nullValue()
	{
		return null;
	}
	
	public static String toString(Byte value)
	{
		// Null becomes the text "null". Other values go through SchemaFormat.formatByte.
		return value == null ? "null" : SchemaFormat.formatByte(getValue(value));
	}
	
	public static Byte withValue(byte value)
	{
		return value;
	}
}
