/*
 * Narrows an Object to the nested FieldMap.Entry type. The check runs first, so a wrong value
 * yields CastException with the target name.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_FieldMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static FieldMap.Entry cast(Object value) {
    if (value instanceof FieldMap.Entry) {
      return (FieldMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.FieldMap.Entry");
  }

}
