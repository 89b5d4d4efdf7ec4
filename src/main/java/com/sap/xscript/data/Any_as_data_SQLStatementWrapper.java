/*
 * Narrows an untyped value to SQLStatementWrapper; a match is returned without copying, and any
 * other value throws CastException naming the target.
 */
package com.sap.xscript.data;

abstract class Any_as_data_SQLStatementWrapper {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static SQLStatementWrapper cast(Object value) {
    if (value instanceof SQLStatementWrapper) {
      return (SQLStatementWrapper)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.SQLStatementWrapper");
  }

}
