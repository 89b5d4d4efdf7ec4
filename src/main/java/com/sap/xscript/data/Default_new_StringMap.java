/*
 * Every null call builds a fresh StringMap, so two callers never share the default.
 */
package com.sap.xscript.data;

abstract class Default_new_StringMap
{
	/**
	 * Replaces null with a new empty StringMap, so callers can skip a null
	 * check.
	 */
	public static StringMap ifNull(StringMap value)
	{
		if (value == null)
			return new StringMap();

		return value;
	}
}
