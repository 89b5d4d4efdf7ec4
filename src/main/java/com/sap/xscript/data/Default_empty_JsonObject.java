/*
 * Returns the argument itself when it is non-null, or the shared empty JsonObject in place of
 * null.
 */
package com.sap.xscript.data;

import com.sap.xscript.json.JsonObject;

abstract class Default_empty_JsonObject
{
	/**
	 * Replaces null with the one shared JsonObject.empty instance, so callers can skip a null
	 * check.
	 */
	public static JsonObject ifNull(JsonObject value)
	{
		if (value == null)
			return JsonObject.empty;

		return value;
	}
}
