/*
 * Checked downcast to QueryResult: a match is returned as the same reference, and any other value
 * throws CastException naming QueryResult.
 */
package com.sap.xscript.data;

abstract class Any_as_data_QueryResult {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static QueryResult cast(Object value) {
    if (value instanceof QueryResult) {
      return (QueryResult)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.QueryResult");
  }

}
