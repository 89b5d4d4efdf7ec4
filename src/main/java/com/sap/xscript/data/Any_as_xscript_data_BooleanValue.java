/*
 * Narrows an object to BooleanValue, returning it unchanged when it is one and otherwise throwing
 * CastException.cannotCast with the type name.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_BooleanValue {
  public static BooleanValue cast(Object value) {
    // Null fails instanceof, so null throws too.
    if (value instanceof BooleanValue) {
      return (BooleanValue)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.BooleanValue");
  }
}
