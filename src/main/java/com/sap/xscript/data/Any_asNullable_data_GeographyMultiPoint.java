/*
 * Static-only checked downcast from Object to GeographyMultiPoint, used as a package-private
 * helper that is never instantiated.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_GeographyMultiPoint {

  /**
   * Null passes through as null; any other non-GeographyMultiPoint value throws CastException.
   */
  public static GeographyMultiPoint cast(Object value) {
    // Needed first: instanceof is false for null, which would otherwise reach the throw.
    if (value == null)
      return null;
    if (value instanceof GeographyMultiPoint) {
      return (GeographyMultiPoint)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.GeographyMultiPoint");
  }

}
