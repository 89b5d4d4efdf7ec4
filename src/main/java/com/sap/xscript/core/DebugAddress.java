/*
 * Builds a short tag that tells objects apart in debug output. It uses the identity hash rather
 * than any overridden hashCode, and null gives "@0".
 */
package com.sap.xscript.core;

public abstract class DebugAddress
{
	/**
	 * "@" and the identity hash of value in hex, as Object.toString shows it, e.g. "@1b6d3586".
	 */
	public static String at(Object value)
	{
		return CharBuffer.join2("@", Integer.toHexString(System.identityHashCode(value)));
	}
}
