/*
 * Null becomes the shared none value, and any non-null options pass through as the same reference.
 */
package com.sap.xscript.data;

abstract class Default_none_RequestOptions
{
	/**
	 * Replaces null with RequestOptions.none, so callers can skip a null
	 * check.
	 */
	public static RequestOptions ifNull(RequestOptions value)
	{
		if (value == null)
			return RequestOptions.none;

		return value;
	}
}
