/*
 * Static-only checked downcast from Object to GeometryValue, used as a package-private helper that
 * is never instantiated.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_GeometryValue {

  /**
   * Null passes through as null; any other non-GeometryValue value throws CastException.
   */
  public static GeometryValue cast(Object value) {
    // Needed first: instanceof is false for null, which would otherwise reach the throw.
    if (value == null)
      return null;
    if (value instanceof GeometryValue) {
      return (GeometryValue)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.GeometryValue");
  }

}
