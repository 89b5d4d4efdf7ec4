/*
 * Narrows an untyped value to QueryToken; a match is returned without copying, and a mismatch
 * throws CastException with the target name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_QueryToken {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static QueryToken cast(Object value) {
    if (value instanceof QueryToken) {
      return (QueryToken)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.QueryToken");
  }

}
