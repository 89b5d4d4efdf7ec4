/*
 * Narrows an untyped value to UnsignedByte; a matching argument is returned without copying, and a
 * mismatch throws CastException naming UnsignedByte.
 */
package com.sap.xscript.data;

abstract class Any_as_data_UnsignedByte {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static UnsignedByte cast(Object value) {
    if (value instanceof UnsignedByte) {
      return (UnsignedByte)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.UnsignedByte");
  }

}
