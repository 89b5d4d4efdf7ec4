/*
 * Static helpers that treat a null BigInteger as a missing value. The null cases are settled here,
 * and comparison of two present values is delegated to IntegerOperator.equal or
 * IntegerOperator.notEqual. getValue throws NullValueException on null. withValue returns its
 * argument unchanged, including null. toString prints "null" or the output of
 * SchemaFormat.formatInteger.
 */
package com.sap.xscript.compiler;

abstract class NullableInteger {
	public static boolean equal(java.math.BigInteger left, java.math.BigInteger right)
	{
		// (null, null) gives true and (null, x) gives false. Only two present values reach
		// IntegerOperator.equal.
		if (left == null || right == null)
			return (left == null) == (right == null);
		java.math.BigInteger leftValue = left;
		java.math.BigInteger rightValue = right;
		return IntegerOperator.equal(getValue(leftValue), getValue(rightValue));
	}
	
	public static java.math.BigInteger getValue(java.math.BigInteger value)
	{
		if (value == null)
			throw new NullValueException();
		return value;
	}
	
	public static boolean hasValue(java.math.BigInteger left, java.math.BigInteger right)
	{
		// A null left side gives false. Otherwise right goes to IntegerOperator.equal as given,
		// without a null check here.
		if (left == null)
			return false;
		java.math.BigInteger value = left;
		return IntegerOperator.equal(getValue(value), right);
	}
	
	public static boolean isNull(java.math.BigInteger value)
	{
		return value == null;
	}
	
	public static boolean notEqual(java.math.BigInteger left, java.math.BigInteger right)
	{
		// A single null gives true and two nulls give false. Two present values are compared by
		// IntegerOperator.notEqual.
		if (left == null || right == null)
			return (left == null) != (right == null);
		java.math.BigInteger leftValue = left;
		java.math.BigInteger rightValue = right;
		return IntegerOperator.notEqual(getValue(leftValue), getValue(rightValue));
	}
	
	public static boolean notNull(java.math.BigInteger value)
	{
		return value != null;
	}
	
	public static java.math.BigInteger nullValue()
	{
		return null;
	}
	
	public static String toString(java.math.BigInteger value)
	{
		return value == null ? "null" : SchemaFormat.formatInteger(getValue(value));
	}
	
	public static java.math.BigInteger withValue(java.math.BigInteger value)
	{
		return value;
	}
}
