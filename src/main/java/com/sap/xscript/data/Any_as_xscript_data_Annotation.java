package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_Annotation {
  public static Annotation cast(Object value) {
    // Null fails instanceof, so null throws too.
    if (value instanceof Annotation) {
      Annotation typedValue = (Annotation)value;
      return typedValue;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.Annotation");
  }
}
