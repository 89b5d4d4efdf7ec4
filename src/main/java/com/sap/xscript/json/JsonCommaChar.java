/*
 * Represents ',' as one shared token with type code 5; the private constructor keeps TOKEN the
 * only instance, so reference comparison suffices.
 */
package com.sap.xscript.json;

/**
 * The token for ',' between array items or object fields.
 */
public class JsonCommaChar extends JsonToken {
	/**
	 * The one shared token; the token stream returns it each time.
	 */
	public static final JsonCommaChar TOKEN = new JsonCommaChar();

	private JsonCommaChar() {
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public String toString() {
		return ",";
	}
}
