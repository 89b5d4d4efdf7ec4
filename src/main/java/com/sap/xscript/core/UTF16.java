/*
 * Tests and combines UTF-16 surrogate chars, where 55296 to 56319 is the high range and 56320 to
 * 57343 the low range.
 */
package com.sap.xscript.core;

public abstract class UTF16 {
	public static int combineHighLow(char high, char low) {
		int highCode = high;
		int lowCode = low;
		// E.g. high 55357 and low 56832 give 65536 + 1024*61 + 512 = 128512.
		return 65536 + 1024 * (highCode - 55296) + (lowCode - 56320);
	}

	public static boolean isHighSurrogate(char value) {
		int code = value;
		return code >= 55296 && code <= 56319;
	}

	public static boolean isLowSurrogate(char value) {
		int code = value;
		return code >= 56320 && code <= 57343;
	}

	public static boolean isSurrogate(char value) {
		return isHighSurrogate(value) || isLowSurrogate(value);
	}
}
