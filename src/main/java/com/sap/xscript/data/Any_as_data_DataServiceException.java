/*
 * Static-only checked downcast from Object to DataServiceException, a package-private helper that
 * is never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_DataServiceException {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static DataServiceException cast(Object value) {
    // Subtypes also pass; the same reference comes back, not a copy.
    if (value instanceof DataServiceException) {
      return (DataServiceException)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DataServiceException");
  }

}
