/*
 * Converts an untyped value to OperationProgress with an instanceof check; a mismatch throws
 * CastException.cannotCast, passing the fully qualified target name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_OperationProgress {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static OperationProgress cast(Object value) {
    if (value instanceof OperationProgress) {
      return (OperationProgress)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.OperationProgress");
  }

}
