/*
 * Narrows an object to LocalDate. Null passes through, and other types throw CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_xscript_data_LocalDate {
  public static LocalDate cast(Object value) {
    if (value == null) {
      return null;
    } else if (value instanceof LocalDate) {
      return (LocalDate)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.LocalDate");
  }
}
