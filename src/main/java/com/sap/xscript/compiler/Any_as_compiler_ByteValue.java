package com.sap.xscript.compiler;

import com.sap.xscript.data.ByteValue;
import com.sap.xscript.core.CastException;

/**
 * Returns the value as ByteValue when it is one. Otherwise, including when it is null, it throws
 * CastException naming the expected type.
 */
abstract class Any_as_compiler_ByteValue {

  public static ByteValue cast(Object value) {
    if (value instanceof ByteValue) {
      return (ByteValue)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.compiler.ByteValue");
  }

}
