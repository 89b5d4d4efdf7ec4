/*
 * Narrows an untyped value to QueryOperator without copying it; a mismatch throws CastException
 * carrying the value and the fully qualified target name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_QueryOperator {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static QueryOperator cast(Object value) {
    if (value instanceof QueryOperator) {
      return (QueryOperator)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.QueryOperator");
  }

}
