/*
 * Static-only checked downcast from Object to GeometryPolygon, used as a package-private helper
 * that is never instantiated.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_GeometryPolygon {

  /**
   * Null passes through as null; any other non-GeometryPolygon value throws CastException.
   */
  public static GeometryPolygon cast(Object value) {
    // Needed first: instanceof is false for null, which would otherwise reach the throw.
    if (value == null)
      return null;
    if (value instanceof GeometryPolygon) {
      return (GeometryPolygon)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.GeometryPolygon");
  }

}
