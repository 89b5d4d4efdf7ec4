/*
 * Narrows an object to GuidValue. Null returns null, and a mismatched type throws CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_xscript_data_GuidValue {
  public static GuidValue cast(Object value) {
    if (value == null) {
      return null;
    } else if (value instanceof GuidValue) {
      return (GuidValue)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.GuidValue");
  }
}
