package com.sap.xscript.compiler;

import com.sap.xscript.core.NullableLong;

/**
 * LongDefault provides helper functions for dealing with undefined values.
 */
abstract class LongDefault {
	/** Returns the given value or a default if value is undefined. */
	public static long ifNull(Long value, long defaultValue) {
		// Only null falls back to the default. Any non-null value, zero included, is returned as
		// it is.
		return (value == null ? defaultValue : NullableLong.getValue(value));
	}
	
	/** Returns the given value or zero if value is undefined. */
	public static long zeroIfNull(Long value) {
		return ifNull(value, 0);
	}
}
