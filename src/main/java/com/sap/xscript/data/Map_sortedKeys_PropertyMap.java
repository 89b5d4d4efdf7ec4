/*
 * Returns the PropertyMap's keys as a StringList, sorted in place by StringList's sort.
 */
package com.sap.xscript.data;

abstract class Map_sortedKeys_PropertyMap
{
   /* StringList sortedKeys() */
   public static StringList
   call(PropertyMap this$)
   {
      StringList result = this$.keys();
      result.sort();
      return result;
   }

}
