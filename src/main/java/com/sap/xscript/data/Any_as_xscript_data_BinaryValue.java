/*
 * Narrows an object to BinaryValue. Null or any other type throws CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_BinaryValue {
  public static BinaryValue cast(Object value) {
    if (value instanceof BinaryValue) {
      return (BinaryValue)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.BinaryValue");
  }
}
