/*
 * Static-only checked downcast from Object to ByteStream, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_ByteStream {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ByteStream cast(Object value) {
    // Subtypes also pass; the same reference is returned.
    if (value instanceof ByteStream) {
      return (ByteStream)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.ByteStream");
  }

}
