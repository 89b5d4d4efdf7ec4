package com.sap.xscript.compiler;

import com.sap.xscript.data.BooleanValue;
import com.sap.xscript.core.CastException;

/**
 * Returns the value as BooleanValue when it is one. Otherwise, including when it is null, it
 * throws CastException naming the target type.
 */
abstract class Any_as_compiler_BooleanValue {

  public static BooleanValue cast(Object value) {
    if (value instanceof BooleanValue) {
      return (BooleanValue)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.compiler.BooleanValue");
  }

}
