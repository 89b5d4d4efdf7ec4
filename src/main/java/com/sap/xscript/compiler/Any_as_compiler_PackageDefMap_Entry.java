/*
 * Narrows an Object to the nested PackageDefMap.Entry type. The type check runs first, so a wrong
 * value is reported through CastException with the target name.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_PackageDefMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static PackageDefMap.Entry cast(Object value) {
    if (value instanceof PackageDefMap.Entry) {
      return (PackageDefMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.PackageDefMap.Entry");
  }

}
