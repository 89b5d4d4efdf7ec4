/*
 * Static-only checked downcast from Object to AggregateValue, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_AggregateValue {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static AggregateValue cast(Object value) {
    // Subtypes also pass; the same reference comes back, not a copy.
    if (value instanceof AggregateValue) {
      return (AggregateValue)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.AggregateValue");
  }

}
