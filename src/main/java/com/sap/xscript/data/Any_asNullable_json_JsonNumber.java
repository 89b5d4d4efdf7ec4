/*
 * Static-only checked downcast from Object to JsonNumber, used as a package-private helper that is
 * never instantiated.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.json.JsonNumber;

abstract class Any_asNullable_json_JsonNumber {

  /**
   * Null passes through as null; any other non-JsonNumber value throws CastException.
   */
  public static JsonNumber cast(Object value) {
    // Needed first: instanceof is false for null, which would otherwise reach the throw.
    if (value == null)
      return null;
    if (value instanceof JsonNumber) {
      return (JsonNumber)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.json.JsonNumber");
  }

}
