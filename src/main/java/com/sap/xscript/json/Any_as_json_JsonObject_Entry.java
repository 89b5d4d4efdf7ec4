/*
 * Narrows an untyped value to the nested JsonObject.Entry type with one instanceof test, throwing
 * what CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_json_JsonObject_Entry
{
	/**
	 * null is not an instance of Entry, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.json.JsonObject.Entry cast(Object value)
	{
		if (value instanceof com.sap.xscript.json.JsonObject.Entry)
			return (com.sap.xscript.json.JsonObject.Entry)value;

		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonObject.Entry");
	}
}
