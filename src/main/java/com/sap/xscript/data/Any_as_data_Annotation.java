/*
 * Static-only checked downcast from Object to Annotation, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_Annotation {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static Annotation cast(Object value) {
    // Subtypes also pass; the same reference is returned.
    if (value instanceof Annotation) {
      return (Annotation)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.Annotation");
  }

}
