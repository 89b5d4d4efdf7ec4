package com.sap.xscript.data;

abstract class Any_as_data_AggregateExpression {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static AggregateExpression cast(Object value) {
    if (value instanceof AggregateExpression) {
      AggregateExpression typed = (AggregateExpression)value;
      return typed;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.AggregateExpression");
  }

}
