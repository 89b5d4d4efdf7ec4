/*
 * Produces the sortedEntries result for a PropertyMap by sorting the list returned from entries()
 * in place, so callers get entries ordered by key.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;

abstract class Map_sortedEntries_PropertyMap
{
   /* PropertyMap.EntryList sortedEntries() */
   public static PropertyMap.EntryList
   call(PropertyMap this$)
   {
      PropertyMap.EntryList result = this$.entries();
      // Keys are compared with the comparer of StringList.empty, so they order the way strings do
      // in a StringList.
      result.sortWith(_new1(StringList.empty.getComparer()));
      return result;
   }

   /* Local comparer for [PropertyMap.Entry].sortWith, sorted by ascending key */
   private static Map_sortedEntries_PropertyMap_KeyComparer
   _new1(Comparer comparer)
   {
      Map_sortedEntries_PropertyMap_KeyComparer result = new Map_sortedEntries_PropertyMap_KeyComparer();
      result.setComparer(comparer);
      return result;
   }
}
