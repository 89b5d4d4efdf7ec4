/*
 * Narrows an Object to the nested OperatorInfoMap.Entry type. The check comes first, so a mismatch
 * surfaces as CastException naming the expected type.
 */
package com.sap.xscript.compiler;

abstract class Any_as_compiler_OperatorInfoMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static OperatorInfoMap.Entry cast(Object value) {
    if (value instanceof OperatorInfoMap.Entry) {
      return (OperatorInfoMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.OperatorInfoMap.Entry");
  }

}
