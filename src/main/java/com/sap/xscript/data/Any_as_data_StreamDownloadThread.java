/*
 * Narrows an untyped value to StreamDownloadThread, returning the same reference on a match and
 * throwing CastException with the fully qualified target name otherwise.
 */
package com.sap.xscript.data;

abstract class Any_as_data_StreamDownloadThread {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static StreamDownloadThread cast(Object value) {
    if (value instanceof StreamDownloadThread) {
      return (StreamDownloadThread)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.StreamDownloadThread");
  }

}
