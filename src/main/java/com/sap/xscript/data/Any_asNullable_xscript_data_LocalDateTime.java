/*
 * Narrows an object to LocalDateTime. Null returns null, and any other type throws CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_xscript_data_LocalDateTime {
  public static LocalDateTime cast(Object value) {
    if (value == null) {
      return null;
    } else if (value instanceof LocalDateTime) {
      return (LocalDateTime)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.LocalDateTime");
  }
}
