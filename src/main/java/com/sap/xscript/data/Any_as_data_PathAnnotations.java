/*
 * Checked downcast from Object to PathAnnotations: any instance, subtypes included, is returned
 * unchanged; other values throw the exception from CastException.cannotCast.
 */
package com.sap.xscript.data;

abstract class Any_as_data_PathAnnotations {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static PathAnnotations cast(Object value) {
    if (value instanceof PathAnnotations) {
      return (PathAnnotations)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.PathAnnotations");
  }

}
