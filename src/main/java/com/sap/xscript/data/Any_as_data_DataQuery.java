/*
 * Static-only checked downcast from Object to DataQuery, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_DataQuery {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static DataQuery cast(Object value) {
    // Subtypes also pass; the same reference is returned.
    if (value instanceof DataQuery) {
      return (DataQuery)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DataQuery");
  }

}
