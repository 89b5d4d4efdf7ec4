/*
 * Narrows an object to ByteValue. Null or any other type throws CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_ByteValue {
  public static ByteValue cast(Object value) {
    if (value instanceof ByteValue) {
      return (ByteValue)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.ByteValue");
  }
}
