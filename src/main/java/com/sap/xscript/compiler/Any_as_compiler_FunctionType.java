/*
 * Narrows an Object to FunctionType. The instanceof check runs first, so a mismatch yields
 * CastException rather than ClassCastException.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_FunctionType {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static FunctionType cast(Object value) {
    if (value instanceof FunctionType) {
      return (FunctionType)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.FunctionType");
  }

}
