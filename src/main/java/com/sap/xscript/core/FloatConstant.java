/*
 * Returns the special float values NaN and the two infinities.
 */
package com.sap.xscript.core;

public abstract class FloatConstant
{
	public static float nan()
	{
		return Float.NaN;
	}

	public static float negativeInfinity()
	{
		return Float.NEGATIVE_INFINITY;
	}

	public static float positiveInfinity()
	{
		return Float.POSITIVE_INFINITY;
	}
}
