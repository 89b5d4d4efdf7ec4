package com.sap.xscript.compiler;

/**
 * This class provides constants for @{long} values.
 */
abstract class LongConstant {
	/**
	 * This is the smallest long, -9223372036854775808.
	 */
	public static final long MIN_VALUE = 0x8000000000000000L;
	
	public static final long MAX_VALUE = 0x7FFFFFFFFFFFFFFFL;
}
