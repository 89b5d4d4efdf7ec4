/*
 * Narrows an Object to QueryValue, returning it unchanged on a match and throwing CastException
 * naming QueryValue on any mismatch.
 */
package com.sap.xscript.data;

abstract class Any_as_data_QueryValue {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static QueryValue cast(Object value) {
    if (value instanceof QueryValue) {
      return (QueryValue)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.QueryValue");
  }

}
