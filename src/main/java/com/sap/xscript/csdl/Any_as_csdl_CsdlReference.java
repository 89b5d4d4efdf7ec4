/*
 * Casts an untyped value to CsdlReference and throws CastException, with the fully qualified
 * target type name, for any other value.
 */
package com.sap.xscript.csdl;

abstract class Any_as_csdl_CsdlReference {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static CsdlReference cast(Object value) {
    if (value instanceof CsdlReference) {
      return (CsdlReference)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.csdl.CsdlReference");
  }

}
