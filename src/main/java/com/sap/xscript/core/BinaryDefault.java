/*
 * Helpers that swap null and empty byte arrays for each other or for a default value.
 */
package com.sap.xscript.core;

public abstract class BinaryDefault {
	public static byte[] emptyIfNull(byte[] value) {
		return ifNull(value, new byte[0]);
	}

	public static byte[] ifEmpty(byte[] given, byte[] defaultValue) {
		// A null array counts as empty here, so a null given value also returns defaultValue.
		byte[] value = ifNull(given, new byte[0]);
		return value.length == 0 ? defaultValue : value;
	}

	public static byte[] ifNull(byte[] value, byte[] defaultValue) {
		if (value == null) {
			return defaultValue;
		} else {
			return value;
		}
	}

	/**
	 * Gives null for both null and zero-length input, and returns any non-empty array unchanged.
	 */
	public static byte[] nullIfEmpty(byte[] value) {
		if (value == null) {
			return null;
		} else {
			return value.length == 0 ? null : value;
		}
	}
}
