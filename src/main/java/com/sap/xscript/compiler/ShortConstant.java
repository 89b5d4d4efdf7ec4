/*
 * Bounds of a signed 16-bit short: -32768 through 32767.
 */
package com.sap.xscript.compiler;

abstract class ShortConstant
{
	public static final short MIN_VALUE = -32768;
	public static final short MAX_VALUE = 32767;
}
