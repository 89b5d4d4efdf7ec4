package com.sap.xscript.compiler;

import com.sap.xscript.data.AnyMap_Entry;
import com.sap.xscript.core.CastException;

/**
 * Returns the value as AnyMap_Entry when it is one. Otherwise, including when it is null, it
 * throws CastException naming the target type.
 */
abstract class Any_as_compiler_AnyMap_Entry {

  public static AnyMap_Entry cast(Object value) {
    if (value instanceof AnyMap_Entry) {
      return (AnyMap_Entry)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.compiler.AnyMap_Entry");
  }

}
