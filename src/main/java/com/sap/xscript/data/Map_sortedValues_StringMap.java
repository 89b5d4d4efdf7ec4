/*
 * Returns the StringMap's values as a StringList, sorted in place by StringList's sort.
 */
package com.sap.xscript.data;

abstract class Map_sortedValues_StringMap
{
   /* StringList sortedValues() */
   public static StringList
   call(StringMap this$)
   {
      StringList result = this$.values();
      result.sort();
      return result;
   }

}
