/*
 * Casts any value to SimpleType, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

abstract class Any_as_data_SimpleType {

  public static SimpleType cast(Object value) {
    if (value instanceof SimpleType) {
      return (SimpleType)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.SimpleType");
  }

}
