/*
 * Checked downcast to the nested SQLKeyGeneratorMap.Entry type: a match is returned unchanged, and
 * otherwise CastException is thrown with the dotted nested name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_SQLKeyGeneratorMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static SQLKeyGeneratorMap.Entry cast(Object value) {
    if (value instanceof SQLKeyGeneratorMap.Entry) {
      return (SQLKeyGeneratorMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.SQLKeyGeneratorMap.Entry");
  }

}
