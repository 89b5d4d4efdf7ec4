/*
 * Narrows an Object to YearMonthDuration, returning the same reference on a match and throwing
 * CastException naming YearMonthDuration for any other value.
 */
package com.sap.xscript.data;

abstract class Any_as_data_YearMonthDuration {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static YearMonthDuration cast(Object value) {
    if (value instanceof YearMonthDuration) {
      return (YearMonthDuration)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.YearMonthDuration");
  }

}
