package com.sap.xscript.compiler;

abstract class ShortMath
{
	/**
	 * -32768 has no positive short counterpart, so it is clamped to 32767 instead of overflowing.
	 */
	public static short abs(short x)
	{
		short result = x >= 0 ? x : (x == -32768 ? (short) 32767 : (short) -x);
		return result;
	}

	public static short max(short x, short y)
	{
		short result = y > x ? y : x;
		return result;
	}

	public static short min(short x, short y)
	{
		short result = y < x ? y : x;
		return result;
	}

	/**
	 * Returns an int: -1, 0 or 1.
	 */
	public static int sign(short x)
	{
		int result =  x < 0 ? -1 : (x == 0 ? 0 :1);
		return result;
	}
}
