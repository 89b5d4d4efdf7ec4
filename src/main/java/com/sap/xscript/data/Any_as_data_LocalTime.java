/*
 * Converts an untyped value to this package's LocalTime by instanceof; a mismatch throws
 * CastException.cannotCast, passing the fully qualified target name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_LocalTime {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static LocalTime cast(Object value) {
    if (value instanceof LocalTime) {
      return (LocalTime)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.LocalTime");
  }

}
