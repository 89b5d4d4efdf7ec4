/*
 * Narrows an Object to the nested SimpleTypeMap.Entry type; a match passes through unchanged, and
 * otherwise CastException carries the dotted nested name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_SimpleTypeMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static SimpleTypeMap.Entry cast(Object value) {
    if (value instanceof SimpleTypeMap.Entry) {
      return (SimpleTypeMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.SimpleTypeMap.Entry");
  }

}
