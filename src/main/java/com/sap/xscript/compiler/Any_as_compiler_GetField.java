/*
 * Narrows an Object to GetField. The type test precedes the cast, so a mismatch raises
 * CastException naming the target.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_GetField {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static GetField cast(Object value) {
    if (value instanceof GetField) {
      return (GetField)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.GetField");
  }

}
