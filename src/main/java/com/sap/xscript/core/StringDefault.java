/*
 * Helpers that put a default in place of a null or empty string, or turn an empty string into
 * null.
 */
package com.sap.xscript.core;

public abstract class StringDefault
{

public static String emptyIfNull(String value)
{
	return ifNull(value, StringConstant.empty);
}

public static String ifEmpty(String value, String defaultValue)
{
	// Null counts as empty, so ifEmpty(null, "x") and ifEmpty("", "x") both give "x".
	String nonNull = ifNull(value, "");
	return nonNull.length() == 0 ? defaultValue : nonNull;
}

public static String ifNull(String value, String defaultValue)
{
	if (value == null)
		return defaultValue;
	else
		return value;
}

public static String nullIfEmpty(String value)
{
	// Both null and a zero-length string give null; any other value comes back unchanged.
	if (value == null)
		return null;
	else
		return value.length() == 0 ? null : value;
}

}
