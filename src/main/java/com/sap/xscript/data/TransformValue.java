/*
 * Holds a list of TransformValue items that chain appends to, returning this so calls can be
 * strung together. After setItems(null), chain throws NullPointerException.
 */
package com.sap.xscript.data;

public class TransformValue extends QueryValue {

  public TransformValue chain(TransformValue item) {
    getItems().add(item);
    return this;
  }

  public final TransformValueList getItems() {
    return items_;
  }

  public final void setItems(TransformValueList value) {
    items_ = value;
  }

  public TransformValue() {
    items_ = new TransformValueList();
  }

  private TransformValueList items_;

}
