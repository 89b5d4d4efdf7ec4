/*
 * Checked downcast to ComplexValueMap_Entry: a matching value is returned as the same reference,
 * and anything else throws CastException naming the underscore-form class.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_data_ComplexValueMap_Entry {
  public static ComplexValueMap_Entry cast(Object value) {
    // Null fails instanceof, so null also throws a CastException.
    if (value instanceof ComplexValueMap_Entry) {
      return (ComplexValueMap_Entry)value;
    }
    throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexValueMap_Entry");
  }
}
