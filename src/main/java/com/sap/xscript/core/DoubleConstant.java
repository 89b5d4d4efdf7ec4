/*
 * Returns the special double values NaN and the two infinities. NaN never equals itself, so test
 * for it with Double.isNaN.
 */
package com.sap.xscript.core;

public abstract class DoubleConstant
{
	public static double nan()
	{
		return Double.NaN;
	}

	public static double negativeInfinity()
	{
		return Double.NEGATIVE_INFINITY;
	}

	public static double positiveInfinity()
	{
		return Double.POSITIVE_INFINITY;
	}
}
