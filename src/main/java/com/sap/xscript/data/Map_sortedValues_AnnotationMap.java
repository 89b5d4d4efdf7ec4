/*
 * Returns the AnnotationMap's values as an AnnotationList, sorted in place by that list's own
 * sort.
 */
package com.sap.xscript.data;

abstract class Map_sortedValues_AnnotationMap
{
   /* AnnotationList sortedValues() */
   public static AnnotationList
   call(AnnotationMap this$)
   {
      AnnotationList result = this$.values();
      result.sort();
      return result;
   }

}
