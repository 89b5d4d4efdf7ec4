/*
 * Maps each element of a JsonArray to a string with fun, reading elements by index. The strings
 * are appended to a new StringList, so output position i matches array index i.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.json.JsonArray;
import com.sap.xscript.json.JsonElement;

abstract class List_map_JsonArray_StringList {
	/**
	 * One string per array item, in order. The result is presized to value.length().
	 */
	public static StringList call(JsonArray value, Function1<JsonElement, String> fun) {
		StringList result = new StringList(value.length());
		JsonArray item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			JsonElement item = item_list.get(item_index);
			result.add(fun.call(item));
		}
		return result;
	}
}
