/*
 * A key and value holder built by DataTypeMap.entries; getValue passes the stored type through
 * CheckProperty.isDefined under the label shown.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class DataTypeMap_Entry {
  public String getKey() {
    return key_;
  }

  public DataType getValue() {
    return CheckProperty.isDefined(this, "DataTypeMap$Entry.value", value_);
  }

  public void setKey(String value) {
    key_ = value;
  }

  public void setValue(DataType value) {
    value_ = value;
  }

  private String key_ = "";

  private DataType value_;
}
