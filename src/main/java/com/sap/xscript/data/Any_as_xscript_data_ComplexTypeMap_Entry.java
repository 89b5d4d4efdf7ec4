/*
 * Narrows an object to the nested ComplexTypeMap.Entry type. Null or a mismatched type throws
 * CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_ComplexTypeMap_Entry {
  public static ComplexTypeMap.Entry cast(Object value) {
    if (value instanceof ComplexTypeMap.Entry) {
      return (ComplexTypeMap.Entry)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexTypeMap.Entry");
  }
}
