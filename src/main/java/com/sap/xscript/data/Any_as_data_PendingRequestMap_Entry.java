/*
 * Converts an untyped value to PendingRequestMap.Entry with an instanceof check; a mismatch throws
 * CastException.cannotCast, passing the fully qualified target name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_PendingRequestMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static PendingRequestMap.Entry cast(Object value) {
    if (value instanceof PendingRequestMap.Entry) {
      return (PendingRequestMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.PendingRequestMap.Entry");
  }

}
