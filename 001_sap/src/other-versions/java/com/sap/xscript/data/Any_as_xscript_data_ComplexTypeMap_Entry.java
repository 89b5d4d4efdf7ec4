package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_ComplexTypeMap_Entry {
  public static ComplexTypeMap_Entry cast(Object value) {
    // Null fails instanceof, so null also throws a CastException.
    if (value instanceof ComplexTypeMap_Entry) {
      ComplexTypeMap_Entry typedValue = (ComplexTypeMap_Entry)value;
      return typedValue;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexTypeMap_Entry");
  }
}
