/*
 * Narrows an Object to DataTypeMap_Entry. The class lives in the compiler package, but the target
 * type and the name in CastException both come from the data package.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_DataTypeMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static com.sap.xscript.data.DataTypeMap_Entry cast(Object value) {
    if (value instanceof com.sap.xscript.data.DataTypeMap_Entry) {
      return (com.sap.xscript.data.DataTypeMap_Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DataTypeMap_Entry");
  }

}
