/*
 * Narrows an Object to the nested PropertyDefMap.Entry type. The guard precedes the cast, so a
 * mismatch surfaces as CastException naming the expected type.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_PropertyDefMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static PropertyDefMap.Entry cast(Object value) {
    if (value instanceof PropertyDefMap.Entry) {
      return (PropertyDefMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.PropertyDefMap.Entry");
  }

}
