/*
 * A non-null list is returned as is, and null becomes the same shared empty instance on every
 * call.
 */
package com.sap.xscript.data;

abstract class Default_empty_SelectItemList
{
	/**
	 * Replaces null with the one shared SelectItemList.empty instance, so callers can skip a null
	 * check.
	 */
	public static SelectItemList ifNull(SelectItemList value)
	{
		if (value == null)
			return SelectItemList.empty;

		return value;
	}
}
