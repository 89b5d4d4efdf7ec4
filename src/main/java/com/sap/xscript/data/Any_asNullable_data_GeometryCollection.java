/*
 * Static-only checked downcast from Object to GeometryCollection, used as a package-private helper
 * that is never instantiated.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_GeometryCollection {

  /**
   * Null passes through as null; any other non-GeometryCollection value throws CastException.
   */
  public static GeometryCollection cast(Object value) {
    // Needed first: instanceof is false for null, which would otherwise reach the throw.
    if (value == null)
      return null;
    if (value instanceof GeometryCollection) {
      return (GeometryCollection)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.GeometryCollection");
  }

}
