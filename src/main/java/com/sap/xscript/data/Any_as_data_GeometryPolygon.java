/*
 * Narrows an Object to GeometryPolygon, returning the same reference when it matches and otherwise
 * throwing CastException.cannotCast with the target's qualified name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_GeometryPolygon {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static GeometryPolygon cast(Object value) {
    if (value instanceof GeometryPolygon) {
      return (GeometryPolygon)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeometryPolygon");
  }

}
