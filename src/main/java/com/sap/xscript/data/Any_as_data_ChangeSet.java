/*
 * Static-only checked downcast from Object to ChangeSet, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_ChangeSet {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ChangeSet cast(Object value) {
    // Subtypes also pass; the same reference is returned.
    if (value instanceof ChangeSet) {
      return (ChangeSet)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.ChangeSet");
  }

}
