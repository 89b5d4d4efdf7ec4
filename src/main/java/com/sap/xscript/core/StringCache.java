/*
 * Fills CHAR_VALUES once, when the class loads; it may be indexed only with chars below 256.
 */
package com.sap.xscript.core;

/**
 * Shared one-char strings, so CharBuffer need not allocate them.
 */
public abstract class StringCache
{
	/**
	 * CHAR_VALUES[c] is the string of char c, for c in 0 .. 255.
	 */
	public static final String[] CHAR_VALUES = new String[256];

	static
	{
		for (int c = 0; c < 256; c++)
		{
			CHAR_VALUES[c] = String.valueOf((char) c);
		}
	}
}
