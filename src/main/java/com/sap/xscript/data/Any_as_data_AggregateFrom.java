/*
 * Static-only checked downcast from Object to AggregateFrom, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_AggregateFrom {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static AggregateFrom cast(Object value) {
    // Subtypes also pass; the same reference comes back, not a copy.
    if (value instanceof AggregateFrom) {
      return (AggregateFrom)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.AggregateFrom");
  }

}
