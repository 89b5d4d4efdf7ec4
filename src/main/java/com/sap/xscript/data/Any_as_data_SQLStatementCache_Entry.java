/*
 * Checked downcast to the nested SQLStatementCache.Entry type: the argument is returned unchanged
 * on a match, and otherwise CastException reports the dotted name.
 */
package com.sap.xscript.data;

abstract class Any_as_data_SQLStatementCache_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static SQLStatementCache.Entry cast(Object value) {
    if (value instanceof SQLStatementCache.Entry) {
      return (SQLStatementCache.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.SQLStatementCache.Entry");
  }

}
