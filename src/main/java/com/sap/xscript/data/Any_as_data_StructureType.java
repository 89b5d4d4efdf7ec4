/*
 * Casts any value to StructureType, throwing a CastException for null or any other type.
 */
package com.sap.xscript.data;

abstract class Any_as_data_StructureType {

  public static StructureType cast(Object value) {
    if (value instanceof StructureType) {
      return (StructureType)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.StructureType");
  }

}
