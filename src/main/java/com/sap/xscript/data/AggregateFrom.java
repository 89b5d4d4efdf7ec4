/*
 * Pairs a property path with an AggregateMethod as one source entry of an aggregate expression;
 * with the constructor private, instances come only from create.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class AggregateFrom {
  public static AggregateFrom create(PropertyPath propertyPath, AggregateMethod method) {
    return newInstance(propertyPath, method);
  }
  
  public final AggregateMethod getMethod() {
    return method_;
  }
  
  public final PropertyPath getPropertyPath() {
    // The stored path goes through CheckProperty.isDefined under the property name "propertyPath"
    // before it is returned.
    return CheckProperty.isDefined(this, "propertyPath", propertyPath_);
  }
  
  private static AggregateFrom newInstance(PropertyPath propertyPath, AggregateMethod method) {
    AggregateFrom x = new AggregateFrom();
    x.propertyPath_ = propertyPath;
    x.method_ = method;
    return x;
  }
  
  private AggregateFrom() {}
  
  private PropertyPath propertyPath_;
  private AggregateMethod method_;
}
