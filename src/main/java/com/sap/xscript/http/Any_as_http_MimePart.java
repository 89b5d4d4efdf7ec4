/*
 * Casts an object to MimePart, throwing CastException otherwise; null fails the instanceof test
 * and also throws.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.CastException;

abstract class Any_as_http_MimePart
{
	public static MimePart cast(Object value)
	{
		if (value instanceof com.sap.xscript.http.MimePart)
			return (com.sap.xscript.http.MimePart)value;

		throw CastException.cannotCast(value, "com.sap.xscript.http.MimePart");
	}
}
