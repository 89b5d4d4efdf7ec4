/*
 * Static-only checked downcast from Object to ChangedLink, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_ChangedLink {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ChangedLink cast(Object value) {
    // Subtypes also pass; the same reference comes back, not a copy.
    if (value instanceof ChangedLink) {
      return (ChangedLink)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.ChangedLink");
  }

}
