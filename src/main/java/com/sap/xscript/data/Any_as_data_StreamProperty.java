/*
 * Narrows an Object to StreamProperty; a match comes back as the same reference, and anything else
 * throws CastException naming the class.
 */
package com.sap.xscript.data;

abstract class Any_as_data_StreamProperty {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static StreamProperty cast(Object value) {
    if (value instanceof StreamProperty) {
      return (StreamProperty)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.StreamProperty");
  }

}
