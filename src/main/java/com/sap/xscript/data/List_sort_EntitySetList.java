/*
 * Adapts a typed two-argument function into an untyped Comparer for EntitySetList.sortWith. Each
 * compared Object is cast back to EntitySet before fun runs, and fun is final so the anonymous
 * class can capture it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function2;

abstract class List_sort_EntitySetList {
	/**
	 * Sorts the list in place by fun (negative, zero or positive as for a Comparer) and returns
	 * the same list.
	 */
	public static EntitySetList call(EntitySetList value, final Function2<EntitySet, EntitySet, Integer> fun) {
		value.sortWith(new Comparer() {
			@Override
			public int compare(Object a, Object b) {
				return fun.call(Any_as_data_EntitySet.cast(a), Any_as_data_EntitySet.cast(b)).intValue();
			}
		});
		return value;
	}
}
