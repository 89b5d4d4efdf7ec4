/*
 * Builds a fresh EntitySetMap from an EntitySetList in one indexed pass. For each set, keyFun runs
 * before valueFun because Java evaluates arguments left to right, and both results go into one
 * result.set call.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

abstract class List_convert_toMap_EntitySetList_EntitySetMap {
	/**
	 * Maps the key that keyFun gives for each entity set to the value that valueFun gives; a later
	 * set with the same key replaces an earlier one.
	 */
	public static EntitySetMap call(EntitySetList value, Function1<EntitySet, String> keyFun, Function1<EntitySet, EntitySet> valueFun) {
		EntitySetMap result = new EntitySetMap();
		EntitySetList item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			EntitySet item = item_list.get(item_index);
			result.set(keyFun.call(item), valueFun.call(item));
		}
		return result;
	}
}
