/*
 * Narrows an object to Annotation. Null or any other type throws CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_Annotation {
  public static Annotation cast(Object value) {
    if (value instanceof Annotation) {
      return (Annotation)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.Annotation");
  }
}
