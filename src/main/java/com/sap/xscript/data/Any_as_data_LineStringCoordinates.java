/*
 * Checked downcast from Object to LineStringCoordinates: any instance, subtypes included, is
 * returned unchanged; other values throw the exception from CastException.cannotCast.
 */
package com.sap.xscript.data;

abstract class Any_as_data_LineStringCoordinates {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static LineStringCoordinates cast(Object value) {
    if (value instanceof LineStringCoordinates) {
      return (LineStringCoordinates)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.LineStringCoordinates");
  }

}
