/*
 * Static-only checked downcast from Object to the nested ComplexTypeMap.Entry type, never
 * instantiated.
 */
package com.sap.xscript.data;

abstract class Any_as_data_ComplexTypeMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ComplexTypeMap.Entry cast(Object value) {
    // Subtypes also pass; the same reference comes back, not a copy.
    if (value instanceof ComplexTypeMap.Entry) {
      return (ComplexTypeMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.ComplexTypeMap.Entry");
  }

}
