/*
 * Static-only checked downcast from Object to the json package's JsonObject, kept in the data
 * package as a helper.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_json_JsonObject
{
	/**
	 * null passes through as null; any other value that is not a JsonObject throws.
	 */
	public static com.sap.xscript.json.JsonObject cast(Object value)
	{
		// Needed first because instanceof is false for null, which would otherwise reach the
		// throw.
		if (value == null)
			return null;
		if (value instanceof com.sap.xscript.json.JsonObject)
			return (com.sap.xscript.json.JsonObject)value;

		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonObject");
	}
}
