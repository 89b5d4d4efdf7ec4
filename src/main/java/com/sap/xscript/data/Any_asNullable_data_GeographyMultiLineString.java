/*
 * Static-only checked downcast from Object to GeographyMultiLineString, used as a package-private
 * helper that is never instantiated.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_GeographyMultiLineString {

  /**
   * Null passes through as null; any other non-GeographyMultiLineString value throws CastException.
   */
  public static GeographyMultiLineString cast(Object value) {
    // Needed first: instanceof is false for null, which would otherwise fall through to the throw.
    if (value == null)
      return null;
    if (value instanceof GeographyMultiLineString) {
      return (GeographyMultiLineString)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.GeographyMultiLineString");
  }

}
