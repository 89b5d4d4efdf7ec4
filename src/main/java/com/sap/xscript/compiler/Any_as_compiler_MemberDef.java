/*
 * Narrows an Object to MemberDef. The guard precedes the cast, so a mismatch surfaces as
 * CastException rather than ClassCastException.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_MemberDef {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static MemberDef cast(Object value) {
    if (value instanceof MemberDef) {
      return (MemberDef)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.MemberDef");
  }

}
