/*
 * Narrows an Object to MethodCall. The type check runs before the cast, so a wrong value yields
 * CastException naming the target.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_MethodCall {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static MethodCall cast(Object value) {
    if (value instanceof MethodCall) {
      return (MethodCall)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.MethodCall");
  }

}
