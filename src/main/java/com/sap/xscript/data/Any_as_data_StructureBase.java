/*
 * Narrows an untyped value to StructureBase; a match passes through unchanged, and a mismatch
 * throws CastException carrying the target class name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_StructureBase {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static StructureBase cast(Object value) {
    if (value instanceof StructureBase) {
      return (StructureBase)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.StructureBase");
  }

}
