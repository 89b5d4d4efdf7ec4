/*
 * A mutable holder that pairs a String key, which starts as an empty string, with an OperatorInfo
 * value; the getter passes the value through CheckProperty.isDefined under the property name
 * "value".
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;

/* package private */ class OperatorInfoMap_Entry
{
  private String key_ = "";
  private OperatorInfo value_;

  public final String getKey()
  {
    return key_;
  }

  public final OperatorInfo getValue()
  {
    return (OperatorInfo)CheckProperty.isDefined(this, "value", value_);
  }

  public final void setKey(String value)
  {
    key_ = value;
  }

  public final void setValue(OperatorInfo value)
  {
    value_ = value;
  }
}
