/*
 * Static-only checked downcast from Object to the nested AnyMap.Entry type, never instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_AnyMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static AnyMap.Entry cast(Object value) {
    // Subtypes also pass; the same reference is returned.
    if (value instanceof AnyMap.Entry) {
      return (AnyMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.AnyMap.Entry");
  }

}
