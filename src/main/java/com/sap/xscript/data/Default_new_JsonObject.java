/*
 * Unlike the shared empty default, each null call here yields a separate new JsonObject.
 */
package com.sap.xscript.data;

import com.sap.xscript.json.JsonObject;

abstract class Default_new_JsonObject
{
	/**
	 * Replaces null with a new empty JsonObject, so callers can skip a null
	 * check.
	 */
	public static JsonObject ifNull(JsonObject value)
	{
		if (value == null)
			return new JsonObject();

		return value;
	}
}
