/*
 * Static-only checked downcast from Object to DataServiceProvider, a helper that is never
 * instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_DataServiceProvider {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static DataServiceProvider cast(Object value) {
    // Subtypes also pass; the same reference comes back, not a copy.
    if (value instanceof DataServiceProvider) {
      return (DataServiceProvider)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DataServiceProvider");
  }

}
