package com.sap.xscript.xml;

import com.sap.xscript.core.CheckProperty;

public class XmlElementMap_Entry {

  private String key_ = "";

  private XmlElement value_;

  /**
   * Returns the 'key' attribute.
   *
   * @return The attribute value.
   */
  public final String getKey() {
    return key_;
  }

  /**
   * Returns the 'value' attribute.
   *
   * @return The attribute value.
   */
  public final XmlElement getValue() {
    // Unlike key_, which starts as an empty string, value_ starts unset; every read goes through
    // CheckProperty.isDefined with the property name "value".
    return (XmlElement) CheckProperty.isDefined(this, "value", value_);
  }

  /**
   * Sets the 'key' attribute.
   *
   * @param value The value to set, must not be <i>null</i>.
   */
  public final void setKey(String value) {
    key_ = value;
  }

  /**
   * Sets the 'value' attribute.
   *
   * @param value The value to set, must not be <i>null</i>.
   */
  public final void setValue(XmlElement value) {
    value_ = value;
  }

}
