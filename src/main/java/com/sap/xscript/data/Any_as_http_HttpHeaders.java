/*
 * Checked downcast from Object to the HttpHeaders type in the http package, used from the data
 * package; a match is returned unchanged, otherwise CastException names the class.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_http_HttpHeaders
{
	/**
	 * null is not an instance of HttpHeaders, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.http.HttpHeaders cast(Object value)
	{
		if (value instanceof com.sap.xscript.http.HttpHeaders)
			return (com.sap.xscript.http.HttpHeaders)value;

		throw CastException.cannotCast(value, "com.sap.xscript.http.HttpHeaders");
	}
}
