/*
 * Tests code points against identifier rules, taking int code points so that supplementary
 * characters are classified by their own category. isValidCharacter decides by a single switch on
 * the general category. isValidLeadingCharacter admits only the underscore, letters and letter
 * numbers, so a digit, mark or connector may follow but never start a name.
 */
package com.sap.xscript.core;

/**
 * Chars of identifiers as CSDL defines them: a letter (L, Nl) or '_' first, then letters, digits
 * (Nd), marks (Mn, Mc), connectors (Pc) and format chars (Cf).
 */
public abstract class UnicodeIdentifier
{
	public static boolean isValidCharacter(int codePoint)
	{
		switch (Character.getType(codePoint))
		{
			case Character.UPPERCASE_LETTER:
			case Character.LOWERCASE_LETTER:
			case Character.TITLECASE_LETTER:
			case Character.MODIFIER_LETTER:
			case Character.OTHER_LETTER:
			case Character.LETTER_NUMBER:
			case Character.DECIMAL_DIGIT_NUMBER:
			case Character.NON_SPACING_MARK:
			case Character.COMBINING_SPACING_MARK:
			case Character.CONNECTOR_PUNCTUATION:
			case Character.FORMAT:
				return true;
			default:
				return false;
		}
	}

	public static boolean isValidLeadingCharacter(int codePoint)
	{
		return codePoint == '_' || Character.isLetter(codePoint) || Character.getType(codePoint) == Character.LETTER_NUMBER;
	}
}
