/*
 * Returns the EntityContainerMap's values as an EntityContainerList, sorted in place by that
 * list's own sort.
 */
package com.sap.xscript.data;

abstract class Map_sortedValues_EntityContainerMap
{
   /* EntityContainerList sortedValues() */
   public static EntityContainerList
   call(EntityContainerMap this$)
   {
      EntityContainerList result = this$.values();
      result.sort();
      return result;
   }

}
