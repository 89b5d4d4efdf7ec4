/*
 * Narrows an untyped value to JsonElement with one instanceof test; on a mismatch it throws what
 * CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_json_JsonElement
{
	/**
	 * null passes through as null; any other value that is not a JsonElement throws.
	 */
	public static com.sap.xscript.json.JsonElement cast(Object value)
	{
		if (value == null)
			return null;
		if (value instanceof com.sap.xscript.json.JsonElement)
			return (com.sap.xscript.json.JsonElement)value;

		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonElement");
	}
}
