/*
 * Walks an EntityValueList by index and asks fun about each entity in turn, stopping at the first
 * acceptance, so later entities are never passed to fun.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

abstract class List_anyMatch_EntityValueList {
	/**
	 * True as soon as fun accepts one entity; an empty list gives false.
	 */
	public static boolean call(EntityValueList value, Function1<EntityValue, Boolean> fun) {
		EntityValueList item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			EntityValue item = item_list.get(item_index);
			if (fun.call(item).booleanValue()) {
				return true;
			}
		}
		return false;
	}
}
