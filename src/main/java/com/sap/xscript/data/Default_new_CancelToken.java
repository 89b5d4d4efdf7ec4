/*
 * Each null call builds a fresh token, so two callers never share the default.
 */
package com.sap.xscript.data;

abstract class Default_new_CancelToken
{
	/**
	 * Replaces null with a new empty CancelToken, so callers can skip a null
	 * check.
	 */
	public static CancelToken ifNull(CancelToken value)
	{
		if (value == null)
			return new CancelToken();

		return value;
	}
}
