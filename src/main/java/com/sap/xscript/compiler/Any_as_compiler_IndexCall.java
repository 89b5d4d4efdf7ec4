/*
 * Narrows an Object to IndexCall. The type check precedes the cast, so a wrong value yields
 * CastException naming the expected type.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_IndexCall {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static IndexCall cast(Object value) {
    if (value instanceof IndexCall) {
      return (IndexCall)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.IndexCall");
  }

}
