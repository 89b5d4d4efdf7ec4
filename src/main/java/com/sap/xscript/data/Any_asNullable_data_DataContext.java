/*
 * Narrows an untyped Object to DataContext, handing back the same reference with no conversion.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_DataContext {

  /**
   * Null passes through as null; any other non-DataContext value throws CastException.
   */
  public static DataContext cast(Object value) {
    // Checked first because instanceof yields false for null, which would then land in the throw.
    if (value == null)
      return null;
    if (value instanceof DataContext) {
      return (DataContext)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.DataContext");
  }

}
