/*
 * Int helpers that defer to java.lang.Math and Integer.
 */
package com.sap.xscript.core;

public abstract class IntMath
{
	public static int abs(int value)
	{
		// Integer.MIN_VALUE has no positive int, so it is returned unchanged.
		return Math.abs(value);
	}

	public static int max(int x, int y)
	{
		return Math.max(x, y);
	}

	public static int min(int x, int y)
	{
		return Math.min(x, y);
	}

	/**
	 * -1, 0 or 1.
	 */
	public static int sign(int value)
	{
		return Integer.signum(value);
	}
}
