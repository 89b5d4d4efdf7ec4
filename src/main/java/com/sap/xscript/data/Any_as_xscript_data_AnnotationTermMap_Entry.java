/*
 * Narrows an object to AnnotationTermMap_Entry, as used by the entry list's get. Null or another
 * type throws CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_AnnotationTermMap_Entry {
  public static AnnotationTermMap_Entry cast(Object value) {
    if (value instanceof AnnotationTermMap_Entry) {
      return (AnnotationTermMap_Entry)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.AnnotationTermMap_Entry");
  }
}
