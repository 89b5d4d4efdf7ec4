/*
 * Returns the AnnotationTermMap's values as an AnnotationTermList, sorted in place by that list's
 * own sort.
 */
package com.sap.xscript.data;

abstract class Map_sortedValues_AnnotationTermMap
{
   /* AnnotationTermList sortedValues() */
   public static AnnotationTermList
   call(AnnotationTermMap this$)
   {
      AnnotationTermList result = this$.values();
      result.sort();
      return result;
   }

}
