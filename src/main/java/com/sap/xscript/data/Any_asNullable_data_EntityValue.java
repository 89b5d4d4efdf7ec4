/*
 * Narrows an untyped Object to EntityValue, handing back the same reference with no conversion.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_EntityValue {

  /**
   * Null passes through as null; any other non-EntityValue value throws CastException.
   */
  public static EntityValue cast(Object value) {
    // Must precede instanceof, which rejects null and would send it to the throw.
    if (value == null)
      return null;
    if (value instanceof EntityValue) {
      return (EntityValue)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.EntityValue");
  }

}
