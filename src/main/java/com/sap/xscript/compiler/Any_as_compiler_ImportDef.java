/*
 * Narrows an Object to ImportDef. The instanceof test comes first, so a mismatch is reported
 * through CastException with the target name.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_ImportDef {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ImportDef cast(Object value) {
    if (value instanceof ImportDef) {
      return (ImportDef)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.ImportDef");
  }

}
