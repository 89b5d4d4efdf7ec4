/*
 * Converts an untyped value to DownloadQueryList with an instanceof check; a mismatch throws
 * CastException.cannotCast, passing the fully qualified target name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_DownloadQueryList {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static DownloadQueryList cast(Object value) {
    if (value instanceof DownloadQueryList) {
      return (DownloadQueryList)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DownloadQueryList");
  }

}
