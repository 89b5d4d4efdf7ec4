package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_AnnotationTerm {
  public static AnnotationTerm cast(Object value) {
    // Null fails instanceof, so null also throws here.
    if (value instanceof AnnotationTerm) {
      AnnotationTerm typedValue = (AnnotationTerm)value;
      return typedValue;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.AnnotationTerm");
  }
}
