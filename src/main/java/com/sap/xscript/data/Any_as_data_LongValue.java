/*
 * Narrows an Object to LongValue, returning the same reference when it matches and otherwise
 * throwing CastException.cannotCast with the target's qualified name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_LongValue {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static LongValue cast(Object value) {
    if (value instanceof LongValue) {
      return (LongValue)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.LongValue");
  }

}
