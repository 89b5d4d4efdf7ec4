/*
 * Static-only checked downcast from Object to LocalTime, used as a package-private helper that is
 * never instantiated.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_LocalTime {

  /**
   * Null passes through as null; any other non-LocalTime value throws CastException.
   */
  public static LocalTime cast(Object value) {
    // Needed first: instanceof is false for null, which would otherwise reach the throw.
    if (value == null)
      return null;
    if (value instanceof LocalTime) {
      return (LocalTime)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.LocalTime");
  }

}
