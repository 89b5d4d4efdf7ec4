/*
 * Narrows an untyped value to SQLKeyGenerator; a match passes through as the same reference, and a
 * mismatch throws CastException naming the class.
 */
package com.sap.xscript.data;

abstract class Any_as_data_SQLKeyGenerator {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static SQLKeyGenerator cast(Object value) {
    if (value instanceof SQLKeyGenerator) {
      return (SQLKeyGenerator)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.SQLKeyGenerator");
  }

}
