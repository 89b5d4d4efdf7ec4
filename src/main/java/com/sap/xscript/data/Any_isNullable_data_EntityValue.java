/*
 * Type test for EntityValue that also accepts null, which instanceof by itself would reject.
 */
package com.sap.xscript.data;

abstract class Any_isNullable_data_EntityValue {

  /**
   * True for null or any EntityValue; false for every other object.
   */
  public static boolean check(Object value) {
    if (value == null)
      return true;
    if (value instanceof EntityValue)
      return true;
    return false;
  }

}
