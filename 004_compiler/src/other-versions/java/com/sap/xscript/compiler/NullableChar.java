/*
 * Static helpers that treat a null Character as a missing value. A null is equal only to another
 * null. Present values are unboxed to char before == or !=, so the comparison is on code units,
 * not object identity. getValue throws NullValueException on null. toString prints "null" or the
 * result of CharFunction.toString.
 */
package com.sap.xscript.compiler;

abstract class NullableChar {
	public static boolean equal(Character left, Character right)
	{
		// (null, null) is equal and (null, 'a') is not. When both are present, the unboxed chars
		// decide.
		if (left == null || right == null)
			return (left == null) == (right == null);
		char leftValue = left;
		char rightValue = right;
		return getValue(leftValue) == getValue(rightValue);
	}
	
	public static char getValue(Character value)
	{
		if (value == null)
			throw new NullValueException();
		return value;
	}
	
	public static boolean hasValue(Character left, char right)
	{
		// A null left side gives false whatever char is given.
		if (left == null)
			return false;
		char value = left;
		return getValue(value) == right;
	}
	
	public static boolean isNull(Character value)
	{
		return value == null;
	}
	
	public static boolean notEqual(Character left, Character right)
	{
		if (left == null || right == null)
			return (left == null) != (right == null);
		char leftValue = left;
		char rightValue = right;
		return getValue(leftValue) != getValue(rightValue);
	}
	
	public static boolean notNull(Character value)
	{
		return value != null;
	}
	
	public static Character nullValue()
	{
		return null;
	}
	
	public static String toString(Character value)
	{
		// Null prints as "null". Other chars are rendered by CharFunction.toString.
		return value == null ? "null" : CharFunction.toString(getValue(value));
	}
	
	public static Character withValue(char value)
	{
		return value;
	}
}
