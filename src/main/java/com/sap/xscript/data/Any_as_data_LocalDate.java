/*
 * Narrows an Object to this package's LocalDate, returning the same reference when it matches and
 * otherwise throwing CastException.cannotCast with its qualified name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_LocalDate {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static LocalDate cast(Object value) {
    if (value instanceof LocalDate) {
      return (LocalDate)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.LocalDate");
  }

}
