/*
 * Absolute value, maximum, minimum and sign for 16-bit shorts.
 */
package com.sap.xscript.compiler;

abstract class ShortMath
{
	public static short abs(short x)
	{
		// Negating -32768 overflows back to itself, so it is clamped to 32767.
		return x >= 0 ? x : (x == -32768 ? (short) 32767 : (short) -x);
	}

	public static short max(short x, short y)
	{
		return y > x ? y : x;
	}

	public static short min(short x, short y)
	{
		return y < x ? y : x;
	}

	public static int sign(short x)
	{
		return  x < 0 ? -1 : (x == 0 ? 0 :1);
	}
}
