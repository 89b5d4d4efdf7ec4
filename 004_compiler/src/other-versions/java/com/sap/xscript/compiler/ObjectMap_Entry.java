package com.sap.xscript.compiler;

import com.sap.xscript.core.*;

/**
 * An entry in a map.
 */
class ObjectMap_Entry {
  /**
   * Properties for the map entry.
   */
  private String key_ = "";
  /**
   * value_ starts null. getValue checks it through CheckProperty.isDefined, while getKey returns
   * key_ unchecked.
   */
  private Object value_;

  public final String getKey() {
    return key_;
  }

  public final Object getValue() {
    return ((Object)CheckProperty.isDefined(this, "value", value_));
  }
  public final void setKey(String value) {
    key_ = value;
  }

  public final void setValue(Object value) {
    value_ = value;
  }

}
