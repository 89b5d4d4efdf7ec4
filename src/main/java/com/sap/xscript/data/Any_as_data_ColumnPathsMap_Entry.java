/*
 * Static-only checked downcast from Object to the nested ColumnPathsMap.Entry type, never
 * instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_ColumnPathsMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ColumnPathsMap.Entry cast(Object value) {
    // Subtypes also pass; the same reference comes back, not a copy.
    if (value instanceof ColumnPathsMap.Entry) {
      return (ColumnPathsMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.ColumnPathsMap.Entry");
  }

}
