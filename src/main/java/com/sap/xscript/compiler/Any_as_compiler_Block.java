package com.sap.xscript.compiler;

/**
 * Checked downcast to Block. Null fails instanceof, so null also throws CastException.
 */
abstract class Any_as_compiler_Block {

  public static Block cast(Object value) {
    if (value instanceof Block) {
      return (Block)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.Block");
  }

}
