/*
 * Replaces a null HttpHeaders with the shared HttpHeaders.empty instance and returns any other
 * value unchanged.
 */
package com.sap.xscript.http;

abstract class Default_empty_HttpHeaders
{
	public static HttpHeaders ifNull(HttpHeaders value)
	{
		if (value == null)
			return HttpHeaders.empty;

		return value;
	}
}
