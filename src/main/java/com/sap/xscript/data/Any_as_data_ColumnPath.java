/*
 * Static-only checked downcast from Object to ColumnPath, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_ColumnPath {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ColumnPath cast(Object value) {
    // Subtypes also pass; the same reference is returned.
    if (value instanceof ColumnPath) {
      return (ColumnPath)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.ColumnPath");
  }

}
