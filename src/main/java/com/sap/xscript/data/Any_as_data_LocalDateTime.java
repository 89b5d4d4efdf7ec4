/*
 * Checked downcast from Object to this package's LocalDateTime: any instance is returned
 * unchanged; other values throw the exception from CastException.cannotCast.
 */
package com.sap.xscript.data;

abstract class Any_as_data_LocalDateTime {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static LocalDateTime cast(Object value) {
    if (value instanceof LocalDateTime) {
      return (LocalDateTime)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.LocalDateTime");
  }

}
