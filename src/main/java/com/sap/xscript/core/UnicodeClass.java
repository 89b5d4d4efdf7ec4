/*
 * Classifies single UTF-16 chars by Unicode general category using Character.getType. The
 * exception is isL, which uses Character.isLetter and so covers all five letter categories at
 * once. Because each method takes a char, a supplementary character can only be tested through its
 * surrogate halves, which fall in none of these categories.
 */
package com.sap.xscript.core;

/**
 * Tests for Unicode general categories, by their short names (L = any letter, Nd = decimal digit).
 */
public abstract class UnicodeClass
{
	/**
	 * Format (Cf).
	 */
	public static boolean isCf(char c)
	{
		return Character.getType(c) == Character.FORMAT;
	}

	/**
	 * Letter (Lu, Ll, Lt, Lm, Lo).
	 */
	public static boolean isL(char c)
	{
		return Character.isLetter(c);
	}

	/**
	 * Spacing mark (Mc).
	 */
	public static boolean isMc(char c)
	{
		return Character.getType(c) == Character.COMBINING_SPACING_MARK;
	}

	/**
	 * Non-spacing mark (Mn).
	 */
	public static boolean isMn(char c)
	{
		return Character.getType(c) == Character.NON_SPACING_MARK;
	}

	/**
	 * Decimal digit (Nd).
	 */
	public static boolean isNd(char c)
	{
		return Character.getType(c) == Character.DECIMAL_DIGIT_NUMBER;
	}

	/**
	 * Letter number (Nl).
	 */
	public static boolean isNl(char c)
	{
		return Character.getType(c) == Character.LETTER_NUMBER;
	}

	/**
	 * Connector punctuation (Pc).
	 */
	public static boolean isPc(char c)
	{
		return Character.getType(c) == Character.CONNECTOR_PUNCTUATION;
	}
}
