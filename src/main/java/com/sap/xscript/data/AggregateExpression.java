/*
 * Describes one aggregate term in a query: a count with an alias, or a value combined with an
 * AggregateMethod and an alias, optionally reached through a navigation path. Each factory fills
 * only its own fields, so the fields a factory does not set stay null and isCount stays false
 * except for count. from adds AggregateFrom entries to the expression's own list and returns the
 * same expression, so calls chain.
 */
package com.sap.xscript.data;

public class AggregateExpression {
  public static AggregateExpression count(String alias) {
    // A count carries no method and no value, and it is the only factory that sets isCount_ to
    // true.
    return newCount(true, alias, null, null);
  }
  
  public static AggregateExpression create(DataValue value, AggregateMethod method, String alias) {
    return newValue(alias, method, value);
  }
  
  public static AggregateExpression createWithNavigationPath(DataValue value, AggregateMethod method, String alias, PropertyPath navigationPath) {
    return newWithNavigationPath(navigationPath, alias, method, value);
  }
  
  public AggregateExpression from(PropertyPath propertyPath, AggregateMethod method) {
    // Appends to the list made when this expression was created, so each expression keeps its own
    // list and calls can be chained, for example expr.from(p1, m1).from(p2, m2) adds two entries.
    getAggregateFromList().add(AggregateFrom.create(propertyPath, method));
    return this;
  }
  
  public final AggregateFromList getAggregateFromList() {
    return aggregateFromList_;
  }
  
  public final String getAlias() {
    return alias_;
  }
  
  public final AggregateMethod getMethod() {
    return method_;
  }
  
  public final PropertyPath getNavigationPath() {
    return navigationPath_;
  }
  
  public final DataValue getValue() {
    return value_;
  }
  
  public final boolean isCount() {
    return isCount_;
  }
  
  private static AggregateExpression newCount(boolean isCount, String alias, AggregateMethod method, DataValue value) {
    AggregateExpression x = new AggregateExpression();
    x.isCount_ = isCount;
    x.alias_ = alias;
    x.method_ = method;
    x.value_ = value;
    return x;
  }
  
  private static AggregateExpression newValue(String alias, AggregateMethod method, DataValue value) {
    AggregateExpression x = new AggregateExpression();
    x.alias_ = alias;
    x.method_ = method;
    x.value_ = value;
    return x;
  }
  
  private static AggregateExpression newWithNavigationPath(PropertyPath navigationPath, String alias, AggregateMethod method, DataValue value) {
    AggregateExpression x = new AggregateExpression();
    x.navigationPath_ = navigationPath;
    x.alias_ = alias;
    x.method_ = method;
    x.value_ = value;
    return x;
  }
  
  private DataValue value_;
  private AggregateMethod method_;
  private String alias_;
  private boolean isCount_ = false;
  private PropertyPath navigationPath_;
  /**
   * A new list is made for every instance, so two expressions never share their from entries.
   */
  private AggregateFromList aggregateFromList_ = new AggregateFromList();
}
