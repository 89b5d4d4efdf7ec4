/*
 * Narrows an Object to OperatorCall. The instanceof check precedes the cast, so a mismatch raises
 * CastException naming the target.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_OperatorCall {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static OperatorCall cast(Object value) {
    if (value instanceof OperatorCall) {
      return (OperatorCall)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.OperatorCall");
  }

}
