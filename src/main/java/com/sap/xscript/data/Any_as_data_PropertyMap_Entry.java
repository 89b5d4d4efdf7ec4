/*
 * Checked downcast from Object to PropertyMap.Entry: any instance, subtypes included, is returned
 * unchanged; other values throw the exception from CastException.cannotCast.
 */
package com.sap.xscript.data;

abstract class Any_as_data_PropertyMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static PropertyMap.Entry cast(Object value) {
    if (value instanceof PropertyMap.Entry) {
      return (PropertyMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.PropertyMap.Entry");
  }

}
