/*
 * Returns the EnumTypeMap's values as an EnumTypeList, sorted in place by its sort.
 */
package com.sap.xscript.data;

abstract class Map_sortedValues_EnumTypeMap
{
   /* EnumTypeList sortedValues() */
   public static EnumTypeList
   call(EnumTypeMap this$)
   {
      EnumTypeList result = this$.values();
      result.sort();
      return result;
   }

}
