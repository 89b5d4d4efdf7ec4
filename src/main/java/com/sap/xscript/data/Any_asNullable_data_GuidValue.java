/*
 * Static-only checked downcast from Object to GuidValue, used as a package-private helper that is
 * never instantiated.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_GuidValue {

  /**
   * Null passes through as null; any other non-GuidValue value throws CastException.
   */
  public static GuidValue cast(Object value) {
    // Needed first: instanceof is false for null, which would otherwise reach the throw.
    if (value == null)
      return null;
    if (value instanceof GuidValue) {
      return (GuidValue)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.GuidValue");
  }

}
