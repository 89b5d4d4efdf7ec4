package com.sap.xscript.data;

abstract class Any_as_data_StringValue {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static StringValue cast(Object value) {
    if (value instanceof StringValue) {
      StringValue typed = (StringValue)value;
      return typed;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.StringValue");
  }

}
