/*
 * Pairs a string key, which starts as "", with a SimpleType value that is read through
 * CheckProperty.isDefined under the name "SimpleTypeMap$Entry.value".
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class SimpleTypeMap_Entry
{
public String getKey()
{
  return key_;
}

public SimpleType getValue()
{
  return CheckProperty.isDefined(this, "SimpleTypeMap$Entry.value", value_);
}

public void setKey(String value)
{
  key_ = value;
}

public void setValue(SimpleType value)
{
  value_ = value;
}

private String     key_ = "";
private SimpleType value_;
}
