/*
 * Represents '}' as one shared token with type code 9; the private constructor keeps TOKEN the
 * only instance, so reference comparison works.
 */
package com.sap.xscript.json;

/**
 * The token for '}' that closes an object.
 */
public class JsonEndObject extends JsonToken {
	/**
	 * The one shared token; the token stream returns it each time.
	 */
	public static final JsonEndObject TOKEN = new JsonEndObject();

	private JsonEndObject() {
	}

	@Override
	public int getType() {
		return 9;
	}

	@Override
	public String toString() {
		return "}";
	}
}
