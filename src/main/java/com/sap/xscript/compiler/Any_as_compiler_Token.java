/*
 * Narrows an Object to Token. The type test precedes the cast, so a mismatch surfaces as
 * CastException naming the target.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_Token {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static Token cast(Object value) {
    if (value instanceof Token) {
      return (Token)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.Token");
  }

}
