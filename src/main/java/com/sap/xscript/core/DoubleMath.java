/*
 * Static double maths that passes each call to java.lang.Math, so results follow its rules for
 * NaN, infinities and signed zeros. Only round adds handling of its own.
 */
package com.sap.xscript.core;

public abstract class DoubleMath
{
	public static double abs(double x)
	{
		return Math.abs(x);
	}

	public static double acos(double x)
	{
		// acos gives NaN for x outside -1 .. 1, and asin below does the same.
		return Math.acos(x);
	}

	public static double asin(double x)
	{
		return Math.asin(x);
	}

	public static double atan(double x)
	{
		return Math.atan(x);
	}

	public static double atan2(double y, double x)
	{
		return Math.atan2(y, x);
	}

	public static double ceil(double x)
	{
		return Math.ceil(x);
	}

	public static double cos(double x)
	{
		return Math.cos(x);
	}

	public static double exp(double x)
	{
		return Math.exp(x);
	}

	public static double floor(double x)
	{
		return Math.floor(x);
	}

	public static double log(double x)
	{
		// log(0) gives negative infinity, and a negative x gives NaN.
		return Math.log(x);
	}

	public static double max(double x, double y)
	{
		// The result is NaN when either argument is NaN, and 0.0 counts as larger than -0.0.
		return Math.max(x, y);
	}

	public static double min(double x, double y)
	{
		return Math.min(x, y);
	}

	public static double pow(double x, double y)
	{
		return Math.pow(x, y);
	}

	/**
	 * 0.0 &lt;= result &lt; 1.0.
	 */
	public static double random()
	{
		return Math.random();
	}

	/**
	 * Rounds half up to the nearest whole number, kept as a double (e.g. 2.5 gives 3.0, -2.5
	 * gives -2.0).
	 */
	public static double round(double x)
	{
		// Beyond 2^52 every double is already whole; NaN and infinities are kept as well.
		if (Double.isNaN(x) || Math.abs(x) >= 4503599627370496.0)
			return x;
		// Without the guard above, Math.round would clamp large values to the long range (1e20
		// would come back as about 9.22e18) and turn NaN into 0. A small negative value such as
		// -0.4 gives 0.0, not -0.0.
		return (double) Math.round(x);
	}

	public static double sin(double x)
	{
		return Math.sin(x);
	}

	public static double sqrt(double x)
	{
		return Math.sqrt(x);
	}

	public static double tan(double x)
	{
		return Math.tan(x);
	}
}
