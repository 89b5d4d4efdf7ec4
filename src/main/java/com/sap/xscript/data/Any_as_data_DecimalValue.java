/*
 * Converts an untyped value to DecimalValue with an instanceof check; a mismatch throws
 * CastException.cannotCast, passing the fully qualified target name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_DecimalValue {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static DecimalValue cast(Object value) {
    if (value instanceof DecimalValue) {
      return (DecimalValue)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DecimalValue");
  }

}
