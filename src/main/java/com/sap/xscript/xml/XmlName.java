package com.sap.xscript.xml;

import com.sap.xscript.core.StringFunction;

public class XmlName {

  private String _prefix; // may be null

  private String _localName = "";

  private String _fullName; // may be null

  /**
   * Returns the 'fullName' attribute.
   *
   * @return The attribute value.
   */
  public String getFullName() {
    // A full name stored by setFullName wins. Otherwise it is rebuilt from the parts, so prefix
    // "xs" and local name "int" give "xs:int".
    String name = _fullName;
    if (name != null) {
      return name;
    }
    String prefix = getPrefix();
    if (prefix != null) {
      return prefix + ':' + getLocalName();
    }
    return getLocalName();
  }

  /**
   * Returns the 'localName' attribute.
   *
   * @return The attribute value.
   */
  public String getLocalName() {
    return _localName;
  }

  /**
   * Returns the 'prefix' attribute.
   *
   * @return The attribute value.
   */
  public String getPrefix() {
    return _prefix;
  }

  public static XmlName parse(String name) {
    return create(name);
  }

  /**
   * Sets the 'fullName' attribute.
   *
   * @param value The value to set.
   */
  public void setFullName(String value) {
    _fullName = value;
    // Splits at the first colon, so "xs:int" gives prefix "xs" and local name "int". A name
    // without a colon gets a null prefix.
    int colon = StringFunction.indexOfChar(value, ':');
    if (colon == -1) {
      setParts(null, value, value);
    } else {
      setParts(StringFunction.substring(value, 0, colon), StringFunction.substring(value, colon + 1), value);
    }
  }

  /**
   * Sets the 'localName' attribute.
   *
   * @param value The value to set, must not be <i>null</i>.
   */
  public void setLocalName(String value) {
    _localName = value;
    // Clears the stored full name so that getFullName rebuilds it from the current parts.
    _fullName = null;
  }

  void setParts(String prefix, String localName, String fullName) {
    _prefix = prefix;
    _localName = localName;
    _fullName = fullName;
  }

  /**
   * Sets the 'prefix' attribute.
   *
   * @param value The value to set.
   */
  public void setPrefix(String value) {
    _prefix = value;
    _fullName = null;
  }

  @Override
  public String toString() {
    return getFullName();
  }

  private static XmlName create(String name) {
    XmlName x = new XmlName();
    x.setFullName(name);
    return x;
  }

}
