/*
 * Narrows an Object to FunctionDef. The type check precedes the cast, so a wrong value is reported
 * through CastException with the target name.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_FunctionDef {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static FunctionDef cast(Object value) {
    if (value instanceof FunctionDef) {
      return (FunctionDef)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.FunctionDef");
  }

}
