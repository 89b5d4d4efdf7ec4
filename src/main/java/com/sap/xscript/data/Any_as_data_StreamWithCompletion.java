/*
 * Checked downcast to StreamWithCompletion: the argument is returned unchanged when it matches,
 * and otherwise CastException is thrown with the expected class name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_StreamWithCompletion {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static StreamWithCompletion cast(Object value) {
    if (value instanceof StreamWithCompletion) {
      return (StreamWithCompletion)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.StreamWithCompletion");
  }

}
