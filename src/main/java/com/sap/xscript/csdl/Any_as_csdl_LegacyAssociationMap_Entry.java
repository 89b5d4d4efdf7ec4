/*
 * Casts an untyped value to the nested LegacyAssociationMap.Entry type and throws CastException
 * with the qualified type name when the value is not an entry.
 */
package com.sap.xscript.csdl;

abstract class Any_as_csdl_LegacyAssociationMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static LegacyAssociationMap.Entry cast(Object value) {
    if (value instanceof LegacyAssociationMap.Entry) {
      return (LegacyAssociationMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.csdl.LegacyAssociationMap.Entry");
  }

}
