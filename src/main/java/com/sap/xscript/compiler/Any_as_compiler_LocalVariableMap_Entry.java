/*
 * Narrows an Object to the nested LocalVariableMap.Entry type. The instanceof check comes first,
 * so a mismatch raises CastException naming the expected type.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_LocalVariableMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static LocalVariableMap.Entry cast(Object value) {
    if (value instanceof LocalVariableMap.Entry) {
      return (LocalVariableMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.LocalVariableMap.Entry");
  }

}
