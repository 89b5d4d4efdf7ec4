/*
 * Casts an object to JsonElement, passing null through as null and throwing a CastException for
 * any other type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

/* package */abstract class Any_asNullable_xscript_json_JsonElement {

	public static JsonElement cast(Object value) {
		if (value == null)
			return null;
		if (value instanceof JsonElement)
			return (JsonElement) value;
		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonElement");
	}

}
