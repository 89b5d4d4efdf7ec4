package com.sap.xscript.compiler;

abstract class StringEquality
{
	/**
	 * Shared instance for case-insensitive equality.
	 */
	public static final Equality ignoreCase = new StringEqualityIgnoreCase();

}
