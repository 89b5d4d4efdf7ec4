/*
 * Narrows an untyped Object to DayTimeDuration by reference; the abstract class only hosts this
 * static method.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_DayTimeDuration {

  /**
   * Null passes through as null; any other non-DayTimeDuration value throws CastException.
   */
  public static DayTimeDuration cast(Object value) {
    // Checked first because instanceof is false for null, so null would otherwise reach the throw.
    if (value == null)
      return null;
    if (value instanceof DayTimeDuration) {
      return (DayTimeDuration)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.DayTimeDuration");
  }

}
