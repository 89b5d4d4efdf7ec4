/*
 * Tests the JSON parser, compact formatter and pretty printer on one sample text, and reads an
 * OData error body into an ErrorResponse. TEXT is already in the compact form that format writes,
 * so parsing and then formatting it must give it back character for character. The pretty-print
 * test uses it again as a round-trip check.
 */
package com.sap.xscript.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.ErrorResponse;
import org.junit.jupiter.api.Test;

/**
 * JSON text parses to elements, formats back to the same compact text, and prints pretty in a
 * form that parses back to the same value.
 */
class JsonParseFormatTest {

	// Members are written in key order, so the text lists them sorted.
	private static final String TEXT = "{\"age\":42,\"name\":\"Bob \\\"B\\\"\\n\",\"nested\":{\"empty\":[],\"obj\":{}},"
			+ "\"score\":-0.5e3,\"tags\":[\"a\",true,false,null]}";

	@Test
	void parseThenFormatGivesTheTextBack() {
		JsonObject json = JsonElement.parseObject(TEXT);
		assertEquals("Bob \"B\"\n", json.getString("name"));
		// A number keeps its source text, which is why -0.5e3 comes back unchanged in the
		// formatted output.
		assertEquals("42", ((JsonNumber) json.get("age")).getValue());
		JsonArray tags = json.getArray("tags");
		assertEquals(4, tags.length());
		// A JSON null inside an array is returned as a Java null.
		assertEquals(null, tags.get(3));
		assertEquals(TEXT, JsonElement.format(json));
	}

	@Test
	void prettyTextParsesBackToTheSameValue() {
		String pretty = JsonPretty.print(JsonElement.parse(TEXT));
		assertTrue(pretty.contains("\n"), pretty);
		assertEquals(TEXT, JsonElement.format(JsonElement.parse(pretty)));
	}

	@Test
	void malformedTextThrowsJsonException() {
		JsonException missingValue = assertThrows(JsonException.class, () -> JsonElement.parse("{\"a\":}"));
		assertTrue(missingValue.getMessage().contains("found }"), missingValue.getMessage());
		JsonException truncated = assertThrows(JsonException.class, () -> JsonElement.parse("[1,"));
		assertTrue(truncated.getMessage().contains("found end of stream"), truncated.getMessage());
		// A leading zero, as in 01, is not valid JSON and has to be rejected.
		assertThrows(JsonException.class, () -> JsonElement.parse("[01]"));
	}

	@Test
	void longNumberKeepsAllItsDigits() {
		// 5000000000 is beyond the int range, so formatting must not cut it down.
		assertEquals("[5000000000]", JsonElement.format(new JsonArray().addThis(JsonNumber.ofLong(5000000000L))));
	}

	@Test
	void errorResponseReadsItsDetails() {
		// The error object's details array is read as a list, with each entry keeping its message
		// and target.
		ErrorResponse error = JsonValue.errorResponse(JsonElement.parse("{\"error\":{\"code\":\"400\",\"message\":\"Bad order\","
				+ "\"details\":[{\"code\":\"Q1\",\"message\":\"Quantity too high\",\"target\":\"Quantity\"}]}}"),
				DataContext.forConversionToString());
		assertEquals("Bad order", error.getMessage());
		assertEquals(1, error.getDetails().length());
		assertEquals("Quantity too high", error.getDetails().get(0).getMessage());
		assertEquals("Quantity", error.getDetails().get(0).getTarget());
	}
}
