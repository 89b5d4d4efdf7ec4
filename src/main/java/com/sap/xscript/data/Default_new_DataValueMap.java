/*
 * Each null call yields its own new map, so a caller can fill it without touching another's.
 */
package com.sap.xscript.data;

abstract class Default_new_DataValueMap
{
	/**
	 * Replaces null with a new empty DataValueMap, so callers can skip a null
	 * check.
	 */
	public static DataValueMap ifNull(DataValueMap value)
	{
		if (value == null)
			return new DataValueMap();

		return value;
	}
}
