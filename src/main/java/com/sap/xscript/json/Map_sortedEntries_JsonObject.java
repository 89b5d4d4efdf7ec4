/*
 * Returns the object's entries sorted by key. The key comparer is taken from StringList.empty and
 * wrapped in a comparer that create builds and configures.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.data.StringList;

abstract class Map_sortedEntries_JsonObject {
	public static JsonObject.EntryList call(JsonObject value) {
		JsonObject.EntryList entries = value.entries();
		entries.sortWith(create(StringList.empty.getComparer()));
		return entries;
	}

	private static Map_sortedEntries_JsonObject_CompareKeys create(Comparer comparer) {
		Map_sortedEntries_JsonObject_CompareKeys result = new Map_sortedEntries_JsonObject_CompareKeys();
		result.setComparer(comparer);
		return result;
	}
}
