/*
 * Narrows an untyped value to JsonArray with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_json_JsonArray
{
	/**
	 * null is not an instance of JsonArray, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.json.JsonArray cast(Object value)
	{
		if (value instanceof com.sap.xscript.json.JsonArray)
			return (com.sap.xscript.json.JsonArray)value;

		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonArray");
	}
}
