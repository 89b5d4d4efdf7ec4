/*
 * Counts the properties in a PropertyList for which the predicate returns true, calling it once
 * per item in index order.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.Function1;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.PropertyList;

abstract class List_count_PropertyList {
	public static int call(PropertyList value, Function1<Property, Boolean> fun) {
		int result = 0;
		PropertyList item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			Property item = item_list.get(item_index);
			// For three properties the predicate answers true, false and true, so the count ends
			// at 2. A null Boolean would throw on booleanValue.
			if (fun.call(item).booleanValue()) {
				++result;
			}
		}
		return result;
	}
}
