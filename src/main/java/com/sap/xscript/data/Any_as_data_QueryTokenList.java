package com.sap.xscript.data;

abstract class Any_as_data_QueryTokenList {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static QueryTokenList cast(Object value) {
    if (value instanceof QueryTokenList) {
      QueryTokenList typed = (QueryTokenList)value;
      return typed;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.QueryTokenList");
  }

}
