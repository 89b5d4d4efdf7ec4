/*
 * Returns the SimpleTypeMap's values as a SimpleTypeList, sorted in place by that list's sort.
 */
package com.sap.xscript.data;

abstract class Map_sortedValues_SimpleTypeMap
{
   /* SimpleTypeList sortedValues() */
   public static SimpleTypeList
   call(SimpleTypeMap this$)
   {
      SimpleTypeList result = this$.values();
      result.sort();
      return result;
   }

}
