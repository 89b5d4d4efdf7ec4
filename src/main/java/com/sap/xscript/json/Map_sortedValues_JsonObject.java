/*
 * Returns the object's values after sorting them in place with JsonArray.sort.
 */
package com.sap.xscript.json;

abstract class Map_sortedValues_JsonObject {
	public static JsonArray call(JsonObject value) {
		JsonArray values = value.values();
		values.sort();
		return values;
	}
}
