/*
 * Narrows an Object to this package's DoubleMap_Entry. The instanceof test comes first, so a
 * mismatch raises CastException naming the target.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_DoubleMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static DoubleMap_Entry cast(Object value) {
    if (value instanceof DoubleMap_Entry) {
      return (DoubleMap_Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.DoubleMap_Entry");
  }

}
