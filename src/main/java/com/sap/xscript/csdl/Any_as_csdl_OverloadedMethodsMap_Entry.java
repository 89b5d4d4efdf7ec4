/*
 * Casts an untyped value to the nested OverloadedMethodsMap.Entry type and throws CastException,
 * naming that type, when the value is of another class.
 */
package com.sap.xscript.csdl;

abstract class Any_as_csdl_OverloadedMethodsMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static OverloadedMethodsMap.Entry cast(Object value) {
    if (value instanceof OverloadedMethodsMap.Entry) {
      return (OverloadedMethodsMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.csdl.OverloadedMethodsMap.Entry");
  }

}
