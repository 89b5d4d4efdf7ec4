/*
 * Narrows an Object to Frame. The instanceof test runs before the cast, so a mismatch raises
 * CastException naming the target.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_Frame {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static Frame cast(Object value) {
    if (value instanceof Frame) {
      return (Frame)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.Frame");
  }

}
