/*
 * Static-only checked downcast from Object to CustomPath, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_CustomPath {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static CustomPath cast(Object value) {
    // Subtypes also pass; the same reference is returned.
    if (value instanceof CustomPath) {
      return (CustomPath)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.CustomPath");
  }

}
