/*
 * Checked downcast to StreamLink: a match is returned without copying, and any mismatch throws
 * CastException naming StreamLink.
 */
package com.sap.xscript.data;

abstract class Any_as_data_StreamLink {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static StreamLink cast(Object value) {
    if (value instanceof StreamLink) {
      return (StreamLink)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.StreamLink");
  }

}
