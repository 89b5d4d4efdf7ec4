/*
 * Returns the ComplexTypeMap's values as a ComplexTypeList, sorted in place by that list's own
 * sort.
 */
package com.sap.xscript.data;

abstract class Map_sortedValues_ComplexTypeMap
{
   /* ComplexTypeList sortedValues() */
   public static ComplexTypeList
   call(ComplexTypeMap this$)
   {
      ComplexTypeList result = this$.values();
      result.sort();
      return result;
   }

}
