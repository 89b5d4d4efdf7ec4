/*
 * Narrows an Object to PropertyDef. The instanceof test comes before the cast, so a mismatch
 * yields CastException naming the target.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_PropertyDef {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static PropertyDef cast(Object value) {
    if (value instanceof PropertyDef) {
      return (PropertyDef)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.PropertyDef");
  }

}
