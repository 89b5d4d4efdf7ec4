/*
 * Scans the whole EntityValueList without stopping early, remembering the last accepted entity and
 * counting acceptances. The count decides at the end whether that entity is returned.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

abstract class List_single_EntityValueList {
	/**
	 * Returns the one entity that fun accepts, or null when none or more than one is accepted.
	 */
	public static EntityValue call(EntityValueList value, Function1<EntityValue, Boolean> fun) {
		EntityValue result = null;
		int found = 0;
		EntityValueList item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			EntityValue item = item_list.get(item_index);
			if (fun.call(item).booleanValue()) {
				result = item;
				++found;
			}
		}
		// Example: fun accepts indexes 2 and 5, so found is 2 and the result is null; if fun
		// accepts only index 2, found is 1 and that entity is returned.
		return found == 1 ? result : null;
	}
}
