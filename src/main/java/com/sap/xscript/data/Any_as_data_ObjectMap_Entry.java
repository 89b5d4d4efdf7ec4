/*
 * Converts an untyped value to ObjectMap.Entry with an instanceof check; a mismatch throws
 * CastException.cannotCast, passing the fully qualified target name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_ObjectMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ObjectMap.Entry cast(Object value) {
    if (value instanceof ObjectMap.Entry) {
      return (ObjectMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.ObjectMap.Entry");
  }

}
