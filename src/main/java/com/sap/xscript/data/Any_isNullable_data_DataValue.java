/*
 * Nullable type test for DataValue: the null check runs first because instanceof on null is always
 * false.
 */
package com.sap.xscript.data;

abstract class Any_isNullable_data_DataValue {

  /**
   * True for null or any DataValue; false for every other object.
   */
  public static boolean check(Object value) {
    if (value == null)
      return true;
    if (value instanceof DataValue)
      return true;
    return false;
  }

}
