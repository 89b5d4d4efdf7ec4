/*
 * Casts an untyped value to LegacyAssociation and throws CastException naming the expected class
 * when the value does not match it.
 */
package com.sap.xscript.csdl;

abstract class Any_as_csdl_LegacyAssociation {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static LegacyAssociation cast(Object value) {
    if (value instanceof LegacyAssociation) {
      return (LegacyAssociation)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.csdl.LegacyAssociation");
  }

}
