/*
 * Represents '[' as one shared token with type code 6; the private constructor keeps TOKEN the
 * only instance, so reference comparison suffices.
 */
package com.sap.xscript.json;

/**
 * The token for '[' that opens an array.
 */
public class JsonBeginArray extends JsonToken {
	/**
	 * The one shared token; the token stream returns it each time.
	 */
	public static final JsonBeginArray TOKEN = new JsonBeginArray();

	private JsonBeginArray() {
	}

	@Override
	public int getType() {
		return 6;
	}

	@Override
	public String toString() {
		return "[";
	}
}
