/*
 * Narrows an Object to the nested MethodWriterMap.Entry type. The guard runs first, so a mismatch
 * is reported through CastException with the target's name.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_MethodWriterMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static MethodWriterMap.Entry cast(Object value) {
    if (value instanceof MethodWriterMap.Entry) {
      return (MethodWriterMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.MethodWriterMap.Entry");
  }

}
