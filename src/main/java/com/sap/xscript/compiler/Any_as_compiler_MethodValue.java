/*
 * Narrows an Object to MethodValue. The instanceof test comes first, so a mismatch raises
 * CastException with the target name.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_MethodValue {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static MethodValue cast(Object value) {
    if (value instanceof MethodValue) {
      return (MethodValue)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.MethodValue");
  }

}
