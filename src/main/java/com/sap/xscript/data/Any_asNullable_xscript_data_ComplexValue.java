/*
 * Narrows an object to ComplexValue. Null returns null, and other types throw a CastException that
 * names the target.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_xscript_data_ComplexValue {
  public static ComplexValue cast(Object value) {
    if (value == null) {
      return null;
    } else if (value instanceof ComplexValue) {
      return (ComplexValue)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexValue");
  }
}
