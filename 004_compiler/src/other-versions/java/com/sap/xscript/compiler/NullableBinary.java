/*
 * Static helpers that treat a null byte[] as a missing value. A null array compares equal only to
 * another null. Two non-null arrays are compared by content through BinaryOperator. getValue
 * throws NullValueException on null, and the other methods call it only after they have checked
 * for null.
 */
package com.sap.xscript.compiler;

abstract class NullableBinary {
	public static boolean equal(byte[] left, byte[] right)
	{
		// (null, null) gives true and (null, x) gives false. When both are non-null, the result is
		// decided by BinaryOperator.compare returning 0.
		if (left == null || right == null)
			return (left == null) == (right == null);
		byte[] leftValue = left;
		byte[] rightValue = right;
		return BinaryOperator.compare(getValue(leftValue), getValue(rightValue)) == 0;
	}
	
	public static byte[] getValue(byte[] value)
	{
		if (value == null)
			throw new NullValueException();
		return value;
	}
	
	public static boolean hasValue(byte[] left, byte[] right)
	{
		// A null left side never matches, even when right is null. Otherwise right is handed to
		// BinaryOperator.equal unchecked.
		if (left == null)
			return false;
		byte[] value = left;
		return BinaryOperator.equal(getValue(value), right);
	}
	
	public static boolean isNull(byte[] value)
	{
		return value == null;
	}
	
	public static int lengthWithDefault(byte[] value, int defaultLength)
	{
		// The default is used only for null. An empty array yields 0.
		if (value == null)
			return defaultLength;
		return value.length;
	}
	
	public static boolean notEqual(byte[] left, byte[] right)
	{
		if (left == null || right == null)
			return (left == null) != (right == null);
		byte[] leftValue = left;
		byte[] rightValue = right;
		return BinaryOperator.compare(getValue(leftValue), getValue(rightValue)) != 0;
	}
	
	public static boolean notNull(byte[] value)
	{
		return value != null;
	}
	
	public static byte[] nullValue()
	{
		return null;
	}
	
	public static String toString(byte[] value)
	{
		// Null prints as the text "null". Any other array is rendered by BinaryFunction.toString.
		return value == null ? "null" : BinaryFunction.toString(getValue(value));
	}
	
	public static byte[] withValue(byte[] value)
	{
		return value;
	}
}
