/*
 * Copies an EntitySetMap into a new map presized to the source count, setting each key/value pair
 * read from the source's entries. The EntitySet objects pass across uncloned here.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntitySetMap;

abstract class Map_copy_EntitySetMap {
	public static EntitySetMap call(EntitySetMap value) {
		EntitySetMap result = new EntitySetMap(value.size());
		EntitySetMap.EntryList key_item_list = value.entries();
		int key_item_count = key_item_list.length();
		for (int key_item_index = 0; key_item_index < key_item_count; ++key_item_index) {
			EntitySetMap.Entry key_item = key_item_list.get(key_item_index);
			String key = key_item.getKey();
			EntitySet item = key_item.getValue();
			result.set(key, item);
		}
		return result;
	}
}
