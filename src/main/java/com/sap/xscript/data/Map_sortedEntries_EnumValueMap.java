/*
 * Produces the sortedEntries result for an EnumValueMap by sorting the list returned from
 * entries() in place, so callers get entries ordered by key.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;

abstract class Map_sortedEntries_EnumValueMap
{
   /* EnumValueMap.EntryList sortedEntries() */
   public static EnumValueMap.EntryList
   call(EnumValueMap this$)
   {
      EnumValueMap.EntryList result = this$.entries();
      // Keys are compared with the comparer of StringList.empty, so they order the way strings do
      // in a StringList.
      result.sortWith(_new1(StringList.empty.getComparer()));
      return result;
   }

   /* Local comparer for [EnumValueMap.Entry].sortWith, sorted by ascending key */
   private static Map_sortedEntries_EnumValueMap_KeyComparer
   _new1(Comparer comparer)
   {
      Map_sortedEntries_EnumValueMap_KeyComparer result = new Map_sortedEntries_EnumValueMap_KeyComparer();
      result.setComparer(comparer);
      return result;
   }
}
