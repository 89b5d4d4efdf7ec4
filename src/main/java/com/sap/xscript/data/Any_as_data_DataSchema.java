/*
 * Static-only checked downcast from Object to DataSchema, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_DataSchema {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static DataSchema cast(Object value) {
    // Subtypes also pass; the same reference is returned.
    if (value instanceof DataSchema) {
      return (DataSchema)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DataSchema");
  }

}
