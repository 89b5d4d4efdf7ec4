/*
 * Walks the EntityValueList by index, asks fun about each entity and appends the accepted ones to
 * a fresh list, so the input list is only read and never modified.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

abstract class List_filter_EntityValueList {
	/**
	 * Returns a new list of the accepted entities in source order. fun must not return null.
	 */
	public static EntityValueList call(EntityValueList value, Function1<EntityValue, Boolean> fun) {
		EntityValueList result = new EntityValueList();
		EntityValueList item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			EntityValue item = item_list.get(item_index);
			if (fun.call(item).booleanValue()) {
				result.add(item);
			}
		}
		return result;
	}
}
