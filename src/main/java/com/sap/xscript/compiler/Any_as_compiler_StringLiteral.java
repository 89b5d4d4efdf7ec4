/*
 * Narrows an Object to StringLiteral. The check comes before the cast, so a wrong value yields
 * CastException rather than ClassCastException.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_StringLiteral {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static StringLiteral cast(Object value) {
    if (value instanceof StringLiteral) {
      return (StringLiteral)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.StringLiteral");
  }

}
