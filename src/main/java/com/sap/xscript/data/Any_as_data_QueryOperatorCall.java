/*
 * Checked downcast to QueryOperatorCall: the argument is returned unchanged when it matches, and
 * otherwise CastException is thrown with the expected class name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_QueryOperatorCall {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static QueryOperatorCall cast(Object value) {
    if (value instanceof QueryOperatorCall) {
      return (QueryOperatorCall)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.QueryOperatorCall");
  }

}
