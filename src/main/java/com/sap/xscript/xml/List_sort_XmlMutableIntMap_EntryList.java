/*
 * Adapts a typed comparison function to the untyped Comparer that EntryList.sortWith takes,
 * casting each compared object back to an Entry before calling fun.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function2;

abstract class List_sort_XmlMutableIntMap_EntryList {
	/**
	 * Sorts the list in place by fun (negative, zero or positive as for a Comparer) and returns
	 * the same list.
	 */
	public static XmlMutableIntMap.EntryList call(XmlMutableIntMap.EntryList value, final Function2<XmlMutableIntMap.Entry, XmlMutableIntMap.Entry, Integer> fun) {
		value.sortWith(new Comparer() {
			@Override
			public int compare(Object a, Object b) {
				// Each item is cast back to Entry, so a list holding anything else throws
				// CastException partway through the sort.
				return fun.call(Any_as_xml_XmlMutableIntMap_Entry.cast(a), Any_as_xml_XmlMutableIntMap_Entry.cast(b)).intValue();
			}
		});
		return value;
	}
}
