/*
 * Static-only checked downcast from Object to DataMethod, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_DataMethod {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static DataMethod cast(Object value) {
    // Subtypes also pass; the same reference is returned.
    if (value instanceof DataMethod) {
      return (DataMethod)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DataMethod");
  }

}
