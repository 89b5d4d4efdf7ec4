/*
 * Static-only checked downcast from Object to GeometryMultiLineString, used as a package-private
 * helper that is never instantiated.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_GeometryMultiLineString {

  /**
   * Null passes through as null; any other non-GeometryMultiLineString value throws CastException.
   */
  public static GeometryMultiLineString cast(Object value) {
    // Needed first: instanceof is false for null, which would otherwise reach the throw.
    if (value == null)
      return null;
    if (value instanceof GeometryMultiLineString) {
      return (GeometryMultiLineString)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.GeometryMultiLineString");
  }

}
