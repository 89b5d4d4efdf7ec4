/*
 * Narrows an Object to Line. The instanceof guard precedes the cast, so a mismatch surfaces as
 * CastException naming the target.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_Line {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static Line cast(Object value) {
    if (value instanceof Line) {
      return (Line)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.Line");
  }

}
