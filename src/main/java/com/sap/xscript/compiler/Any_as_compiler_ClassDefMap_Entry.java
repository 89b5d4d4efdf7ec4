/*
 * Narrows an Object to the nested ClassDefMap.Entry type. Checking before casting turns any
 * mismatch into CastException with the target's name.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_ClassDefMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static ClassDefMap.Entry cast(Object value) {
    if (value instanceof ClassDefMap.Entry) {
      return (ClassDefMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.ClassDefMap.Entry");
  }

}
