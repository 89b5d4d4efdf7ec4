/*
 * Static-only checked downcast from Object to DataPath, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_DataPath {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static DataPath cast(Object value) {
    // Subtypes also pass; the same reference is returned.
    if (value instanceof DataPath) {
      return (DataPath)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DataPath");
  }

}
