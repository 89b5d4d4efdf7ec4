/*
 * Checked downcast to DataTypeMap_Entry: the argument comes back as the same reference when it
 * matches, and otherwise CastException names the expected class.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_DataTypeMap_Entry {
  public static DataTypeMap_Entry cast(Object value) {
    // Null fails instanceof, so null also throws a CastException.
    if (value instanceof DataTypeMap_Entry) {
      return (DataTypeMap_Entry)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.DataTypeMap_Entry");
  }
}
