/*
 * Each null call makes a separate new list, so the default is never shared between callers.
 */
package com.sap.xscript.data;

abstract class Default_new_SelectItemList
{
	/**
	 * Replaces null with a new empty SelectItemList, so callers can skip a null
	 * check.
	 */
	public static SelectItemList ifNull(SelectItemList value)
	{
		if (value == null)
			return new SelectItemList();

		return value;
	}
}
