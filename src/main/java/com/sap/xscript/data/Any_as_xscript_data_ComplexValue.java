/*
 * Narrows an object to ComplexValue. Unlike the nullable variant, null throws CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_ComplexValue {
  public static ComplexValue cast(Object value) {
    if (value instanceof ComplexValue) {
      return (ComplexValue)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexValue");
  }
}
