/*
 * Casts an untyped value to the data package's DataMethodList and throws CastException with the
 * qualified type name when the value is not one.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.data.DataMethodList;

abstract class Any_as_data_DataMethodList {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static DataMethodList cast(Object value) {
    if (value instanceof DataMethodList) {
      return (DataMethodList)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DataMethodList");
  }

}
