/*
 * Checked downcast to TransformValue: a match comes back as the same reference, and anything else
 * throws CastException naming the target class.
 */
package com.sap.xscript.data;

abstract class Any_as_data_TransformValue {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static TransformValue cast(Object value) {
    if (value instanceof TransformValue) {
      return (TransformValue)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.TransformValue");
  }

}
