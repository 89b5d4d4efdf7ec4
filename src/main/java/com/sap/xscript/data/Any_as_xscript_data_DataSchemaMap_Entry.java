/*
 * Narrows an untyped value to DataSchemaMap_Entry, returning it unchanged on a match and throwing
 * CastException with the qualified class name otherwise.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_DataSchemaMap_Entry {
  public static DataSchemaMap_Entry cast(Object value) {
    // Null fails instanceof, so null also throws a CastException.
    if (value instanceof DataSchemaMap_Entry) {
      return (DataSchemaMap_Entry)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.DataSchemaMap_Entry");
  }
}
