/*
 * Converts between bytes and base64 text. Each group of 3 bytes becomes 4 characters, and a last
 * group of 1 or 2 bytes becomes 2 or 3 characters, with '=' padding only on request. The safe flag
 * uses '-' and '_' instead of '+' and '/'. parse accepts both alphabets, with or without padding.
 */
package com.sap.xscript.core;

public abstract class Base64Binary {
	private static FormatException badFormat(String text) {
		return FormatException.badFormat("base64Binary", text);
	}

	public static byte[] convert(String text) {
		try {
			return parse(text);
		} catch (RuntimeException error) {
			throw ConversionException.withCause(error);
		}
	}

	public static String format(byte[] data) {
		// Plain format writes the standard alphabet without padding.
		return formatPadSafe(data, false, false);
	}

	public static String formatPadSafe(byte[] data, boolean pad, boolean safe) {
		int n = data.length;
		// The capacity is only an initial size; padding can need a few more characters, which the
		// buffer is expected to hold.
		CharBuffer buffer = new CharBuffer(n * 4 / 3 + 1);
		for (int i = 0; i < n; i += 3) {
			if (i < n - 2) {
				int b0 = ByteFunction.toUnsigned(data[i]);
				int b1 = ByteFunction.toUnsigned(data[i + 1]);
				int b2 = ByteFunction.toUnsigned(data[i + 2]);
				// The three bytes make one 24-bit number that is split into four 6-bit digits,
				// lowest digit first. For example, bytes 0, 0, 1 give bx = 1 and the text "AAAB".
				int bx = b0 * 0x10000 + b1 * 0x100 + b2;
				char c3 = getIntAsChar(bx % 0x40, safe);
				bx /= 0x40;
				char c2 = getIntAsChar(bx % 0x40, safe);
				bx /= 0x40;
				char c1 = getIntAsChar(bx % 0x40, safe);
				bx /= 0x40;
				char c0 = getIntAsChar(bx, safe);
				buffer.add(c0);
				buffer.add(c1);
				buffer.add(c2);
				buffer.add(c3);
			} else if (i < n - 1) {
				int b0 = ByteFunction.toUnsigned(data[i]);
				int b1 = ByteFunction.toUnsigned(data[i + 1]);
				// Two leftover bytes give 16 bits. Dividing by 0x40 drops the six zero bits below
				// b1, leaving 18 bits for three characters.
				int bx = b0 * 0x10000 + b1 * 0x100;
				bx /= 0x40;
				char c2 = getIntAsChar(bx % 0x40, safe);
				bx /= 0x40;
				char c1 = getIntAsChar(bx % 0x40, safe);
				bx /= 0x40;
				char c0 = getIntAsChar(bx, safe);
				buffer.add(c0);
				buffer.add(c1);
				buffer.add(c2);
				if (pad) {
					buffer.add('=');
				}
				// Both bytes of this pair have now been used, so the loop ends without the i += 3
				// step.
				break;
			} else {
				int b0 = ByteFunction.toUnsigned(data[i]);
				// One leftover byte becomes b0 * 16 after the division by 0x1000, which is 12 bits
				// for two characters. For example, byte 1 gives 16 and 0, which are written as
				// "AQ".
				int bx = b0 * 0x10000;
				bx /= 0x1000;
				char c1 = getIntAsChar(bx % 0x40, safe);
				bx /= 0x40;
				char c0 = getIntAsChar(bx, safe);
				buffer.add(c0);
				buffer.add(c1);
				if (pad) {
					buffer.add('=');
					buffer.add('=');
				}
			}
		}
		return buffer.toString();
	}

	public static int getCharAsInt(char c) {
		if (c >= 'A' && c <= 'Z')
			return c - 'A';
		if (c >= 'a' && c <= 'z')
			return 0x1A + (c - 'a');
		if (c >= '0' && c <= '9')
			return 0x34 + (c - '0');
		// '+' and '-' both map to 62, and '/' and '_' both map to 63, so the standard and URL-safe
		// forms decode the same way.
		if (c == '+' || c == '-')
			return 0x3E;
		if (c == '/' || c == '_')
			return 0x3F;
		{
			int u = (int) c;
			if (u > 0x20 && u < 0x7F)
				throw badFormat(CharBuffer.join2("char: ", CharFunction
						.toString(c)));
		}
		throw badFormat(CharBuffer.join2("char: ", CharFunction
				.unicodePlus(c)));
	}

	public static char getIntAsChar(int b, boolean safe) {
		if (b < 0x1A)
			return (char) ('A' + (b));
		else if (b < 0x34)
			return (char) ('a' + ((b) - 0x1A));
		else if (b < 0x3E)
			return (char) ('0' + ((b) - 0x34));
		else if (b == 0x3E)
			return safe ? '-' : '+';
		return safe ? '_' : '/';
	}

	public static byte[] parse(String text) {
		int n = text.length();
		// A length of 4k+1 leaves one lone character, which cannot hold a whole byte. Lengths of
		// 4k+2 and 4k+3 are read as if the missing characters were '='.
		if (n % 4 == 1)
			throw badFormat(CharBuffer.join2("length: ", IntFunction
					.toString(n)));
		ByteBuffer buffer = new ByteBuffer(n * 3 / 4);
		for (int i = 0; i < n; i += 4) {
			char c0 = text.charAt(i);
			char c1 = text.charAt(i + 1);
			char c2 = i + 2 < n ? text.charAt(i + 2) : '=';
			char c3 = i + 3 < n ? text.charAt(i + 3) : '=';
			if (c2 == '=') {
				// '=' in the third position is valid only if the fourth is also '='.
				if (c3 != '=')
					throw badFormat(text);
				int bx = 0x40 * 0x40 * 0x40 * getCharAsInt(c0)
						+ 0x40 * 0x40 * getCharAsInt(c1);
				// Two characters carry one byte. For example, "AQ" gives 4096 * 16 = 65536, and
				// dividing by 0x10000 gives the byte 1.
				bx /= 0x10000;
				buffer.add((byte) bx);
			} else if (c3 == '=') {
				int bx = 0x40 * 0x40 * 0x40 * getCharAsInt(c0)
						+ 0x40 * 0x40 * getCharAsInt(c1) + 0x40
						* getCharAsInt(c2);
				// Three characters carry two bytes. Dropping the lowest 8 bits, which are padding
				// bits, leaves b0 * 256 + b1.
				bx /= 0x100;
				int b1 = bx % 0x100;
				bx /= 0x100;
				buffer.add((byte) bx);
				buffer.add((byte) b1);
			} else {
				int bx = 0x40 * 0x40 * 0x40 * getCharAsInt(c0)
						+ 0x40 * 0x40 * getCharAsInt(c1) + 0x40
						* getCharAsInt(c2) + getCharAsInt(c3);
				int b2 = bx % 0x100;
				bx /= 0x100;
				int b1 = bx % 0x100;
				bx /= 0x100;
				buffer.add((byte) bx);
				buffer.add((byte) b1);
				buffer.add((byte) b2);
			}
		}
		return buffer.toBinary();
	}
}
