/*
 * Static-only checked downcast from Object to the http package's HttpHeaders, kept in the data
 * package as a helper.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_http_HttpHeaders
{
	/**
	 * null passes through as null; any other value that is not a HttpHeaders throws.
	 */
	public static com.sap.xscript.http.HttpHeaders cast(Object value)
	{
		// Needed first because instanceof is false for null.
		if (value == null)
			return null;
		if (value instanceof com.sap.xscript.http.HttpHeaders)
			return (com.sap.xscript.http.HttpHeaders)value;

		// Reached only for a non-null value of another type; the message names the fully qualified
		// target.
		throw CastException.cannotCast(value, "com.sap.xscript.http.HttpHeaders");
	}
}
