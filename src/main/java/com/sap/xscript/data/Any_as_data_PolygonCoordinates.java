/*
 * Checked downcast from Object to PolygonCoordinates: any instance, subtypes included, is returned
 * unchanged; other values throw the exception from CastException.cannotCast.
 */
package com.sap.xscript.data;

abstract class Any_as_data_PolygonCoordinates {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static PolygonCoordinates cast(Object value) {
    if (value instanceof PolygonCoordinates) {
      return (PolygonCoordinates)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.PolygonCoordinates");
  }

}
