/*
 * Converts between bytes and hexadecimal text, two characters per byte with the high nibble first.
 * format writes uppercase digits, and parse accepts either case.
 */
package com.sap.xscript.core;

public abstract class Base16Binary {
	private static FormatException badFormat(String text) {
		return FormatException.badFormat("base16Binary", text);
	}

	/**
	 * Any RuntimeException from parse, such as a bad length or character, is rethrown wrapped in a
	 * ConversionException.
	 */
	public static byte[] convert(String text) {
		try {
			return parse(text);
		} catch (RuntimeException error) {
			throw ConversionException.withCause(error);
		}
	}

	public static String format(byte[] data) {
		int n = data.length;
		CharBuffer buffer = new CharBuffer(n * 2);
		for (int i = 0; i < n; i++) {
			// The byte is made unsigned first, so a byte of -91 becomes 165 and is written as "A5"
			// (165 / 16 = 10 gives 'A', 165 % 16 = 5 gives '5').
			int bx = ByteFunction.toUnsigned(data[i]);
			char c1 = getIntAsChar(bx % 16);
			char c0 = getIntAsChar(bx / 16);
			buffer.add(c0);
			buffer.add(c1);
		}
		return buffer.toString();
	}

	public static int getCharAsInt(char c) {
		if (c >= '0' && c <= '9')
			return c - '0';
		if (c >= 'A' && c <= 'F')
			return 0x0A + (c - 'A');
		if (c >= 'a' && c <= 'f')
			return 0x0A + (c - 'a');
		{
			int u = (int) c;
			if (u > 0x20 && u < 0x7F)
				throw badFormat(CharBuffer.join2("char: ", CharFunction
						.toString(c)));
		}
		throw badFormat(CharBuffer.join2("char: ", CharFunction
				.unicodePlus(c)));
	}

	public static char getIntAsChar(int b) {
		if (b < 0x0A)
			return (char) ('0' + (b));
		else
			return (char) ('A' + (b - 0x0A));
	}

	public static byte[] parse(String text) {
		int n = text.length();
		// Odd-length text cannot split into pairs, so it is rejected before anything is decoded;
		// empty text gives an empty array.
		if (n % 2 != 0)
			throw badFormat(CharBuffer.join2("length: ", IntFunction
					.toString(n)));
		ByteBuffer buffer = new ByteBuffer(n / 2);
		for (int i = 0; i < n; i += 2) {
			char c0 = text.charAt(i);
			char c1 = text.charAt(i + 1);
			int b0 = getCharAsInt(c0);
			int b1 = getCharAsInt(c1);
			// For example, "A5" gives 0x10 * 10 + 5 = 165, which is stored as the byte -91.
			int bx = 0x10 * b0 + b1;
			buffer.add((byte) bx);
		}
		return buffer.toBinary();
	}
}
