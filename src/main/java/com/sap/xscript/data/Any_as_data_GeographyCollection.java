/*
 * Checked downcast from Object to GeographyCollection: any instance, subtypes included, is
 * returned unchanged; other values throw the exception from CastException.cannotCast.
 */
package com.sap.xscript.data;

abstract class Any_as_data_GeographyCollection {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static GeographyCollection cast(Object value) {
    if (value instanceof GeographyCollection) {
      return (GeographyCollection)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeographyCollection");
  }

}
