/*
 * Removes from the target each value listed by the source set's values(), discarding whether each
 * remove found the value.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;

abstract class Set_removeAll_StringSet {

	public static void call(StringSet target, StringSet source) {
		StringList value_list = source.values();
		int value_count = value_list.length();
		for (int value_index = 0; value_index < value_count; value_index++) {
			String value = value_list.get(value_index);
			Ignore.valueOf_boolean(target.remove(value));
		}

	}

}
// class Set_removeAll_StringSet
