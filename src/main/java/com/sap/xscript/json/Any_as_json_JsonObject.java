/*
 * Narrows an untyped value to JsonObject with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_json_JsonObject
{
	/**
	 * null is not an instance of JsonObject, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.json.JsonObject cast(Object value)
	{
		if (value instanceof com.sap.xscript.json.JsonObject)
			return (com.sap.xscript.json.JsonObject)value;

		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonObject");
	}
}
