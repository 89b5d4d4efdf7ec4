/*
 * A non-null list is returned as the same reference, and null alone maps to the shared empty
 * instance.
 */
package com.sap.xscript.data;

abstract class Default_empty_ExpandItemList
{
	/**
	 * Replaces null with the one shared ExpandItemList.empty instance, so callers can skip a null
	 * check.
	 */
	public static ExpandItemList ifNull(ExpandItemList value)
	{
		if (value == null)
			return ExpandItemList.empty;

		return value;
	}
}
