/*
 * Narrows an object to UntypedMap. Null fails the instanceof test, so it throws CastException like
 * any other mismatch.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.UntypedMap;

abstract class Any_as_xscript_core_UntypedMap {
  public static UntypedMap cast(Object value) {
    if (value instanceof UntypedMap) {
      return (UntypedMap)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.core.UntypedMap");
  }
}
