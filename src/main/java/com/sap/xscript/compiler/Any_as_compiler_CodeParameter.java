/*
 * Narrows an Object to CodeParameter. The instanceof guard precedes the cast, so a wrong value is
 * reported through CastException with the target name.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_CodeParameter {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static CodeParameter cast(Object value) {
    if (value instanceof CodeParameter) {
      return (CodeParameter)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.CodeParameter");
  }

}
