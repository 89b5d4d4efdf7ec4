/*
 * Holds one key/value pair of a field map; the key defaults to an empty string, and the value is
 * read back through CheckProperty.isDefined.
 */
package com.sap.xscript.compiler;

class FieldMap_Entry {

  private String key_ = "";

  public final String getKey() {

    return key_;

  }

  private Field value_;

  public final Field getValue() {

    return (Field) com.sap.xscript.core.CheckProperty.isDefined(this, "value", value_);

  }

  public final void setKey(String value) {

    key_ = value;

  }

  public final void setValue(Field value) {

    value_ = value;

  }
}
