/*
 * Checked downcast to ShortValue: a match is returned as the same reference, and anything else
 * throws CastException naming ShortValue.
 */
package com.sap.xscript.data;

abstract class Any_as_data_ShortValue {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ShortValue cast(Object value) {
    if (value instanceof ShortValue) {
      return (ShortValue)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.ShortValue");
  }

}
