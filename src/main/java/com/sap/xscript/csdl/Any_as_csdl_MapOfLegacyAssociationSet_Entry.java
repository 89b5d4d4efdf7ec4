/*
 * Casts an untyped value to the nested MapOfLegacyAssociationSet.Entry type and throws
 * CastException naming the expected type when the value is of another class.
 */
package com.sap.xscript.csdl;

abstract class Any_as_csdl_MapOfLegacyAssociationSet_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static MapOfLegacyAssociationSet.Entry cast(Object value) {
    if (value instanceof MapOfLegacyAssociationSet.Entry) {
      return (MapOfLegacyAssociationSet.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.csdl.MapOfLegacyAssociationSet.Entry");
  }

}
