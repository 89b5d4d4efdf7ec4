/*
 * Static-only checked downcast from Object to CharStream, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_CharStream {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static CharStream cast(Object value) {
    // Subtypes also pass; the same reference is returned.
    if (value instanceof CharStream) {
      return (CharStream)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.CharStream");
  }

}
