/*
 * A non-null argument comes back unchanged, and only null is replaced by the shared none instance.
 */
package com.sap.xscript.data;

abstract class Default_none_SyncOptions
{
	/**
	 * Replaces null with the one shared SyncOptions.none instance, so callers can skip a null
	 * check.
	 */
	public static SyncOptions ifNull(SyncOptions value)
	{
		if (value == null)
			return SyncOptions.none;

		return value;
	}
}
