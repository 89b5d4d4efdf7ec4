/*
 * Narrows an Object to OperatorInfo. The type test runs before the cast, so a wrong value yields
 * CastException with the target name.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_OperatorInfo {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static OperatorInfo cast(Object value) {
    if (value instanceof OperatorInfo) {
      return (OperatorInfo)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.OperatorInfo");
  }

}
