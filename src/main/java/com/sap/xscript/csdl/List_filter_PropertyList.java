/*
 * Returns a new PropertyList of the properties the predicate accepts, keeping input order.
 * Filtering [a, b, c] with a test true only for b yields [b].
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.Function1;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.PropertyList;

abstract class List_filter_PropertyList {
	public static PropertyList call(PropertyList value, Function1<Property, Boolean> fun) {
		PropertyList result = new PropertyList();
		PropertyList item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			Property item = item_list.get(item_index);
			if (fun.call(item).booleanValue()) {
				result.add(item);
			}
		}
		return result;
	}
}
