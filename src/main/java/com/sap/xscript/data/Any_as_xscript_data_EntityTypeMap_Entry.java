/*
 * Checked downcast to EntityTypeMap_Entry: a matching value is returned as is, and a mismatch
 * throws CastException naming the expected class.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_EntityTypeMap_Entry {
  public static EntityTypeMap_Entry cast(Object value) {
    // Null fails instanceof, so null also throws a CastException.
    if (value instanceof EntityTypeMap_Entry) {
      return (EntityTypeMap_Entry)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.EntityTypeMap_Entry");
  }
}
