package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_AnnotationTermMap_Entry {
  public static AnnotationTermMap_Entry cast(Object value) {
    // Null fails instanceof, so null also throws a CastException.
    if (value instanceof AnnotationTermMap_Entry) {
      AnnotationTermMap_Entry typedValue = (AnnotationTermMap_Entry)value;
      return typedValue;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.AnnotationTermMap_Entry");
  }
}
