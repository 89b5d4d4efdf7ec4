/*
 * Returns the caller's own list untouched, or ComplexTypeList's counterpart, EntityTypeList.empty,
 * when given null.
 */
package com.sap.xscript.data;

abstract class Default_empty_EntityTypeList
{
	/**
	 * Replaces null with the one shared EntityTypeList.empty instance, so callers can skip a null
	 * check.
	 */
	public static EntityTypeList ifNull(EntityTypeList value)
	{
		if (value == null)
			return EntityTypeList.empty;

		return value;
	}
}
