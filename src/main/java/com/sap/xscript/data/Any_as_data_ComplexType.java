/*
 * Casts any value to ComplexType, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

abstract class Any_as_data_ComplexType {

  public static ComplexType cast(Object value) {
    if (value instanceof ComplexType) {
      return (ComplexType)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.ComplexType");
  }

}
