/*
 * Narrows an Object to the nested QueryOperatorMap.Entry type, returning the same reference on a
 * match and throwing CastException with the dotted nested name otherwise.
 */
package com.sap.xscript.data;

abstract class Any_as_data_QueryOperatorMap_Entry {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static QueryOperatorMap.Entry cast(Object value) {
    if (value instanceof QueryOperatorMap.Entry) {
      return (QueryOperatorMap.Entry)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.QueryOperatorMap.Entry");
  }

}
