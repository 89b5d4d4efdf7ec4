/*
 * Converts an untyped value to EntityTypeMap.Entry with an instanceof check; a mismatch throws
 * CastException.cannotCast, passing the fully qualified target name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_EntityTypeMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static EntityTypeMap.Entry cast(Object value) {
    if (value instanceof EntityTypeMap.Entry) {
      return (EntityTypeMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.EntityTypeMap.Entry");
  }

}
