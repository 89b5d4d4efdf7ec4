/*
 * Returns a new StringMap, presized to the input's size, holding the same key/value pairs read
 * through entries() and written with set.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.data.StringMap;

abstract class Map_copy_StringMap {
	public static StringMap call(StringMap value) {
		StringMap result = new StringMap(value.size());
		StringMap.EntryList key_item_list = value.entries();
		int key_item_count = key_item_list.length();
		for (int key_item_index = 0; key_item_index < key_item_count; ++key_item_index) {
			StringMap.Entry key_item = key_item_list.get(key_item_index);
			String key = key_item.getKey();
			String item = key_item.getValue();
			result.set(key, item);
		}
		return result;
	}
}
