/*
 * Walks a PendingRequestList by index, calling fun on every request with no early exit, and adds
 * one to an int counter each time fun returns true.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

abstract class List_count_PendingRequestList {
	/**
	 * Counts the requests for which fun returns true, so an empty list gives 0.
	 */
	public static int call(PendingRequestList value, Function1<PendingRequest, Boolean> fun) {
		int result = 0;
		PendingRequestList item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			PendingRequest item = item_list.get(item_index);
			if (fun.call(item).booleanValue()) {
				++result;
			}
		}
		return result;
	}
}
