package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.CharValue;

/**
 * Returns the value as CharValue when it is one. Otherwise, including when it is null, it throws
 * CastException naming the expected type.
 */
abstract class Any_as_compiler_CharValue {

  public static CharValue cast(Object value) {
    if (value instanceof CharValue) {
      return (CharValue)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.compiler.CharValue");
  }

}
