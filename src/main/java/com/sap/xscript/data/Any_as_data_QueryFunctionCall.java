/*
 * Checked downcast from Object to QueryFunctionCall: a matching value comes back as the same
 * reference, and anything else raises CastException naming the target type.
 */
package com.sap.xscript.data;

abstract class Any_as_data_QueryFunctionCall {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static QueryFunctionCall cast(Object value) {
    if (value instanceof QueryFunctionCall) {
      return (QueryFunctionCall)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.QueryFunctionCall");
  }

}
