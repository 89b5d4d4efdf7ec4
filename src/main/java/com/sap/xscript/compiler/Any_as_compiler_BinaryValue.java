package com.sap.xscript.compiler;

import com.sap.xscript.data.BinaryValue;
import com.sap.xscript.core.CastException;

/**
 * Returns the value as BinaryValue when it is one. Otherwise, including when it is null, it throws
 * CastException naming the target type.
 */
abstract class Any_as_compiler_BinaryValue {

  public static BinaryValue cast(Object value) {
    if (value instanceof BinaryValue) {
      return (BinaryValue)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.compiler.BinaryValue");
  }

}
