/*
 * Returns an ObjectMap's entries sorted by key. It takes the map's entry list and sorts it in
 * place with a key comparer built around the StringList comparer. It then returns that same list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;

abstract class Map_sortedEntries_ObjectMap {
  public static ObjectMap.EntryList call(ObjectMap x_map) {
    ObjectMap.EntryList result_entry_list = x_map.entries();
    result_entry_list.sortWith(compareKeys(StringList.empty.getComparer()));

    return result_entry_list;
  }

  private static Map_sortedEntries_ObjectMap_CompareKeys compareKeys(Comparer comparer) {
    Map_sortedEntries_ObjectMap_CompareKeys x = new Map_sortedEntries_ObjectMap_CompareKeys();
    x.setComparer(comparer);
    return x;
  }
}
