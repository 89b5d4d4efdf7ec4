/*
 * Static-only checked downcast from Object to the nested DataContext.CompactItem type, never
 * instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_DataContext_CompactItem {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static DataContext.CompactItem cast(Object value) {
    // Subtypes also pass; the same reference comes back, not a copy.
    if (value instanceof DataContext.CompactItem) {
      return (DataContext.CompactItem)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DataContext.CompactItem");
  }

}
