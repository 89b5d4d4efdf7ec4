package com.sap.xscript.compiler;

import com.sap.xscript.data.ByteStream;
import com.sap.xscript.core.CastException;

/**
 * Returns the value as ByteStream when it is one. Otherwise, including when it is null, it throws
 * CastException naming the target type.
 */
abstract class Any_as_compiler_ByteStream {

  public static ByteStream cast(Object value) {
    if (value instanceof ByteStream) {
      return (ByteStream)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.compiler.ByteStream");
  }

}
