/*
 * Counts the SortItems of a list that the predicate accepts, visiting indexes from 0 up to the
 * length read once before the loop.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.Function1;
import com.sap.xscript.data.SortItem;
import com.sap.xscript.data.SortItemList;

abstract class List_count_SortItemList {
	public static int call(SortItemList value, Function1<SortItem, Boolean> fun) {
		int result = 0;
		SortItemList item_list = value;
		// An empty list yields 0 without the predicate ever being called.
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			SortItem item = item_list.get(item_index);
			if (fun.call(item).booleanValue()) {
				++result;
			}
		}
		return result;
	}
}
