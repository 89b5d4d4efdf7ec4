/*
 * Static-only checked downcast from Object to BinaryValue, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_BinaryValue {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static BinaryValue cast(Object value) {
    // Subtypes also pass; the same reference comes back, not a copy.
    if (value instanceof BinaryValue) {
      return (BinaryValue)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.BinaryValue");
  }

}
