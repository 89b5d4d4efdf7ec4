/*
 * Narrows an Object to ClassType. The instanceof check comes first, so a wrong value yields
 * CastException rather than ClassCastException.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_ClassType {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ClassType cast(Object value) {
    if (value instanceof ClassType) {
      return (ClassType)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.ClassType");
  }

}
