/*
 * Narrows an Object to ConstantDef. The check runs before the cast, so a mismatch surfaces as
 * CastException naming the expected type.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_ConstantDef {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ConstantDef cast(Object value) {
    if (value instanceof ConstantDef) {
      return (ConstantDef)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.ConstantDef");
  }

}
