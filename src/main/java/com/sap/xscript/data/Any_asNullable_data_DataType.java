/*
 * Narrows an untyped Object to DataType by reference, without copying or converting it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_DataType {

  /**
   * Null passes through as null; any other non-DataType value throws CastException.
   */
  public static DataType cast(Object value) {
    // Needed before instanceof, since null fails that test and would otherwise throw.
    if (value == null)
      return null;
    if (value instanceof DataType) {
      return (DataType)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.DataType");
  }

}
