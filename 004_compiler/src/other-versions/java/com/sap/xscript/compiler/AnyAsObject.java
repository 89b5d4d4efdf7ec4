/*
 * Converts a possibly null value into a required object by returning it unchanged, or throwing
 * CastException when it is null.
 */
package com.sap.xscript.compiler;

abstract class AnyAsObject {

  public static Object cast(Object value) {
    if (value != null)
      return value;
    else
      throw CastException.withMessage("Cannot cast null value to non-nullable object.");
  }

}
