/*
 * Tests format geometry and geography values with GeoJson, parse the text back with an expected
 * type, and compare the two by their WKT. They also check that a named EPSG crs sets the SRS code,
 * and that a shape parsed as the wrong type raises JsonException with the type it found.
 */
package com.sap.xscript.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.xscript.data.BasicType;
import com.sap.xscript.data.GeographyValue;
import com.sap.xscript.data.GeometryValue;
import com.sap.xscript.data.GeospatialValue;
import org.junit.jupiter.api.Test;

/**
 * Geography and geometry values as JsonValue formats and parses them: GeoJSON with an EPSG crs.
 */
class GeoJsonTest {

	@Test
	void shapesFormatAndParseBack() {
		// The SRID=0 prefix gives SRS code 0, which is written out as the crs name EPSG:0.
		GeometryValue polygon = GeometryValue.parseAnyWKT("SRID=0;Polygon((0 0,4 0,4 3,0 0))", true);
		String text = GeoJson.formatObject(polygon).toString();
		// The expected text lists members in key order, coordinates, crs and then type, with no
		// spaces.
		assertEquals("{\"coordinates\":[[[0,0],[4,0],[4,3],[0,0]]],\"crs\":{\"properties\":{\"name\":\"EPSG:0\"},"
				+ "\"type\":\"name\"},\"type\":\"Polygon\"}", text);
		// The shapes are compared through their WKT text, so the check covers coordinates and SRS
		// without depending on object equality.
		GeospatialValue back = (GeospatialValue) GeoJson.parseObject(JsonElement.parseObject(text), BasicType.GEOMETRY_POLYGON);
		assertEquals(polygon.formatWKT(true), back.formatWKT(true));

		// A collection read as the generic geography type keeps its members' kinds.
		GeographyValue collection = GeographyValue.parseAnyWKT("SRID=4326;Collection(Point(1 2),LineString(1 2,3 4))", true);
		JsonObject json = JsonElement.parseObject(GeoJson.formatObject(collection).toString());
		assertEquals("GeometryCollection", json.getString("type"));
		// Parsing with the generic GEOGRAPHY_VALUE type must still bring back a Point and a
		// LineString inside the collection.
		GeospatialValue members = (GeospatialValue) GeoJson.parseObject(json, BasicType.GEOGRAPHY_VALUE);
		assertEquals(collection.formatWKT(true), members.formatWKT(true));
	}

	@Test
	void crsNameSetsTheSrsCodeAndAWrongShapeFails() {
		JsonObject point = JsonElement.parseObject(
				"{\"type\":\"Point\",\"coordinates\":[1.5,2],\"crs\":{\"type\":\"name\",\"properties\":{\"name\":\"EPSG:3857\"}}}");
		GeospatialValue value = (GeospatialValue) GeoJson.parseObject(point, BasicType.GEOMETRY_POINT);
		// The number after "EPSG:" in the crs name becomes the SRS code, here 3857.
		assertEquals(3857, value.getSrsCode());

		// The same Point object, parsed as a polygon type, fails, and the message names the type
		// it found.
		JsonException error = assertThrows(JsonException.class, () -> GeoJson.parseObject(point, BasicType.GEOMETRY_POLYGON));
		assertTrue(error.getMessage().contains("found type = Point"), error.getMessage());
	}
}
