/*
 * Narrows an object to ComplexType. Null or any other type throws CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_ComplexType {
  public static ComplexType cast(Object value) {
    if (value instanceof ComplexType) {
      return (ComplexType)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexType");
  }
}
