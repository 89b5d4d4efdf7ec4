/*
 * Narrows an Object to DataTypeMap.Entry, returning the same reference when it matches and
 * otherwise throwing CastException.cannotCast with the target's qualified name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_DataTypeMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static DataTypeMap.Entry cast(Object value) {
    if (value instanceof DataTypeMap.Entry) {
      return (DataTypeMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DataTypeMap.Entry");
  }

}
