/*
 * Casts an untyped value to CsdlOwner and throws CastException naming the expected type when the
 * value is anything else.
 */
package com.sap.xscript.csdl;

abstract class Any_as_csdl_CsdlOwner {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static CsdlOwner cast(Object value) {
    if (value instanceof CsdlOwner) {
      return (CsdlOwner)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.csdl.CsdlOwner");
  }

}
