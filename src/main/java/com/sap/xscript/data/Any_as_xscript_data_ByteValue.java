package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_ByteValue {
  public static ByteValue cast(Object value) {
    // Null fails instanceof, so null throws too.
    if (value instanceof ByteValue) {
      ByteValue typedValue = (ByteValue)value;
      return typedValue;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.ByteValue");
  }
}
