/*
 * Static-only checked downcast from Object to ComplexValueList, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_ComplexValueList {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ComplexValueList cast(Object value) {
    // Subtypes also pass; the same reference comes back, not a copy.
    if (value instanceof ComplexValueList) {
      return (ComplexValueList)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.ComplexValueList");
  }

}
