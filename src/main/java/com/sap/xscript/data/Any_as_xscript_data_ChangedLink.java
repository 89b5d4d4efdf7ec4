/*
 * Narrows an object to ChangedLink. Null or any other type throws CastException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_ChangedLink {
  public static ChangedLink cast(Object value) {
    if (value instanceof ChangedLink) {
      return (ChangedLink)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.ChangedLink");
  }
}
