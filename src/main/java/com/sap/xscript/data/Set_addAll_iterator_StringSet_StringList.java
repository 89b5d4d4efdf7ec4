/*
 * Adds every string of the source list to the target set in list order, one add call per element.
 */
package com.sap.xscript.data;

abstract class Set_addAll_iterator_StringSet_StringList {

	public static void call(StringSet target,
			StringList source) {
		int value_count = source.length();
		for (int value_index = 0; value_index < value_count; value_index++) {
			String value = source.get(value_index);
			target.add(value);
		}

	}

}
// class Set_addAll_iterator_StringSet_StringList
