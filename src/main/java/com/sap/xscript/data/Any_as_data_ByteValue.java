/*
 * Static-only checked downcast from Object to ByteValue, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_ByteValue {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ByteValue cast(Object value) {
    // Subtypes also pass; the same reference is returned.
    if (value instanceof ByteValue) {
      return (ByteValue)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.ByteValue");
  }

}
