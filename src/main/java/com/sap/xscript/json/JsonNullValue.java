/*
 * Represents the null literal as one shared token with type code 0; the private constructor keeps
 * TOKEN the only instance, so identity checks work.
 */
package com.sap.xscript.json;

/**
 * The token for the JSON literal null.
 */
public class JsonNullValue extends JsonToken {
	/**
	 * The one shared token; the token stream returns it each time.
	 */
	public static final JsonNullValue TOKEN = new JsonNullValue();

	private JsonNullValue() {
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public String toString() {
		return "null";
	}
}
