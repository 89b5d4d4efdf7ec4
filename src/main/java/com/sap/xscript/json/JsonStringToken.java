/*
 * A type-3 token holding a string; toElement turns it into a JsonString element, and toString
 * returns that element's JSON-quoted text.
 */
package com.sap.xscript.json;

public class JsonStringToken extends JsonToken {
	public int getType() {
		return 3;
	}
	public String getValue() {
		return _value;
	}
	boolean hasAnnotation() {
		return false;
	}
	public static JsonStringToken of(String value) {
		return new JsonStringToken(value);
	}
	JsonStringToken(String value) {
		_value = value;
	}
	JsonElement toElement() {
		return JsonString.of(getValue());
	}
	public String toString() {
		return toElement().toString();
	}
	private String _value = "";
	/**
	 * Uses the subclass that builds its element once, so EMPTY returns the same JsonString on
	 * every call.
	 */
	static final JsonStringToken EMPTY = new JsonStringTokenWithElement("");

}
