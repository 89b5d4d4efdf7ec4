/*
 * Maps each entity of an EntityValueList to a long through fun and unboxes each result with
 * longValue, so a null from fun throws NullPointerException rather than being stored.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

abstract class List_convert_EntityValueList_LongList {
	/**
	 * One long per entity, in order. The result is presized to value.length().
	 */
	public static LongList call(EntityValueList value, Function1<EntityValue, Long> fun) {
		LongList result = new LongList(value.length());
		EntityValueList item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			EntityValue item = item_list.get(item_index);
			result.add(fun.call(item).longValue());
		}
		return result;
	}
}
