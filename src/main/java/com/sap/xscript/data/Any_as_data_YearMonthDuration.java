package com.sap.xscript.data;

abstract class Any_as_data_YearMonthDuration {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static YearMonthDuration cast(Object value) {
    if (value instanceof YearMonthDuration) {
      YearMonthDuration typed = (YearMonthDuration)value;
      return typed;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.YearMonthDuration");
  }

}
