/*
 * Represents '{' as one shared token with type code 8; the private constructor keeps TOKEN the
 * only instance, so reference comparison suffices.
 */
package com.sap.xscript.json;

/**
 * The token for '{' that opens an object.
 */
public class JsonBeginObject extends JsonToken {
	/**
	 * The one shared token; the token stream returns it each time.
	 */
	public static final JsonBeginObject TOKEN = new JsonBeginObject();

	private JsonBeginObject() {
	}

	@Override
	public int getType() {
		return 8;
	}

	@Override
	public String toString() {
		return "{";
	}
}
