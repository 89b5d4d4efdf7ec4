/*
 * Narrows an Object to EntitySetMap_Entry; a match passes through without copying, and any other
 * value throws CastException carrying the qualified target name.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_EntitySetMap_Entry {
  public static EntitySetMap_Entry cast(Object value) {
    // Null fails instanceof, so null also throws a CastException.
    if (value instanceof EntitySetMap_Entry) {
      return (EntitySetMap_Entry)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.EntitySetMap_Entry");
  }
}
