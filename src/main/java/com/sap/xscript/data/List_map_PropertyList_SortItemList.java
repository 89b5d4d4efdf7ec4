/*
 * Maps each property of a PropertyList to a SortItem with fun, reading properties by index, and
 * appends the items to a new SortItemList in the same order.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

abstract class List_map_PropertyList_SortItemList {
	/**
	 * One sort item per property, in order. The result is presized to value.length().
	 */
	public static SortItemList call(PropertyList value, Function1<Property, SortItem> fun) {
		SortItemList result = new SortItemList(value.length());
		PropertyList item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			Property item = item_list.get(item_index);
			result.add(fun.call(item));
		}
		return result;
	}
}
