/*
 * Builds a new ParameterList holding, in their original order, the parameters for which the
 * predicate returns true; the input list is only read.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.Function1;
import com.sap.xscript.data.Parameter;
import com.sap.xscript.data.ParameterList;

abstract class List_filter_ParameterList {
	public static ParameterList call(ParameterList value, Function1<Parameter, Boolean> fun) {
		// Starts at default capacity, and with no match it stays empty but is still a fresh
		// instance, never the input.
		ParameterList result = new ParameterList();
		ParameterList item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			Parameter item = item_list.get(item_index);
			if (fun.call(item).booleanValue()) {
				result.add(item);
			}
		}
		return result;
	}
}
