/*
 * Static helpers that treat a null BigDecimal as a missing value. Null checks happen here, and
 * comparison of two present values is handed to DecimalOperator.equal or DecimalOperator.notEqual.
 * getValue throws NullValueException on null. Unlike NullableInteger.withValue, withValue here
 * rejects null with that same exception. toString prints "null" or the output of
 * SchemaFormat.formatDecimal.
 */
package com.sap.xscript.compiler;

abstract class NullableDecimal {
	public static boolean equal(java.math.BigDecimal left, java.math.BigDecimal right)
	{
		// Both null counts as equal and exactly one null as unequal. Only two present decimals
		// reach DecimalOperator.equal.
		if (left == null || right == null)
			return (left == null) == (right == null);
		java.math.BigDecimal leftValue = left;
		java.math.BigDecimal rightValue = right;
		return DecimalOperator.equal(getValue(leftValue), getValue(rightValue));
	}
	
	public static java.math.BigDecimal getValue(java.math.BigDecimal value)
	{
		if (value == null)
			throw new NullValueException();
		return value;
	}
	
	public static boolean hasValue(java.math.BigDecimal left, java.math.BigDecimal right)
	{
		// A null left side gives false. Otherwise right is passed to DecimalOperator.equal without
		// a null check here.
		if (left == null)
			return false;
		java.math.BigDecimal value = left;
		return DecimalOperator.equal(getValue(value), right);
	}
	
	public static boolean isNull(java.math.BigDecimal value)
	{
		return value == null;
	}
	
	public static boolean notEqual(java.math.BigDecimal left, java.math.BigDecimal right)
	{
		// This mirrors equal: a single null gives true, two nulls give false, and two present
		// values go to DecimalOperator.notEqual.
		if (left == null || right == null)
			return (left == null) != (right == null);
		java.math.BigDecimal leftValue = left;
		java.math.BigDecimal rightValue = right;
		return DecimalOperator.notEqual(getValue(leftValue), getValue(rightValue));
	}
	
	public static boolean notNull(java.math.BigDecimal value)
	{
		return value != null;
	}
	
	public static java.math.BigDecimal nullValue()
	{
		return null;
	}
	
	public static String toString(java.math.BigDecimal value)
	{
		return value == null ? "null" : SchemaFormat.formatDecimal(getValue(value));
	}
	
	public static java.math.BigDecimal withValue(java.math.BigDecimal value)
	{
		// Null input is rejected with NullValueException rather than returned, so the result is
		// always a present decimal.
		if (value == null)
			throw new NullValueException();
		return value;
	}
}
