/*
 * Checked downcast to the nested StructureTypeMap.Entry type: a match is returned as the same
 * reference, and otherwise CastException reports the dotted nested name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_StructureTypeMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static StructureTypeMap.Entry cast(Object value) {
    if (value instanceof StructureTypeMap.Entry) {
      return (StructureTypeMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.StructureTypeMap.Entry");
  }

}
