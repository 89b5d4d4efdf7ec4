/*
 * Narrows an Object to MethodWriter. The check precedes the cast, so a wrong value surfaces as
 * CastException naming the expected type.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_MethodWriter {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static MethodWriter cast(Object value) {
    if (value instanceof MethodWriter) {
      return (MethodWriter)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.MethodWriter");
  }

}
