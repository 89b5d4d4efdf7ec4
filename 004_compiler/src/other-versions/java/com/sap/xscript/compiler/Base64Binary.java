/*
 * Converts between byte arrays and base64 text. formatPadSafe packs each three bytes into a 24-bit
 * number and peels off four 6-bit digits. It chooses either the standard or the URL-safe alphabet,
 * and optionally adds '=' padding. format uses the standard alphabet without padding. parse
 * reverses this, accepting either alphabet and padded or unpadded input; it reports bad input as
 * null, which convert turns into a FormatException.
 */
package com.sap.xscript.compiler;

/* package */ abstract class Base64Binary {

	public static byte[] convert(String text) {
		byte[] data = parse(text);
		if (data != null) {
			return data;
		}
		throw FormatException.badFormat("base64Binary", text);
	}

	public static String format(byte[] data) {
		return formatPadSafe(data, false, false);
	}

	public static String formatPadSafe(byte[] data, boolean pad, boolean safe) {
		int length = data.length;
		CharBuffer buffer = new CharBuffer(length * 4 / 3 + 1); // with potential trailing truncated group
		for (int i = 0; i < length; i += 3) {
			// Fewer than three bytes remain: one byte when i is length-1, two when i is length-2.
			// The loop then ends.
			if (i >= length - 2) {
				if (i >= length - 1) {
					// 1 leftover octet
					int b0 = ByteFunction.toUnsigned(data[i]);
					// Shifts the byte into a 12-bit value. E.g. 255 becomes 4080, giving digits 63
					// and 48, i.e. "/w" (or "_w" when safe).
					int bx = b0 * 256 * 256;
					bx /= 64 * 64;
					char c1 = getIntAsChar(bx % 64, safe);
					bx /= 64;
					char c0 = getIntAsChar(bx, safe);
					buffer.add(c0);
					buffer.add(c1);
					if (pad) {
						buffer.add('=');
						buffer.add('=');
					}
				} else {
					// 2 leftover octets
					int b0 = ByteFunction.toUnsigned(data[i]);
					int b1 = ByteFunction.toUnsigned(data[i + 1]);
					// The 16 bits are shifted left by two to fill three 6-bit digits, so the low
					// two bits of the last digit are zero.
					int bx = b0 * 256 * 256 + b1 * 256;
					bx /= 64;
					char c2 = getIntAsChar(bx % 64, safe);
					bx /= 64;
					char c1 = getIntAsChar(bx % 64, safe);
					bx /= 64;
					char c0 = getIntAsChar(bx, safe);
					buffer.add(c0);
					buffer.add(c1);
					buffer.add(c2);
					if (pad) {
						buffer.add('=');
					}
				}
				break;
			}
			// group
			int b0 = ByteFunction.toUnsigned(data[i]);
			int b1 = ByteFunction.toUnsigned(data[i + 1]);
			int b2 = ByteFunction.toUnsigned(data[i + 2]);
			int bx = b0 * 256 * 256 + b1 * 256 + b2;
			char c3 = getIntAsChar(bx % 64, safe);
			bx /= 64;
			char c2 = getIntAsChar(bx % 64, safe);
			bx /= 64;
			char c1 = getIntAsChar(bx % 64, safe);
			bx /= 64;
			char c0 = getIntAsChar(bx, safe);
			buffer.add(c0);
			buffer.add(c1);
			buffer.add(c2);
			buffer.add(c3);
		}
		return buffer.toString();
	}

	public static int getCharAsInt(char c) {
		if (c >= 'A' && c <= 'Z') {
			return c - 65;
		}
		if (c >= 'a' && c <= 'z') {
			return c - 97 + 26;
		}
		if (c >= '0' && c <= '9') {
			return c - 48 + 52;
		}
		// Both alphabets decode to the same values, so parse reads output produced in either mode.
		if (c == '+' || c == '-') { // tolerate safe format
			return 62;
		}
		if (c == '/' || c == '_') { // tolerate safe format
			return 63;
		}
		return -1;
	}

	/**
	 * Expects 0..63. Every value above 62 falls into the last branch.
	 */
	public static char getIntAsChar(final int i, boolean safe) {
		if (i < 26) {
			return (char)(65 + i);
		} else if (i < 52) {
			return (char)(97 + (i - 26));
		} else if (i < 62) {
			return (char)(48 + (i - 52));
		} else if (i == 62) {
			return safe ? '-' : '+';
		} else { // i == 63
			return safe ? '_' : '/';
		}
	}

	public static byte[] parse(String text) {
		int length = text.length();
		// A length of 1 mod 4 cannot hold a whole byte. Lengths of 2 or 3 mod 4 are read as if the
		// missing characters were '=', so unpadded format output parses back.
		if (length % 4 == 1) {
			return null;
		}
		ByteBuffer buffer = new ByteBuffer(length * 3 / 4);
		for (int i = 0; i < length; i += 4) {
			char c0 = text.charAt(i);
			char c1 = text.charAt(i + 1);
			char c2 = i + 2 < length ? text.charAt(i + 2) : '=';
			char c3 = i + 3 < length ? text.charAt(i + 3) : '=';
			if (c2 == '=') {
				// group with two padding characters
				if (c3 != '=') {
					return null;
				}
				int b0 = getCharAsInt(c0);
				int b1 = getCharAsInt(c1);
				// A '=' in the first two positions maps to -1 here and rejects the whole input.
				if (b0 == -1 || b1 == -1) {
					return null;
				}
				// E.g. "/w": digits 63 and 48 give 16711680, and dividing by 65536 gives 255. The
				// division drops the low bits of the second digit.
				int bx = b0 * 64 * 64 * 64 + b1 * 64 * 64;
				bx /= 256 * 256;
				buffer.add((byte)(bx));
			} else if (c3 == '=') {
				// group with one padding character
				int b0 = getCharAsInt(c0);
				int b1 = getCharAsInt(c1);
				int b2 = getCharAsInt(c2);
				if (b0 == -1 || b1 == -1 || b2 == -1) {
					return null;
				}
				int bx = b0 * 64 * 64 * 64 + b1 * 64 * 64 + b2 * 64;
				// Drops the 2 unused low bits, leaving 16 bits for two bytes.
				bx /= 256;
				b1 = bx % 256;
				bx /= 256;
				buffer.add((byte)bx);
				buffer.add((byte)b1);
			} else {
				// group without padding character
				int b0 = getCharAsInt(c0);
				int b1 = getCharAsInt(c1);
				int b2 = getCharAsInt(c2);
				int b3 = getCharAsInt(c3);
				if (b0 == -1 || b1 == -1 || b2 == -1 || b3 == -1) {
					return null;
				}
				// Four digits make 24 bits, which are split from the low end into three bytes.
				int bx = b0 * 64 * 64 * 64 + b1 * 64 * 64 + b2 * 64 + b3;
				b2 = bx % 256;
				bx /= 256;
				b1 = bx % 256;
				bx /= 256;
				buffer.add((byte)bx);
				buffer.add((byte)b1);
				buffer.add((byte)b2);
			}
		}
		return buffer.toBinary();
	}

}
