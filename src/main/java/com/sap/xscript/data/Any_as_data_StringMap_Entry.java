/*
 * Narrows an Object to the nested StringMap.Entry type, returning the same reference on a match
 * and throwing CastException with the dotted name otherwise.
 */
package com.sap.xscript.data;

abstract class Any_as_data_StringMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static StringMap.Entry cast(Object value) {
    if (value instanceof StringMap.Entry) {
      return (StringMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.StringMap.Entry");
  }

}
