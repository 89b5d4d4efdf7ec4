/*
 * Holds a JSON string element with type code 3. getValue and unquoted return the raw text, while
 * toString returns its JSON-quoted form; JsonTickString overrides these.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.StringFunction;

public class JsonString extends JsonElement {
	JsonString() { }

	/**
	 * Shared instance whose value is the empty string.
	 */
	public static final JsonString empty = create("");

	public int getType() {
		return 3;
	}

	public String getValue() {
		return getRawValue();
	}
	
	private final String getRawValue() {
		return _value_;
	}
	
	boolean isTick() {
		return false;
	}

	public static JsonString of(String value) {
		return create(value);
	}

	private static JsonString create(String value) {
		JsonString result = new JsonString();
		result._value_ = value;
		return result;
	}

	public String toString() {
		return StringFunction.toJSON(getValue());

	}
	
	String unquoted() {
	    return getRawValue();
	}
	
	private String _value_ = "";

}
