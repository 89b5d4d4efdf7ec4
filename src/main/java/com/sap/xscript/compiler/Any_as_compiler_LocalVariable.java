/*
 * Narrows an Object to LocalVariable. The type test runs before the cast, so a wrong value is
 * reported through CastException with the target name.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_LocalVariable {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static LocalVariable cast(Object value) {
    if (value instanceof LocalVariable) {
      return (LocalVariable)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.LocalVariable");
  }

}
