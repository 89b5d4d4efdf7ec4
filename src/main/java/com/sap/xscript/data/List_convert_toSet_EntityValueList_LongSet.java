/*
 * Collects the longs that fun gives for each entity of an EntityValueList into a fresh LongSet,
 * visiting entities by index. Each Long is unboxed, so fun must not return null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

abstract class List_convert_toSet_EntityValueList_LongSet {
	/**
	 * The set of the longs that fun gives for the entities; repeated values are kept once.
	 */
	public static LongSet call(EntityValueList value, Function1<EntityValue, Long> fun) {
		LongSet result = new LongSet();
		EntityValueList item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			EntityValue item = item_list.get(item_index);
			result.add(fun.call(item).longValue());
		}
		return result;
	}
}
