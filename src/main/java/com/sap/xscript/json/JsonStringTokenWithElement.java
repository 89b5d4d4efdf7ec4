/*
 * A string token that builds its JsonString once in the constructor, so every toElement call
 * returns that same instance instead of creating a new one.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CheckProperty;

class JsonStringTokenWithElement extends JsonStringToken {
	public JsonStringTokenWithElement(String value) {
		super(value);
		setElement(JsonString.of(value));
	}	
	public final JsonString getElement() {
		return CheckProperty.isDefined(this, "element", element_);
	}	
	public final void setElement(JsonString value) {
		element_ = value;
	}
	JsonElement toElement() {
		return getElement();
	}
	private JsonString element_;

}
