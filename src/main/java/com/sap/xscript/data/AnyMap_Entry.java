/*
 * Mutable key and value pair whose value can be any object. The value is returned unchecked.
 */
package com.sap.xscript.data;

public class AnyMap_Entry {
  private String key_ = "";

  private Object value_;

  public AnyMap_Entry() {
  }

  public String getKey() {
    return key_;
  }

  public Object getValue() {
    return value_;
  }

  public void setKey(String value) {
    key_ = value;
  }

  public void setValue(Object value) {
    value_ = value;
  }
} // AnyMap_Entry
