/*
 * Static-only checked downcast from Object to DataMetric, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_DataMetric {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static DataMetric cast(Object value) {
    // Subtypes also pass; the same reference is returned.
    if (value instanceof DataMetric) {
      return (DataMetric)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DataMetric");
  }

}
