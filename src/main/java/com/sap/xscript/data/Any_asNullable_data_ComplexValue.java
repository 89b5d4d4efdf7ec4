/*
 * Narrows an untyped Object to ComplexValue, handing back the same reference with no conversion.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_ComplexValue {

  /**
   * Null passes through as null; any other non-ComplexValue value throws CastException.
   */
  public static ComplexValue cast(Object value) {
    // Must come before instanceof, which is false for null and would otherwise reach the throw.
    if (value == null)
      return null;
    if (value instanceof ComplexValue) {
      return (ComplexValue)value;
    }
    else
      throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexValue");
  }

}
