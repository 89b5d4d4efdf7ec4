/*
 * Returns the DataMethodMap's values as a DataMethodList, sorted in place by that list's own sort.
 */
package com.sap.xscript.data;

abstract class Map_sortedValues_DataMethodMap
{
   /* DataMethodList sortedValues() */
   public static DataMethodList
   call(DataMethodMap this$)
   {
      DataMethodList result = this$.values();
      result.sort();
      return result;
   }

}
