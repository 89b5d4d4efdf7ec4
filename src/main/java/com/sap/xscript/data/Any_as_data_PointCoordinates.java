/*
 * Narrows an Object to PointCoordinates, returning the same reference when it matches and
 * otherwise throwing CastException.cannotCast with the target's qualified name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_PointCoordinates {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static PointCoordinates cast(Object value) {
    if (value instanceof PointCoordinates) {
      return (PointCoordinates)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.PointCoordinates");
  }

}
