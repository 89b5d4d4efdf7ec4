/*
 * Narrows an Object to Field. The type guard precedes the cast, so a mismatch surfaces as
 * CastException naming the target.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_Field {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static Field cast(Object value) {
    if (value instanceof Field) {
      return (Field)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.Field");
  }

}
