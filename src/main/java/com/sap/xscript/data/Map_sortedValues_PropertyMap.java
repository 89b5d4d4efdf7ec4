/*
 * Returns the PropertyMap's values as a PropertyList, sorted in place by its sort.
 */
package com.sap.xscript.data;

abstract class Map_sortedValues_PropertyMap
{
   /* PropertyList sortedValues() */
   public static PropertyList
   call(PropertyMap this$)
   {
      PropertyList result = this$.values();
      result.sort();
      return result;
   }

}
