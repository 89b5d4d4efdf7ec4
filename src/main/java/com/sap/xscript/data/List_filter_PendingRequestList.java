/*
 * Walks the PendingRequestList by index, asks fun about each request and appends the accepted ones
 * to a fresh list, so the input list is only read and never modified.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;

abstract class List_filter_PendingRequestList {
	/**
	 * Returns a new list of the accepted requests in source order. fun must not return null.
	 */
	public static PendingRequestList call(PendingRequestList value, Function1<PendingRequest, Boolean> fun) {
		PendingRequestList result = new PendingRequestList();
		PendingRequestList item_list = value;
		int item_count = item_list.length();
		for (int item_index = 0; item_index < item_count; ++item_index) {
			PendingRequest item = item_list.get(item_index);
			if (fun.call(item).booleanValue()) {
				result.add(item);
			}
		}
		return result;
	}
}
