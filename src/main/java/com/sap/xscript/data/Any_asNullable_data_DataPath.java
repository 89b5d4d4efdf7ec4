/*
 * Narrows an untyped Object to DataPath by reference, without copying or converting it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_DataPath {

  /**
   * Null passes through as null; any other non-DataPath value throws CastException.
   */
  public static DataPath cast(Object value) {
    if (value == null)
      return null;
    // Instances of any DataPath subtype also pass here and come back unchanged.
    if (value instanceof DataPath) {
      return (DataPath)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.DataPath");
  }

}
