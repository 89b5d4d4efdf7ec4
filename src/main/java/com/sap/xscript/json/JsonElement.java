/*
 * Defines the common base for parsed JSON values, together with static helpers that parse a
 * complete JSON text or walk a parsed tree. The parse helpers build a token stream over the text,
 * read exactly one element and reject any token that follows it other than the end marker;
 * parseWithOrderedObjects differs only in making objects keep their field order.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.data.CharStream;

/**
 * Abstract base class for all JSON elements.
 */
public abstract class JsonElement {

	/**
	 * Type codes that getType returns for each kind of element.
	 */
	public static final int TYPE_BOOLEAN = 1;
	public static final int TYPE_NUMBER = 2;
	public static final int TYPE_STRING = 3;
	public static final int TYPE_ARRAY = 4;
	public static final int TYPE_OBJECT = 5;

	/**
	 * Walks the tree depth first, calling withVersion on every object and recursing into array
	 * items and object values. The same element is returned, so the call is made for its effect on
	 * the objects; a null element is returned as is.
	 */
	public static JsonElement applyVersion(int ver, JsonElement element)
	{
		if (element != null) {
			if (element instanceof JsonArray) {
				JsonArray aa = ((JsonArray) element);

				int cntAA = aa.length();
				for (int ndxAA = 0; ndxAA < cntAA; ndxAA++) {
					JsonElement v_ndxAA = aa.get(ndxAA);

					Ignore.valueOf_any(JsonElement.applyVersion(ver,
						v_ndxAA));
				}

			} else if (element instanceof JsonObject) {
				JsonObject ao = ((JsonObject) element);
				Ignore.valueOf_any(ao.withVersion(ver));
				JsonArray v_values = ao.values();

				int cntV = v_values.length();

				for (int sizeV = 0; sizeV < cntV; sizeV++) {
					JsonElement v_sizeV = v_values.get(sizeV);

					Ignore.valueOf_any(JsonElement.applyVersion(ver,
						v_sizeV));
				}
			}
		}

		return element;
	}

	public static String format(JsonElement element)
	{
		return NullableObject.toString(element);
	}

	public abstract int getType();

	public static JsonElement parse(String text)
	{
		JsonElement ret = null;
		JsonToken tok = null;
		final com.sap.xscript.data.CharStream cs = CharStream.fromString(text);

		final JsonTokenStream jts = JsonTokenStream.fromStream(cs);
		JsonElementStream jes = JsonElementStream.fromTokens(jts, false);
		ret = jes.readElement();
		tok = jts.read();

		// Nothing may follow the element.
		if (tok.getType() != 10)
			tok.throwExpected("end of element");

		return ret;
	}

	/**
	 * Parses the whole text as parse does and passes the result to JsonArray.fromElement;
	 * parseObject does the same with JsonObject.
	 */
	public static JsonArray parseArray(String text)
	{
		return JsonArray.fromElement(JsonElement.parse(text));
	}

	public static JsonObject parseObject(String text)
	{
		return JsonObject.fromElement(JsonElement.parse(text));
	}

	public static JsonElement parseWithOrderedObjects(String text)
	{
		JsonElement ret = null;
		JsonToken tok = null;
		final com.sap.xscript.data.CharStream cs = CharStream.fromString(text);

		final JsonTokenStream jts = JsonTokenStream.fromStream(cs);
		JsonElementStream jes = JsonElementStream.fromTokens(jts, true);
		ret = jes.readElement();
		tok = jts.read();

		// Nothing may follow the element.
		if (tok.getType() != 10)
			tok.throwExpected("end of element");

		return ret;
	}

	public abstract String toString();

}
