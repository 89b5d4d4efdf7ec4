/*
 * Narrows an object to CharValue. Null or any other type throws CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_CharValue {
  public static CharValue cast(Object value) {
    if (value instanceof CharValue) {
      return (CharValue)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.CharValue");
  }
}
