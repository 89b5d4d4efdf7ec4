/*
 * Applies a String-to-String function to every entry of a StringList and returns the results as a
 * new list of the same length and order.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.Function1;
import com.sap.xscript.data.StringList;

abstract class List_map_StringList_StringList {
	public static StringList call(StringList value, Function1<String, String> fun) {
		StringList result = new StringList(value.length());
		StringList item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			String item = item_list.get(item_index);
			result.add(fun.call(item));
		}
		return result;
	}
}
