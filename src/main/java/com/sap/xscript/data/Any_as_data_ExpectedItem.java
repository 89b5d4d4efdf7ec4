/*
 * Converts an untyped value to ExpectedItem with an instanceof check; a mismatch throws
 * CastException.cannotCast, passing the fully qualified target name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_ExpectedItem {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ExpectedItem cast(Object value) {
    if (value instanceof ExpectedItem) {
      return (ExpectedItem)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.ExpectedItem");
  }

}
