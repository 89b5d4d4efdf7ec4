/*
 * Casts an untyped value to LegacyAssociationSet and throws CastException naming the expected type
 * when the value is of another class.
 */
package com.sap.xscript.csdl;

abstract class Any_as_csdl_LegacyAssociationSet {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static LegacyAssociationSet cast(Object value) {
    if (value instanceof LegacyAssociationSet) {
      return (LegacyAssociationSet)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.csdl.LegacyAssociationSet");
  }

}
