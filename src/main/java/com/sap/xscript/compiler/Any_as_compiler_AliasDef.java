package com.sap.xscript.compiler;

/**
 * Checked downcast to AliasDef. Null fails instanceof, so null also throws CastException.
 */
abstract class Any_as_compiler_AliasDef {

  public static AliasDef cast(Object value) {
    if (value instanceof AliasDef) {
      return (AliasDef)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.compiler.AliasDef");
  }

}
