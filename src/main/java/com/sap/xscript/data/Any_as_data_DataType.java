/*
 * Static-only checked downcast from Object to DataType, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_DataType {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static DataType cast(Object value) {
    // Subtypes also pass; the same reference is returned.
    if (value instanceof DataType) {
      return (DataType)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DataType");
  }

}
