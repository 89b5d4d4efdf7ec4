/*
 * Narrows an untyped Object to EnumValue by reference, without copying or converting it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_EnumValue {

  /**
   * Null passes through as null; any other non-EnumValue value throws CastException.
   */
  public static EnumValue cast(Object value) {
    if (value == null)
      return null;
    // Instances of any EnumValue subtype also pass this check and are returned unchanged.
    if (value instanceof EnumValue) {
      return (EnumValue)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.EnumValue");
  }

}
