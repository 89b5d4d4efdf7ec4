/*
 * Narrows an Object to ClassObject. The type guard precedes the cast, so a mismatch surfaces as
 * CastException naming the expected type.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_ClassObject {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ClassObject cast(Object value) {
    if (value instanceof ClassObject) {
      return (ClassObject)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.ClassObject");
  }

}
