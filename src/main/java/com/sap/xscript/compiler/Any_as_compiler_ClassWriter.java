/*
 * Narrows an Object to ClassWriter. The type test runs before the cast, so a mismatch raises
 * CastException naming the target.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_ClassWriter {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ClassWriter cast(Object value) {
    if (value instanceof ClassWriter) {
      return (ClassWriter)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.ClassWriter");
  }

}
