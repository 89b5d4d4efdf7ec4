/*
 * Narrows an object to AnnotationTerm. Null fails instanceof, so it throws CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_AnnotationTerm {
  public static AnnotationTerm cast(Object value) {
    if (value instanceof AnnotationTerm) {
      return (AnnotationTerm)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.AnnotationTerm");
  }
}
