/*
 * Narrows an Object to the nested FunctionDefMap.Entry type. The guard comes before the cast, so a
 * mismatch surfaces as CastException naming the expected type.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_FunctionDefMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static FunctionDefMap.Entry cast(Object value) {
    if (value instanceof FunctionDefMap.Entry) {
      return (FunctionDefMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.FunctionDefMap.Entry");
  }

}
