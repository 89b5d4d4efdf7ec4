/*
 * Returns the map's entry list sorted in place by a Map_sortedEntries_AnyMap_CompareKeys instance
 * that wraps the string comparer of StringList.empty; create builds that wrapper.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;

abstract class Map_sortedEntries_AnyMap {

    public static AnyMap.EntryList call(AnyMap value) {
        AnyMap.EntryList entries = value.entries();
        entries.sortWith(create(StringList.empty.getComparer()));
        return entries;
    }

    private static Map_sortedEntries_AnyMap_CompareKeys create(Comparer comparer) {
        Map_sortedEntries_AnyMap_CompareKeys x = new Map_sortedEntries_AnyMap_CompareKeys();
        x.setComparer(comparer);
        return x;
    }
}
