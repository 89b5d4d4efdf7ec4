/*
 * Narrows an Object to the nested KeywordMap.Entry type. The check runs first, so a mismatch
 * raises CastException with the target's name.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_KeywordMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static KeywordMap.Entry cast(Object value) {
    if (value instanceof KeywordMap.Entry) {
      return (KeywordMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.KeywordMap.Entry");
  }

}
