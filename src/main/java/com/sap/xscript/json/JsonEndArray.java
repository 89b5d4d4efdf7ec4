/*
 * Represents ']' as one shared token with type code 7; the private constructor keeps TOKEN the
 * only instance, so reference comparison works.
 */
package com.sap.xscript.json;

/**
 * The token for ']' that closes an array.
 */
public class JsonEndArray extends JsonToken {
	/**
	 * The one shared token; the token stream returns it each time.
	 */
	public static final JsonEndArray TOKEN = new JsonEndArray();

	private JsonEndArray() {
	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	public String toString() {
		return "]";
	}
}
