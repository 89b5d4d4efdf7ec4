/*
 * Casts any value to EnumType, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

abstract class Any_as_data_EnumType {

  public static EnumType cast(Object value) {
    if (value instanceof EnumType) {
      return (EnumType)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.EnumType");
  }

}
