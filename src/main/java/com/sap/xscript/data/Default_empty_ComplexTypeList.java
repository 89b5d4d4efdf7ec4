/*
 * A non-null list comes back as the same reference, and only null is swapped for the shared empty
 * list.
 */
package com.sap.xscript.data;

abstract class Default_empty_ComplexTypeList
{
	/**
	 * Replaces null with the one shared ComplexTypeList.empty instance, so callers can skip a null
	 * check.
	 */
	public static ComplexTypeList ifNull(ComplexTypeList value)
	{
		if (value == null)
			return ComplexTypeList.empty;

		return value;
	}
}
