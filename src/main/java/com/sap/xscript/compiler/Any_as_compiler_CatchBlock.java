package com.sap.xscript.compiler;

/**
 * Checked downcast to CatchBlock. Null fails instanceof, so null throws CastException as well.
 */
abstract class Any_as_compiler_CatchBlock {

  public static CatchBlock cast(Object value) {
    if (value instanceof CatchBlock) {
      return (CatchBlock)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.CatchBlock");
  }

}
