/*
 * Narrows an object to AnyMap_Entry, returning it unchanged when it is one and otherwise throwing
 * CastException.cannotCast with the type name.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_AnyMap_Entry {
  public static AnyMap_Entry cast(Object value) {
    // Null fails instanceof, so null throws too.
    if (value instanceof AnyMap_Entry) {
      return (AnyMap_Entry)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.AnyMap_Entry");
  }
}
