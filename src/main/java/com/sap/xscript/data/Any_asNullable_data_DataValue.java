/*
 * Narrows an untyped Object to DataValue, handing back the same reference with no conversion.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_DataValue {

  /**
   * Null passes through as null; any other non-DataValue value throws CastException.
   */
  public static DataValue cast(Object value) {
    if (value == null)
      return null;
    // Any subtype of DataValue also satisfies this check and is returned as the same object.
    if (value instanceof DataValue) {
      return (DataValue)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.DataValue");
  }

}
