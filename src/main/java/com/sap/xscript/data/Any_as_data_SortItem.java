/*
 * Checked downcast to SortItem: a matching argument is returned as is, and anything else throws
 * CastException naming SortItem.
 */
package com.sap.xscript.data;

abstract class Any_as_data_SortItem {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static SortItem cast(Object value) {
    if (value instanceof SortItem) {
      return (SortItem)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.SortItem");
  }

}
