/*
 * Static character tests and conversions. The digit, hex and URI tests check fixed ASCII ranges.
 * The letter, case and whitespace ones defer to java.lang.Character, so they follow Unicode for
 * one UTF-16 char.
 */
package com.sap.xscript.core;

public abstract class CharFunction
{
	/**
	 * Only the ASCII digits '0' to '9'.
	 */
	public static boolean isDigit(char c)
	{
		// Unlike Character.isDigit, this gives false for the digits of other scripts.
		return c >= '0' && c <= '9';
	}

	/**
	 * '0' to '9', 'a' to 'f' and 'A' to 'F'.
	 */
	public static boolean isHexDigit(char c)
	{
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	/**
	 * Any Unicode letter (categories Lu, Ll, Lt, Lm, Lo).
	 */
	public static boolean isLetter(char c)
	{
		// A surrogate half is not a letter, so a letter outside the Basic Multilingual Plane is
		// never recognised here.
		return Character.isLetter(c);
	}

	public static boolean isLowerCase(char c)
	{
		return Character.isLowerCase(c);
	}

	/**
	 * The unreserved chars of RFC 3986: letters and digits of ASCII, '-', '.', '_' and '~'.
	 */
	public static boolean isUnreservedInURI(char c)
	{
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
			|| c == '-' || c == '.' || c == '_' || c == '~';
	}

	public static boolean isUpperCase(char c)
	{
		return Character.isUpperCase(c);
	}

	public static boolean isWhitespace(char c)
	{
		return Character.isWhitespace(c);
	}

	public static char toLowerCase(char c)
	{
		// Character.toLowerCase uses Unicode case data rather than the default locale, so the
		// result is the same on every platform.
		return Character.toLowerCase(c);
	}

	public static String toString(char c)
	{
		return String.valueOf(c);
	}

	public static char toUpperCase(char c)
	{
		return Character.toUpperCase(c);
	}

	/**
	 * The "U+XXXX" notation, e.g. 'A' gives "U+0041".
	 */
	public static String unicodePlus(char c)
	{
		return IntFunction.unicodePlus(c);
	}
}
