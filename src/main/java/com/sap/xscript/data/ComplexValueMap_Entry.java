package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

/**
 * A key/value pair; key starts as the empty string, while value stays unset until setValue is
 * called.
 */
public class ComplexValueMap_Entry
{
  private String key_ = "";
  private ComplexValue value_;

  /**
   * Creates a new default ComplexValueMap_Entry instance.
   * See the {@link ComplexValueMap_Entry} documentation for initial values.
   */
  public ComplexValueMap_Entry()
  {
  }

  /** Gets the value of the property key. */
  public String getKey()
  {
    return key_;
  }

  /** Gets the value of the property value. */
  public ComplexValue getValue()
  {
    // Unlike getKey, reads of value go through CheckProperty.isDefined.
    return CheckProperty.isDefined(this, "ComplexValueMap$Entry.value", value_);
  }

  /** Sets the value of the property key. */
  public void setKey(String value)
  {
    key_ = value;
  }

  /** Sets the value of the property value. */
  public void setValue(ComplexValue value)
  {
    value_ = value;
  }
}
