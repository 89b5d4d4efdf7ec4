/*
 * Casts an untyped value to the nested CsdlReference.Include type and throws CastException naming
 * that type when the value is of another class.
 */
package com.sap.xscript.csdl;

abstract class Any_as_csdl_CsdlReference_Include {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static CsdlReference.Include cast(Object value) {
    if (value instanceof CsdlReference.Include) {
      return (CsdlReference.Include)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.csdl.CsdlReference.Include");
  }

}
