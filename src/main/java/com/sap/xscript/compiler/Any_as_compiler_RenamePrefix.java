/*
 * Narrows an Object to RenamePrefix. The type check runs first, so a wrong value raises
 * CastException with the target name.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_RenamePrefix {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static RenamePrefix cast(Object value) {
    if (value instanceof RenamePrefix) {
      return (RenamePrefix)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.RenamePrefix");
  }

}
