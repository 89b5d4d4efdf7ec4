/*
 * Static int helpers for radix checks, byte packing and text forms. unicodePlus builds on the hex
 * form, and CharFunction.unicodePlus defers to it.
 */
package com.sap.xscript.core;

public abstract class IntFunction
{
	/**
	 * Throws UsageException unless radix is in 2 .. 36.
	 */
	public static void checkRadix(int radix)
	{
		if (radix < 2 || radix > 36)
		{
			throw UsageException.withMessage(CharBuffer.join2("Invalid radix: ", toString(radix)));
		}
	}

	/**
	 * Big-endian: b0 is the most significant byte.
	 */
	public static int fromBytes(byte b0, byte b1, byte b2, byte b3)
	{
		// Masking each byte with 255 stops sign extension. For example, (0x12, 0x34, 0x56, 0x78)
		// gives 0x12345678, and (-1, 0, 0, 0) gives 0xFF000000.
		return ((b0 & 255) << 24) | ((b1 & 255) << 16) | ((b2 & 255) << 8) | (b3 & 255);
	}

	/**
	 * Digit value 0 .. 35 as '0' .. '9', 'a' .. 'z'.
	 */
	public static char toDigit(int digit)
	{
		// Character.forDigit returns the char 0 for a digit outside 0 .. 35.
		return Character.forDigit(digit, 36);
	}

	public static String toString(int value)
	{
		return Integer.toString(value);
	}

	/**
	 * Lower-case digits with a leading '-' for negatives, e.g. (255, 16) gives "ff".
	 */
	public static String toString(int value, int radix)
	{
		checkRadix(radix);
		return Integer.toString(value, radix);
	}

	public static int truncateIfNeeded(int value)
	{
		return value;
	}

	/**
	 * The "U+XXXX" notation with at least four upper-case hex digits, e.g. 0x1F600 gives
	 * "U+1F600".
	 */
	public static String unicodePlus(int codePoint)
	{
		// Padding only adds zeros up to four digits: 0x41 gives "41", then "0041", then "U+0041".
		// Longer values keep all their digits.
		return CharBuffer.join2("U+", StringFunction.padLeft(StringFunction.toUpperCase(Integer.toHexString(codePoint)), 4, "0"));
	}
}
