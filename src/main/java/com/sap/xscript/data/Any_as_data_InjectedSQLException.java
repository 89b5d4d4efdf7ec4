/*
 * Checked downcast from Object to InjectedSQLException: any instance, subtypes included, is
 * returned unchanged, not thrown; other values throw the exception from CastException.cannotCast.
 */
package com.sap.xscript.data;

abstract class Any_as_data_InjectedSQLException {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static InjectedSQLException cast(Object value) {
    if (value instanceof InjectedSQLException) {
      return (InjectedSQLException)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.InjectedSQLException");
  }

}
