/*
 * Maps each Property to a String with the given function and collects the results, one per input
 * and in the same order, into a new StringList.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.Function1;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.PropertyList;
import com.sap.xscript.data.StringList;

abstract class List_map_PropertyList_StringList {
	public static StringList call(PropertyList value, Function1<Property, String> fun) {
		// The capacity is the input length because the output gets exactly one entry per input.
		StringList result = new StringList(value.length());
		PropertyList item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			Property item = item_list.get(item_index);
			result.add(fun.call(item));
		}
		return result;
	}
}
