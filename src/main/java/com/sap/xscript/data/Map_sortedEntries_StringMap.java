/*
 * Produces the sortedEntries result for a StringMap by sorting the list returned from entries() in
 * place, so callers get entries ordered by key.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;

abstract class Map_sortedEntries_StringMap
{
   /* StringMap.EntryList sortedEntries() */
   public static StringMap.EntryList
   call(StringMap this$)
   {
      StringMap.EntryList result = this$.entries();
      // Keys are compared with the comparer of StringList.empty, so they order the way strings do
      // in a StringList.
      result.sortWith(_new1(StringList.empty.getComparer()));
      return result;
   }

   /* Local comparer for [StringMap.Entry].sortWith, sorted by ascending key */
   private static Map_sortedEntries_StringMap_KeyComparer
   _new1(Comparer comparer)
   {
      Map_sortedEntries_StringMap_KeyComparer result = new Map_sortedEntries_StringMap_KeyComparer();
      result.setComparer(comparer);
      return result;
   }
}
