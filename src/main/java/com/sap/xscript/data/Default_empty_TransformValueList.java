/*
 * Returns the caller's own list, or the shared empty TransformValueList in place of null, never a
 * copy.
 */
package com.sap.xscript.data;

abstract class Default_empty_TransformValueList
{
	/**
	 * Replaces null with the one shared TransformValueList.empty instance, so callers can skip a null
	 * check.
	 */
	public static TransformValueList ifNull(TransformValueList value)
	{
		if (value == null)
			return TransformValueList.empty;

		return value;
	}
}
