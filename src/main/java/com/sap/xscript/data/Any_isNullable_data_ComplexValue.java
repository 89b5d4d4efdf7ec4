/*
 * Type test that admits null; the explicit null check comes first because instanceof alone would
 * reject null.
 */
package com.sap.xscript.data;

abstract class Any_isNullable_data_ComplexValue {

  /**
   * True for null or any ComplexValue; false for every other object.
   */
  public static boolean check(Object value) {
    if (value == null)
      return true;
    if (value instanceof ComplexValue)
      return true;
    return false;
  }

}
