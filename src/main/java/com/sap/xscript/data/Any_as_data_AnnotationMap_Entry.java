/*
 * Static-only checked downcast from Object to the nested AnnotationMap.Entry type, never
 * instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_AnnotationMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static AnnotationMap.Entry cast(Object value) {
    // Subtypes also pass; the same reference comes back, not a copy.
    if (value instanceof AnnotationMap.Entry) {
      return (AnnotationMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.AnnotationMap.Entry");
  }

}
