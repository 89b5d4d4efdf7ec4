/*
 * Narrows an object to UntypedSet. Null fails instanceof and throws CastException like a wrong
 * type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.UntypedSet;

abstract class Any_as_xscript_core_UntypedSet {
  public static UntypedSet cast(Object value) {
    if (value instanceof UntypedSet) {
      return (UntypedSet)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.core.UntypedSet");
  }
}
