/*
 * A number token that builds its JsonNumber once, in the constructor, and returns that same
 * element from every toElement call.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CheckProperty;

class JsonNumberTokenWithElement extends JsonNumberToken {
  public JsonNumberTokenWithElement(String value) {
    super(value);
    setElement(JsonNumber.of(value));
  }

  private JsonNumber element_;

  public final JsonNumber getElement() {
    return CheckProperty.isDefined(this, "element", element_);
  }

  public final void setElement(JsonNumber value) {
    element_ = value;
  }

  JsonElement toElement() {
    return getElement();
  }
}
