/*
 * Narrows an object to EnumValue. Null returns null, and a mismatched type throws CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_xscript_data_EnumValue {
  public static EnumValue cast(Object value) {
    if (value == null) {
      return null;
    } else if (value instanceof EnumValue) {
      return (EnumValue)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.EnumValue");
  }
}
