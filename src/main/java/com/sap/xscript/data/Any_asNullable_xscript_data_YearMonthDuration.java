/*
 * Narrows an object to YearMonthDuration. Null returns null, and any other type throws
 * CastException naming the target type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_xscript_data_YearMonthDuration {
  public static YearMonthDuration cast(Object value) {
    if (value == null) {
      return null;
    } else if (value instanceof YearMonthDuration) {
      return (YearMonthDuration)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.YearMonthDuration");
  }
}
