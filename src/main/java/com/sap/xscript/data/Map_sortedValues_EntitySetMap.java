/*
 * Returns the EntitySetMap's values as an EntitySetList, sorted in place by its sort.
 */
package com.sap.xscript.data;

abstract class Map_sortedValues_EntitySetMap
{
   /* EntitySetList sortedValues() */
   public static EntitySetList
   call(EntitySetMap this$)
   {
      EntitySetList result = this$.values();
      result.sort();
      return result;
   }

}
