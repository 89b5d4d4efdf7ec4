/*
 * Represents ':' as one shared token with type code 4; the private constructor keeps TOKEN the
 * only instance, so reference comparison suffices.
 */
package com.sap.xscript.json;

/**
 * The token for ':' between a field name and its value.
 */
public class JsonColonChar extends JsonToken {
	/**
	 * The one shared token; the token stream returns it each time.
	 */
	public static final JsonColonChar TOKEN = new JsonColonChar();

	private JsonColonChar() {
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public String toString() {
		return ":";
	}
}
