/*
 * Unboxes an Integer, giving a default instead of a NullPointerException when the value is null.
 */
package com.sap.xscript.core;

public abstract class IntDefault
{
	public static int ifNull(Integer value, int defaultValue)
	{
		return value == null ? defaultValue : value;
	}

	public static int zeroIfNull(Integer value)
	{
		return value == null ? 0 : value;
	}
}
