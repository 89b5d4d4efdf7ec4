/*
 * The argument comes back unchanged unless it is null, which maps to the shared empty list.
 */
package com.sap.xscript.data;

abstract class Default_empty_SortItemList
{
	/**
	 * Replaces null with the one shared SortItemList.empty instance, so callers can skip a null
	 * check.
	 */
	public static SortItemList ifNull(SortItemList value)
	{
		if (value == null)
			return SortItemList.empty;

		return value;
	}
}
