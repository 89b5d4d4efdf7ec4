/*
 * Checked downcast to StringValue: a matching value is returned as is, and any other value throws
 * CastException naming StringValue.
 */
package com.sap.xscript.data;

abstract class Any_as_data_StringValue {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static StringValue cast(Object value) {
    if (value instanceof StringValue) {
      return (StringValue)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.StringValue");
  }

}
