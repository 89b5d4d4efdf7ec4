/*
 * Narrows an untyped value to EntityValueMap_Entry, returning the same reference on a match and
 * throwing CastException with the qualified class name otherwise.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_EntityValueMap_Entry {
  public static EntityValueMap_Entry cast(Object value) {
    // Null fails instanceof, so null also throws a CastException.
    if (value instanceof EntityValueMap_Entry) {
      return (EntityValueMap_Entry)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.EntityValueMap_Entry");
  }
}
