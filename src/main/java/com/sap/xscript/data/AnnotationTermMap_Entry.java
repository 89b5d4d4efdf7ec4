/*
 * Key and value pair produced when AnnotationTermMap lists its entries.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class AnnotationTermMap_Entry {
  private String key_ = "";

  private AnnotationTerm value_;

  public AnnotationTermMap_Entry() {
  }

  public String getKey() {
    return key_;
  }

  public AnnotationTerm getValue() {
    // Reads the value through CheckProperty.isDefined under the property name
    // "AnnotationTermMap$Entry.value". The setter stores without checking.
    return CheckProperty.isDefined(this, "AnnotationTermMap$Entry.value", value_);
  }

  public void setKey(String value) {
    key_ = value;
  }

  public void setValue(AnnotationTerm value) {
    value_ = value;
  }
} // AnnotationTermMap_Entry
