/*
 * Every null call builds a fresh DataQuery, so two callers never share the default.
 */
package com.sap.xscript.data;

abstract class Default_new_DataQuery
{
	/**
	 * Replaces null with a new empty DataQuery, so callers can skip a null
	 * check.
	 */
	public static DataQuery ifNull(DataQuery value)
	{
		if (value == null)
			return new DataQuery();

		return value;
	}
}
