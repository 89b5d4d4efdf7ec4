/*
 * Converts between strings and UTF-8 bytes, and truncates text to a byte limit without splitting a
 * multi-byte sequence. The two endLast methods find where the last complete sequence ends, and
 * truncate calls the buffer form after each cut.
 */
package com.sap.xscript.core;

import java.nio.charset.Charset;

public abstract class UTF8 {
	private static final Charset ENCODING = Charset.forName("UTF-8");

	/**
	 * Scans backward. A byte below 128 ends the result there. A lead byte of pattern 110, 1110 or
	 * 11110 counts only if its 2, 3 or 4 bytes fit before n, and continuation bytes are skipped.
	 * E.g. [65, 226, 130] gives 1, and an empty array gives 0.
	 */
	public static int endLastInBinary(byte[] bytes) {
		int n = bytes.length;
		int i = n - 1;
		while (i >= 0) {
			byte b = bytes[i];
			if ((b & 128) == 128) {
				if ((b & 192) == 192) {
					if ((b & 224) == 224) {
						if ((b & 240) == 240) {
							if (i + 3 < n) return i + 4;
						} else {
							if (i + 2 < n) return i + 3;
						}
					} else {
						if (i + 1 < n) return i + 2;
					}
				}
			} else {
				return i + 1;
			}
			i = i - 1;
		}
		return 0;
	}

	public static int endLastInBuffer(ByteBuffer bytes) {
		int n = bytes.getLength();
		int i = n - 1;
		while (i >= 0) {
			byte b = bytes.get(i);
			if ((b & 128) == 128) {
				if ((b & 192) == 192) {
					if ((b & 224) == 224) {
						if ((b & 240) == 240) {
							if (i + 3 < n) return i + 4;
						} else {
							if (i + 2 < n) return i + 3;
						}
					} else {
						if (i + 1 < n) return i + 2;
					}
				}
			} else {
				return i + 1;
			}
			i = i - 1;
		}
		return 0;
	}

	public static byte[] toBinary(String text) {
		try {
			return text.getBytes(ENCODING);
		} catch (Exception error) {
			Ignore.valueOf_any(error);
			throw UTF8Exception.cannotEncode();
		}
	}

	public static String toString(byte[] data) {
		try {
			return new String(data, ENCODING);
		} catch (Exception error) {
			Ignore.valueOf_any(error);
			throw UTF8Exception.cannotDecode();
		}
	}

	public static String truncate(String text, int size) {
		return truncate(text, size, 0);
	}

	public static String truncate(String text, int size, int dots) {
		int n = text.length();
		// Each char takes at most 4 UTF-8 bytes, so text this short is returned without being
		// encoded.
		if (n * 4 <= size) {
			return text;
		}
		byte[] data = toBinary(text);
		int dataLength = data.length;
		if (dataLength <= size) {
			return text;
		}
		ByteBuffer buffer = new ByteBuffer(size);
		buffer.append(BinaryFunction.slice(data, 0, size));
		buffer.setLength(endLastInBuffer(buffer));
		{
			// Dropping one byte breaks the last sequence, and rerunning endLastInBuffer removes
			// the rest of it, repeating until the dots fit. E.g. "abcdefg" with size 5 and dots 3
			// gives "ab...".
			while (buffer.getLength() + dots > size) {
				buffer.setLength(buffer.getLength() - 1);
				buffer.setLength(endLastInBuffer(buffer));
			}
		}
		{
			for (int i = 0; i < dots; i++) {
				buffer.add((byte) 46);
			}
		}
		return toString(buffer.toBinary());
	}
}
