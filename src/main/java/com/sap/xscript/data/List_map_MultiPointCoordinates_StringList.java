/*
 * Maps each point of a MultiPointCoordinates to a string with fun, reading points by index. The
 * strings are appended to a new StringList, so output position i matches point i.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

abstract class List_map_MultiPointCoordinates_StringList {
	/**
	 * Produces exactly one string per item, in the same order. The result is presized to the
	 * input length.
	 */
	public static StringList call(MultiPointCoordinates value, Function1<PointCoordinates, String> fun) {
		StringList result = new StringList(value.length());
		MultiPointCoordinates item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			PointCoordinates item = item_list.get(item_index);
			result.add(fun.call(item));
		}
		return result;
	}
}
