/*
 * Narrows an Object to DataValueMap.Entry, returning the same reference when it matches and
 * otherwise throwing CastException.cannotCast with the target's qualified name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_DataValueMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static DataValueMap.Entry cast(Object value) {
    if (value instanceof DataValueMap.Entry) {
      return (DataValueMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DataValueMap.Entry");
  }

}
