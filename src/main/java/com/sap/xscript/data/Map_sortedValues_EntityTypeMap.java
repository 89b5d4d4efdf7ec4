/*
 * Returns the EntityTypeMap's values as an EntityTypeList, sorted in place by that list's sort.
 */
package com.sap.xscript.data;

abstract class Map_sortedValues_EntityTypeMap
{
   /* EntityTypeList sortedValues() */
   public static EntityTypeList
   call(EntityTypeMap this$)
   {
      EntityTypeList result = this$.values();
      result.sort();
      return result;
   }

}
