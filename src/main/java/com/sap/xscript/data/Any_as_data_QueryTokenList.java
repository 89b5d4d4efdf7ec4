/*
 * Checked downcast to QueryTokenList: the same reference is returned on a match, and otherwise
 * CastException reports the value and expected class.
 */
package com.sap.xscript.data;

abstract class Any_as_data_QueryTokenList {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static QueryTokenList cast(Object value) {
    if (value instanceof QueryTokenList) {
      return (QueryTokenList)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.QueryTokenList");
  }

}
