/*
 * A non-null list passes through as is, and null is swapped for the single shared empty instance.
 */
package com.sap.xscript.data;

abstract class Default_empty_StringList
{
	/**
	 * Replaces null with the one shared StringList.empty instance, so callers can skip a null
	 * check.
	 */
	public static StringList ifNull(StringList value)
	{
		if (value == null)
			return StringList.empty;

		return value;
	}
}
