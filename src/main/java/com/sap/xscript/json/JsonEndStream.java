/*
 * Marks the end of input as one shared token with type code 10; the private constructor keeps
 * TOKEN the only instance, so identity checks work.
 */
package com.sap.xscript.json;

/**
 * The token read at the end of the input; toString gives the words used in "found ..." messages.
 */
public class JsonEndStream extends JsonToken {
	/**
	 * The one shared token; the token stream returns it each time.
	 */
	public static final JsonEndStream TOKEN = new JsonEndStream();

	private JsonEndStream() {
	}

	@Override
	public int getType() {
		return 10;
	}

	@Override
	public String toString() {
		return "end of stream";
	}
}
