/*
 * Returns the object's keys after sorting them in place with StringList.sort.
 */
package com.sap.xscript.json;

import com.sap.xscript.data.StringList;

abstract class Map_sortedKeys_JsonObject {
	public static StringList call(JsonObject value) {
		StringList keys = value.keys();
		keys.sort();
		return keys;
	}
}
