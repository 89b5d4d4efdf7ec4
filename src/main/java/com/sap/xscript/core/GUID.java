/*
 * Holds a 128-bit identifier as 16 bytes private to the instance. fromBinary and toBinary copy the
 * array, so a caller cannot change a GUID after it is created. Text is read in the 32- or 36-char
 * hex form and always written in lower case.
 */
package com.sap.xscript.core;

import java.security.SecureRandom;

/**
 * A 128-bit globally unique identifier, held as its 16 bytes.
 */
public class GUID
{
	private static final SecureRandom RANDOM = new SecureRandom();

	private final byte[] bytes;

	private GUID(byte[] bytes)
	{
		this.bytes = bytes;
	}

	/**
	 * Null unless data has exactly 16 bytes.
	 */
	public static GUID fromBinary(byte[] data)
	{
		if (data == null || data.length != 16)
			return null;
		// The clone keeps later changes to the caller's array out of this GUID.
		return new GUID(data.clone());
	}

	/**
	 * Parses the 36-char form "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx" or the 32-char form without
	 * dashes, hex digits in either case; null for any other text.
	 */
	public static GUID fromString(String text)
	{
		String hex;
		if (text.length() == 36)
		{
			if (text.charAt(8) != '-' || text.charAt(13) != '-' || text.charAt(18) != '-' || text.charAt(23) != '-')
				return null;
			// Any dash outside the four checked places shortens the text below 32 chars, so
			// fromString returns null.
			hex = StringFunction.replaceAll(text, "-", "");
		}
		else
		{
			hex = text;
		}
		if (hex.length() != 32)
			return null;
		byte[] data = new byte[16];
		for (int i = 0; i < 16; i++)
		{
			char h = hex.charAt(2 * i);
			char l = hex.charAt(2 * i + 1);
			if (!CharFunction.isHexDigit(h) || !CharFunction.isHexDigit(l))
				return null;
			// Each pair of hex digits makes one byte, high digit first: "7f" gives 0x7F and "ff"
			// gives (byte) -1.
			data[i] = (byte) ((Character.digit(h, 16) << 4) | Character.digit(l, 16));
		}
		return new GUID(data);
	}

	/**
	 * A random (version 4, IETF variant) GUID.
	 */
	public static GUID newRandom()
	{
		byte[] data = new byte[16];
		RANDOM.nextBytes(data);
		// This keeps the low nibble and sets the high nibble to 4, the version.
		data[6] = (byte) ((data[6] & 0x0F) | 0x40);
		// This keeps the low six bits and sets the top two to binary 10, the variant.
		data[8] = (byte) ((data[8] & 0x3F) | 0x80);
		return new GUID(data);
	}

	/**
	 * A copy of the 16 bytes.
	 */
	public byte[] toBinary()
	{
		return bytes.clone();
	}

	/**
	 * 32 lower-case hex digits.
	 */
	public String toString32()
	{
		return StringFunction.toLowerCase(Base16Binary.format(bytes));
	}

	/**
	 * Lower-case "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx".
	 */
	public String toString36()
	{
		String s = toString32();
		// Cuts the 32 digits into groups of 8, 4, 4, 4 and 12.
		return CharBuffer.join9(s.substring(0, 8), "-", s.substring(8, 12), "-", s.substring(12, 16), "-", s.substring(16, 20), "-", s.substring(20));
	}
}
