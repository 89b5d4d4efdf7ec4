/*
 * Casts an object to JsonObject, passing null through as null and throwing a CastException for any
 * other type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

/* package */abstract class Any_asNullable_xscript_json_JsonObject {

	public static JsonObject cast(Object value) {
		if (value == null)
			return null;
		if (value instanceof JsonObject)
			return (JsonObject) value;
		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonObject");
	}

}
