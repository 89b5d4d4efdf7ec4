/*
 * Transform value that holds an AggregateExpressionList. count and create each wrap a single
 * expression in a new list, and createWithExpressionList takes a list the caller has already
 * built, so one value can hold several expressions.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class AggregateValue extends TransformValue {
  public static AggregateValue count(String alias) {
    AggregateExpressionList aggregateExpressionList = new AggregateExpressionList();
    aggregateExpressionList.add(AggregateExpression.count(alias));
    return createWithExpressionList(aggregateExpressionList);
  }
  
  public static AggregateValue create(DataValue value, AggregateMethod method, String alias) {
    AggregateExpressionList aggregateExpressionList = new AggregateExpressionList();
    aggregateExpressionList.add(AggregateExpression.create(value, method, alias));
    return createWithExpressionList(aggregateExpressionList);
  }
  
  public static AggregateValue createWithExpressionList(AggregateExpressionList aggregateExpressionList) {
    return newInstance(aggregateExpressionList);
  }
  
  public final AggregateExpressionList getAggregateExpressionList() {
    // The stored list goes through CheckProperty.isDefined under the property name
    // "aggregateExpressionList" before it is returned.
    return CheckProperty.isDefined(this, "aggregateExpressionList", aggregateExpressionList_);
  }
  
  private static AggregateValue newInstance(AggregateExpressionList aggregateExpressionList) {
    AggregateValue x = new AggregateValue();
    // Stores the caller's list reference, so later additions to that list also appear in this
    // value.
    x.aggregateExpressionList_ = aggregateExpressionList;
    return x;
  }
  
  private AggregateValue() {}
  
  private AggregateExpressionList aggregateExpressionList_;
}
