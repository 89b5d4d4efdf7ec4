/*
 * Narrows an untyped Object to GeographyLineString by reference; the abstract class only hosts
 * this static method.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_GeographyLineString {

  /**
   * Null passes through as null; any other non-GeographyLineString value throws CastException.
   */
  public static GeographyLineString cast(Object value) {
    if (value == null)
      return null;
    // Any subtype of GeographyLineString also passes this check and comes back as the same object.
    if (value instanceof GeographyLineString) {
      return (GeographyLineString)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.GeographyLineString");
  }

}
