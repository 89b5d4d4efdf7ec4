/*
 * Conversions between 16-bit shorts, byte pairs, strings and unsigned ints.
 */
package com.sap.xscript.core;

public abstract class ShortFunction
{
	/**
	 * The low byte of available becomes the high byte: 0x12 and 0x34 give 0x1234.
	 */
	public static short fromBytes(int available, int first) { return (short) ((available & 0xff) << 8 | first & 0xff); }
	public static String toString(short value) { return toString(value, 10); }
	public static String toString(short value, int radix)
	{
		return IntFunction.toString(value, radix);
	}
	/**
	 * Masking to 16 bits turns -1 into 65535.
	 */
	public static int toUnsigned(short value) { return value & 0xffff; }
	public static short truncateIfNeeded(short value) { short x = value; return x; }
}
