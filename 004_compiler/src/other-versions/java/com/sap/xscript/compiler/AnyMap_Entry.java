package com.sap.xscript.compiler;

/**
 * Mutable key and value pair that AnyMap.entries fills in. Its key starts as an empty string and
 * its value as null.
 */
class AnyMap_Entry {

  public final String getKey() {
    return key_;
  }

  public final Object getValue() {
    return value_;
  }

  public final void setKey(String value) {
    key_ = value;
  }

  public final void setValue(Object value) {
    value_ = value;
  }

  private String key_ = "";
  private Object value_;

}
