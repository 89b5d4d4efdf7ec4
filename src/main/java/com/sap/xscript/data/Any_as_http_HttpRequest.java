/*
 * Narrows an untyped value to the http package's HttpRequest; the same reference comes back on a
 * match, and any mismatch throws CastException with the qualified name.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_http_HttpRequest
{
	/**
	 * null is not an instance of HttpRequest, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.http.HttpRequest cast(Object value)
	{
		if (value instanceof com.sap.xscript.http.HttpRequest)
			return (com.sap.xscript.http.HttpRequest)value;

		throw CastException.cannotCast(value, "com.sap.xscript.http.HttpRequest");
	}
}
