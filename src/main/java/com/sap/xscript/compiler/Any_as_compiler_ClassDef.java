/*
 * Narrows an Object to ClassDef. The instanceof test runs first, so a mismatch raises
 * CastException naming the target type.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_ClassDef {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ClassDef cast(Object value) {
    if (value instanceof ClassDef) {
      return (ClassDef)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.ClassDef");
  }

}
