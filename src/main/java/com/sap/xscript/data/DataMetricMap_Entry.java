/*
 * Key/value pair produced by DataMetricMap.entries. The key defaults to an empty string, and
 * getValue passes value_ through CheckProperty.isDefined under a property label before returning
 * it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

/**
 * A key/value pair.
 */
public class DataMetricMap_Entry
{
  public String getKey() { return key_; }
  public DataMetric getValue() { return CheckProperty.isDefined(this, "DataMetricMap$Entry.value", value_); }
  public void setKey(String value) { key_ = value; }
  public void setValue(DataMetric value) { value_ = value; }
  private String key_ = "";
  private DataMetric value_;
}
