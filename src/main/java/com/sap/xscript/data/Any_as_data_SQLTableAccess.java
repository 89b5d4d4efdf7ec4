/*
 * Checked downcast to SQLTableAccess: a matching value comes back as the same reference, and a
 * mismatch throws CastException with the class name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_SQLTableAccess {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static SQLTableAccess cast(Object value) {
    if (value instanceof SQLTableAccess) {
      return (SQLTableAccess)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.SQLTableAccess");
  }

}
