/*
 * Returns the DataSchemaMap's values as a DataSchemaList, sorted in place by that list's own sort.
 */
package com.sap.xscript.data;

abstract class Map_sortedValues_DataSchemaMap
{
   /* DataSchemaList sortedValues() */
   public static DataSchemaList
   call(DataSchemaMap this$)
   {
      DataSchemaList result = this$.values();
      result.sort();
      return result;
   }

}
