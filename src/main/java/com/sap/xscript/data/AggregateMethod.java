/*
 * Names an aggregate operation: five shared instances cover the built-in names, and custom builds
 * a new instance for any other name. With no equals override, custom("sum") is a different object
 * from sum, so the two compare unequal by reference.
 */
package com.sap.xscript.data;

public class AggregateMethod {
  public final static AggregateMethod sum = newInstance("sum");
  public final static AggregateMethod average = newInstance("average");
  public final static AggregateMethod minimum = newInstance("min");
  public final static AggregateMethod maximum = newInstance("max");
  public final static AggregateMethod countDistinct = newInstance("countdistinct");
  
  public static AggregateMethod custom(String name) {
    return newInstance(name);
  }
  
  public final String getName() {
    return name_;
  }
  
  private static AggregateMethod newInstance(String name) {
    AggregateMethod x = new AggregateMethod();
    x.name_ =  name;
    return x;
  }
  
  private AggregateMethod() {}
  
  private String name_ = "";
}
