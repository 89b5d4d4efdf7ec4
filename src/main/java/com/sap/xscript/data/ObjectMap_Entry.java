/*
 * A mutable key and value pair, built by ObjectMap.entries for each map entry. The key starts as a
 * non-null string, and getValue passes the stored value through CheckProperty.isDefined, labelled
 * ObjectMap$Entry.value, before returning it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class ObjectMap_Entry
{
    public ObjectMap_Entry()
    {
        super();
    }
  private java.lang.String key_ = "";
  private Object value_;

  public java.lang.String getKey()
  {
    return key_;
  }

  public java.lang.Object getValue()
  {
    return CheckProperty.isDefined(this, "ObjectMap$Entry.value", value_);
  }

  public void setKey(java.lang.String value)
  {
    key_ = value;
  }

  public void setValue(java.lang.Object value)
  {
    value_ = value;
  }

}
