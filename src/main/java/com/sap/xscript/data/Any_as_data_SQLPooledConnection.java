/*
 * Narrows an Object to SQLPooledConnection, returning the same reference on a match and throwing
 * CastException naming the expected class otherwise.
 */
package com.sap.xscript.data;

abstract class Any_as_data_SQLPooledConnection {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static SQLPooledConnection cast(Object value) {
    if (value instanceof SQLPooledConnection) {
      return (SQLPooledConnection)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.SQLPooledConnection");
  }

}
