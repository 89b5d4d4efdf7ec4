/*
 * A string element whose value is written between escaped slashes: for tick "abc", toString gives
 * "\/abc\/" including the quotes, and unquoted gives /abc/. isTick makes JsonOutputStream write it
 * verbatim.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;

class JsonTickString extends JsonString {
	private JsonTickString() {}

	public String getValue() {
		return tick;
	}

	boolean isTick() {
		return true;
	}

	public static JsonTickString ofTick(String value) {
		return create(value);
	}

	private static JsonTickString create(String value) {
		JsonTickString result = new JsonTickString();
		result.tick = value;
		return result;
	}

	public String toString() {
		return CharBuffer.join3("\"\\/", tick, "\\/\"");
	}

	@Override
	String unquoted() {
	    return CharBuffer.join3("/", getValue(), "/");
	}

	private String tick = "";
}
