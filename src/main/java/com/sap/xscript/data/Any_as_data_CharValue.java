/*
 * Static-only checked downcast from Object to CharValue, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_CharValue {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static CharValue cast(Object value) {
    // Subtypes also pass; the same reference is returned.
    if (value instanceof CharValue) {
      return (CharValue)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.CharValue");
  }

}
