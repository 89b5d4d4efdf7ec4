/*
 * Converts an untyped value to EnumValueMap.Entry with an instanceof check; a mismatch throws
 * CastException.cannotCast, passing the fully qualified target name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_EnumValueMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static EnumValueMap.Entry cast(Object value) {
    if (value instanceof EnumValueMap.Entry) {
      return (EnumValueMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.EnumValueMap.Entry");
  }

}
