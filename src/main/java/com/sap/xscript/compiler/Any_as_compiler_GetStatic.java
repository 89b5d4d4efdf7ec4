/*
 * Narrows an Object to GetStatic. The guard runs before the cast, so a wrong value surfaces as
 * CastException naming the target.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_GetStatic {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static GetStatic cast(Object value) {
    if (value instanceof GetStatic) {
      return (GetStatic)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.GetStatic");
  }

}
