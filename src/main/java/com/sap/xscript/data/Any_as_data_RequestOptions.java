/*
 * Checked downcast to RequestOptions: a matching argument is returned as is, and anything else
 * throws CastException carrying the fully qualified target name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_RequestOptions {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static RequestOptions cast(Object value) {
    if (value instanceof RequestOptions) {
      return (RequestOptions)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.RequestOptions");
  }

}
