/*
 * Narrows an untyped Object to GeographyCollection, handing back the same reference with no
 * conversion.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_GeographyCollection {

  /**
   * Null passes through as null; any other non-GeographyCollection value throws CastException.
   */
  public static GeographyCollection cast(Object value) {
    // Needed before instanceof, because null fails that test and would otherwise end in
    // CastException.
    if (value == null)
      return null;
    if (value instanceof GeographyCollection) {
      return (GeographyCollection)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.GeographyCollection");
  }

}
