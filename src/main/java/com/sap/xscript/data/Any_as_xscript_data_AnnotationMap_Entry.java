/*
 * Narrows an object to the nested AnnotationMap.Entry type. Null or any mismatch throws
 * CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_AnnotationMap_Entry {
  public static AnnotationMap.Entry cast(Object value) {
    if (value instanceof AnnotationMap.Entry) {
      return (AnnotationMap.Entry)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.AnnotationMap.Entry");
  }
}
