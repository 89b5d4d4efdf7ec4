package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.CharStream;

/**
 * Returns the value as CharStream when it is one. Otherwise, including when it is null, it throws
 * CastException naming the target type.
 */
public abstract class Any_as_compiler_CharStream {

  public static CharStream cast(Object value) {
    if (value instanceof CharStream) {
      return (CharStream)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.compiler.CharStream");
  }

}
