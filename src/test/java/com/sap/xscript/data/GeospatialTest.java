/*
 * Checks that geography and geometry values parse from Well-Known Text, format back to the same
 * text with or without the SRID prefix, compare equal by that text, and copy deeply. Every value
 * enters through parseAnyWKT, whose second argument says whether an SRID prefix is allowed. It
 * then leaves through formatWKT or toString, so a round trip only holds when formatting reproduces
 * the accepted spelling.
 */
package com.sap.xscript.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Well-Known Text of geography and geometry values, as query literals and the SQL store use it,
 * and their copies in entity snapshots.
 */
public class GeospatialTest {

    @Test
    public void everyKindRoundTripsThroughWellKnownText() {
        // Each text starts with the ten-character prefix "SRID=4326;", which is why the loop
        // expects substring(10) from formatWKT(false); the kinds cover single and multi forms, a
        // polygon with an inner ring and a mixed collection.
        String[] texts = {
            "SRID=4326;Point(1.5 -2)",
            "SRID=4326;MultiPoint((1 2),(3 4))",
            "SRID=4326;LineString(1 2,3 4,5 6)",
            "SRID=4326;MultiLineString((1 2,3 4),(5 6,7 8))",
            "SRID=4326;Polygon((0 0,4 0,4 4,0 0),(1 1,2 1,2 2,1 1))",
            "SRID=4326;MultiPolygon(((0 0,4 0,4 4,0 0)),((5 5,6 5,6 6,5 5)))",
            "SRID=4326;Collection(Point(1 2),LineString(1 2,3 4))",
        };
        for (String text : texts) {
            GeographyValue value = GeographyValue.parseAnyWKT(text, true);
            assertEquals(text, value.formatWKT(true));
            assertEquals(text.substring(10), value.formatWKT(false));
        }
        // toString writes numbers in exponent form, so 11.6 becomes 1.16e+1, and it adds the
        // default SRID; parsing that text gives an equal value, so toString output is valid input.
        GeographyValue munich = GeographyValue.parseAnyWKT("Point(11.6 48.1)", true);
        assertEquals("SRID=4326;Point(1.16e+1 4.81e+1)", munich.toString());
        assertEquals(munich, GeographyValue.parseAnyWKT(munich.toString(), true));
        // Keyword case and spaces around parentheses and commas are free on input; the parsed
        // value is still the line-string subclass with two coordinate pairs.
        GeographyValue line = GeographyValue.parseAnyWKT("linestring ( 1 2 , 3 4 )", true);
        assertTrue(line instanceof GeographyLineString);
        assertEquals(BasicType.GEOGRAPHY_LINE_STRING, line.getDataType());
        assertEquals(2, ((GeographyLineString) line).getCoordinates().length());
    }

    @Test
    public void sridDefaultsByFamilyAndIsReadOnlyWhenAllowed() {
        // Geometry takes its SRID from the prefix and defaults to 0 without one, while geography
        // defaults to 4326; with the second argument false a prefix is rejected even when it names
        // the default.
        GeometryValue g = GeometryValue.parseAnyWKT("SRID=3857;Point(1 2)", true);
        assertEquals(3857, g.getSrsCode());
        assertTrue(g instanceof GeometryPoint);
        assertEquals(0, GeometryValue.parseAnyWKT("Point(1 2)", true).getSrsCode());
        assertEquals(4326, GeographyValue.parseAnyWKT("Point(1 2)", false).getSrsCode());
        assertThrows(WellKnownTextException.class, () -> GeographyValue.parseAnyWKT("SRID=4326;Point(1 2)", false));
    }

    @Test
    public void badTextThrowsWellKnownTextException() {
        // An unknown kind, a single number, a non-numeric coordinate, missing parentheses and an
        // empty polygon must each raise WellKnownTextException rather than some other exception.
        assertThrows(WellKnownTextException.class, () -> GeographyValue.parseAnyWKT("Circle(1 2)", true));
        assertThrows(WellKnownTextException.class, () -> GeographyValue.parseAnyWKT("Point(1)", true));
        assertThrows(WellKnownTextException.class, () -> GeographyValue.parseAnyWKT("Point(1 x)", true));
        assertThrows(WellKnownTextException.class, () -> GeographyValue.parseAnyWKT("Point 1 2", true));
        assertThrows(WellKnownTextException.class, () -> GeographyValue.parseAnyWKT("Polygon()", true));
    }

    @Test
    public void valuesAreEqualWhenTheirTextIs() {
        // withXY gives the geography default SRID, so its text and hash match the parsed point;
        // changing only the SRID then breaks equality, so the SRID is part of what is compared.
        GeographyValue a = GeographyValue.parseAnyWKT("SRID=4326;Point(1 2)", true);
        GeographyValue b = GeographyPoint.withXY(1, 2);
        assertTrue(a.equals(b));
        assertEquals(a.hashCode(), b.hashCode());
        b.setSrsCode(4269);
        assertFalse(a.equals(b));
    }

    @Test
    public void aCopyForAnEntitySnapshotIsEqualAndSeparate() {
        // cloneMutable must copy the coordinate list: adding a point to the copy leaves the
        // original's text unchanged.
        GeometryLineString line = (GeometryLineString) GeometryValue.parseAnyWKT("SRID=3857;LineString(1 2,3 4)", true);
        GeometryLineString copy = (GeometryLineString) DataValue.cloneMutable(line);
        assertEquals(line, copy);
        copy.getCoordinates().add(PointCoordinates.withXY(5, 6));
        assertEquals("SRID=3857;LineString(1 2,3 4)", line.toString());
    }
}
