/*
 * Narrows an object to LocalTime. Null passes through, and a mismatched type throws CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_xscript_data_LocalTime {
  public static LocalTime cast(Object value) {
    if (value == null) {
      return null;
    } else if (value instanceof LocalTime) {
      return (LocalTime)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.LocalTime");
  }
}
