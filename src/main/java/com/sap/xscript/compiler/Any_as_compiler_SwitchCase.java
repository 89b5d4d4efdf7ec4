/*
 * Narrows an Object to SwitchCase. The instanceof guard runs first, so a mismatch raises
 * CastException naming the target.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_SwitchCase {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static SwitchCase cast(Object value) {
    if (value instanceof SwitchCase) {
      return (SwitchCase)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.SwitchCase");
  }

}
