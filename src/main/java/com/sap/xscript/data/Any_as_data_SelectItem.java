/*
 * Narrows an Object to SelectItem, returning it unchanged on a match and throwing CastException
 * naming SelectItem on any mismatch.
 */
package com.sap.xscript.data;

abstract class Any_as_data_SelectItem {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static SelectItem cast(Object value) {
    if (value instanceof SelectItem) {
      return (SelectItem)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.SelectItem");
  }

}
