/*
 * Narrows an Object to PackageDef. The instanceof guard precedes the cast, so a mismatch raises
 * CastException rather than ClassCastException.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_PackageDef {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static PackageDef cast(Object value) {
    if (value instanceof PackageDef) {
      return (PackageDef)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.PackageDef");
  }

}
