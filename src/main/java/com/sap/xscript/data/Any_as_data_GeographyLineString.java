/*
 * Converts an untyped value to GeographyLineString with an instanceof check; a mismatch throws
 * CastException.cannotCast, passing the fully qualified target name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_GeographyLineString {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static GeographyLineString cast(Object value) {
    if (value instanceof GeographyLineString) {
      return (GeographyLineString)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeographyLineString");
  }

}
