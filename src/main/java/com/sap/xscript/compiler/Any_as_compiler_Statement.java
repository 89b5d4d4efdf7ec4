/*
 * Narrows an Object to Statement. The instanceof test precedes the cast, so a mismatch is reported
 * through CastException naming the target.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_Statement {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static Statement cast(Object value) {
    if (value instanceof Statement) {
      return (Statement)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.Statement");
  }

}
