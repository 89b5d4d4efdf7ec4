/*
 * Returns the EnumValueMap's values as an EnumValueList, sorted in place by its sort.
 */
package com.sap.xscript.data;

abstract class Map_sortedValues_EnumValueMap
{
   /* EnumValueList sortedValues() */
   public static EnumValueList
   call(EnumValueMap this$)
   {
      EnumValueList result = this$.values();
      result.sort();
      return result;
   }

}
