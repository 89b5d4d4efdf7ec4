/*
 * Converts between byte arrays and hexadecimal text, and renders hex dumps. parse turns each pair
 * of hex digits into a byte using getCharAsInt and returns null on bad input, which convert turns
 * into a FormatException. format does the reverse with getIntAsChar. dump builds on format: it
 * reads two hex characters per byte and lays them out sixteen to a row, with an offset and an
 * ASCII column.
 */
package com.sap.xscript.compiler;

/* package */ abstract class Base16Binary {

	public static byte[] convert(String text) {
		byte[] data = parse(text);
		if (data != null) {
			return data;
		}
		throw FormatException.badFormat("base16Binary", text);
	}

	public static String dump(byte[] data) {
		return dump(data, null);
	}

	public static String dump(byte[] data, Integer truncate) {
		// A null truncate means no limit. Otherwise only the first truncate bytes are formatted,
		// e.g. 40 bytes with truncate 32 show two rows.
		int limit = IntDefault.ifNull(truncate, Integer.MAX_VALUE);
		int saveLength = data.length;
		boolean mustTruncate = saveLength > limit;
		byte[] shown = mustTruncate ? BinaryFunction.slice(data, 0, limit) : data;
		String hex = Base16Binary.format(shown);
		CharBuffer buffer = new CharBuffer();
		CharBuffer ascii = new CharBuffer();
		int hexLength = hex.length();
		for (int i = 0; i < hexLength; i += 2) {
			char high = hex.charAt(i);
			char low = hex.charAt(i + 1);
			int index = i / 2;
			if (index == limit) {
				break;
			}
			int column = index % 16;
			if (column == 0) {
				// Each row starts with the byte offset in hex, left-padded with spaces to 8
				// characters, e.g. index 32 gives "      20: ".
				String offset = StringFunction.padLeft(IntFunction.toString(index, 16), 8, " ");
				buffer.append(offset);
				buffer.append(": ");
			}
			buffer.add(high);
			buffer.add(low);
			byte value = shown[index];
			// Bytes are signed, so only 32..126 show as themselves; control bytes and anything at
			// or above 127 (negative here) print as a dot.
			char printable = value >= 32 && value < 127 ? (char)(value & 0xFF) : '.';
			ascii.add(printable);
			boolean atEnd = i + 2 >= hexLength;
			if (column == 15 || atEnd) {
				buffer.append("  ");
				if (atEnd) {
					// Pads a short last row with three spaces per missing byte, plus one for the
					// wider gap after column 7, so its ASCII column lines up with full rows.
					while (column < 15) {
						buffer.append("   ");
						if (column == 7) {
							buffer.add(' ');
						}
						column++;
					}
				}
				buffer.append(ascii.toString());
				buffer.add('\n');
				if (mustTruncate) {
					buffer.append("          (truncated " + saveLength + " bytes to length " + shown.length + ")\n");
				}
				ascii.clear();
			} else {
				// The extra space after the eighth byte splits each row into two groups of eight.
				if (column == 7) {
					buffer.append("  ");
				} else {
					buffer.add(' ');
				}
			}
		}
		return buffer.toString();
	}

	public static String format(byte[] data) {
		int length = data.length;
		CharBuffer buffer = new CharBuffer(length * 2);
		for (int i = 0; i < length; i++) {
			int unsigned = ByteFunction.toUnsigned(data[i]);
			// Splits the value into a high and a low digit, e.g. 60 gives '3' then 'C'.
			char low = getIntAsChar(unsigned % 16);
			char high = getIntAsChar(unsigned / 16);
			buffer.add(high);
			buffer.add(low);
		}
		return buffer.toString();
	}

	public static int getCharAsInt(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'A' && c <= 'F') {
			// Accepts both cases, e.g. 'c' and 'C' both give 12. Any other character gives -1,
			// which parse treats as bad input.
			return c - 0x41 + 10;
		}
		if (c >= 'a' && c <= 'f') {
			return c - 0x61 + 10;
		}
		return -1;
	}

	public static char getIntAsChar(int i) {
		// Expects 0..15. It only emits uppercase letters, so format output is uppercase.
		if (i < 10) {
			return (char)(0x30 + i);
		} else {
			return (char)(0x41 - 10 + i);
		}
	}

	public static byte[] parse(String text) {
		int length = text.length();
		// An odd length or a non-hex character yields null rather than an exception. For an empty
		// string the loop runs zero times.
		if (length % 2 != 0) {
			return null;
		}
		ByteBuffer buffer = new ByteBuffer(length / 2);
		for (int i = 0; i < length; i += 2) {
			char high = text.charAt(i);
			char low = text.charAt(i + 1);
			int hi = getCharAsInt(high);
			int lo = getCharAsInt(low);
			if (hi == -1 || lo == -1) {
				return null;
			}
			// E.g. "7f" gives 127, and "FF" gives 255, which the byte cast stores as -1.
			int value = 16 * hi + lo;
			buffer.add((byte) value);
		}
		return buffer.toBinary();
	}

}
