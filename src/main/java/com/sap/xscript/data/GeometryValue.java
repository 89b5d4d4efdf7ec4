/*
 * Base class for every geometry kind and the parser that turns Well-Known Text into them.
 * parseAnyWKT strips an optional SRID prefix through GeospatialValue.parseSRID, hands the rest to
 * parseShape, and only then sets the code on the result. parseShape reads the kind name, builds
 * the matching subclass from that kind's coordinate parser, and calls itself for each member of a
 * Collection.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;

/**
 * A geometry value (round-earth coordinates). Unless set otherwise, the spatial reference system is
 * 0.
 */
public abstract class GeometryValue extends GeospatialValue
{
  GeometryValue()
  {
    // Every subclass constructor runs this, so a new geometry has SRID 0 until setSrsCode is
    // called.
    setSrsCode(0);
  }

  public static GeometryValue castOptional(DataValue value)
  {
    return Any_asNullable_data_GeometryValue.cast(value);
  }

  public static GeometryValue castRequired(DataValue value)
  {
    return Any_as_data_GeometryValue.cast(value);
  }

  /**
   * Parses any geometry kind from its Well-Known Text, e.g. "SRID=4326;Point(1 2)" or
   * "Collection(Point(1 2),LineString(1 2,3 4))". The "SRID=code;" prefix is read only when
   * sridAllowed; without it the code is 0. Kind names are matched ignoring case.
   */
  public static GeometryValue parseAnyWKT(String text, boolean sridAllowed)
  {
    // A one-element array lets parseSRID return the code and also hand back the text with the
    // prefix removed.
    final String[] body = new String[] { text };
    final int srsCode = GeospatialValue.parseSRID(body, sridAllowed, 0);
    final GeometryValue value = parseShape(body[0]);
    // Set after parsing, so only the outer value carries the parsed code; collection members keep
    // 0 from their constructors.
    value.setSrsCode(srsCode);
    return value;
  }

  static GeometryValue parseShape(String text)
  {
    // shapeKind throws when there is no "(", so every branch below sees text with at least one
    // parenthesis.
    final String kind = GeospatialValue.shapeKind(text);
    // Each test compares the whole kind, so "MultiPoint" never falls into the "Point" branch.
    if (kind.equalsIgnoreCase("Point"))
    {
      final GeometryPoint value = new GeometryPoint();
      value.setCoordinates(PointCoordinates.parseWKT(text));
      return value;
    }
    if (kind.equalsIgnoreCase("MultiPoint"))
    {
      final GeometryMultiPoint value = new GeometryMultiPoint();
      value.setCoordinates(MultiPointCoordinates.parseWKT(text));
      return value;
    }
    if (kind.equalsIgnoreCase("LineString"))
    {
      final GeometryLineString value = new GeometryLineString();
      value.setCoordinates(LineStringCoordinates.parseWKT(text));
      return value;
    }
    if (kind.equalsIgnoreCase("MultiLineString"))
    {
      final GeometryMultiLineString value = new GeometryMultiLineString();
      value.setCoordinates(MultiLineStringCoordinates.parseWKT(text));
      return value;
    }
    if (kind.equalsIgnoreCase("Polygon"))
    {
      final GeometryPolygon value = new GeometryPolygon();
      value.setCoordinates(PolygonCoordinates.parseWKT(text));
      return value;
    }
    if (kind.equalsIgnoreCase("MultiPolygon"))
    {
      final GeometryMultiPolygon value = new GeometryMultiPolygon();
      value.setCoordinates(MultiPolygonCoordinates.parseWKT(text));
      return value;
    }
    if (kind.equalsIgnoreCase("Collection"))
    {
      final GeometryValueList members = new GeometryValueList();
      // Each part of the comma split is parsed again as a complete shape, so every member must
      // begin with its own kind name, e.g. "Point(1 2)".
      final StringList parts = WellKnownText.splitWithComma(WellKnownText.expectKindParens(text, "Collection", true));
      for (int i = 0, n = parts.length(); i < n; i++)
      {
        // Members are read without an SRID, so a member written as "SRID=1;Point(1 2)" gives the
        // kind "SRID=1;Point" and fails below.
        members.add(parseShape(parts.get(i)));
      }
      final GeometryCollection value = new GeometryCollection();
      value.setGeometries(members);
      return value;
    }
    // Any other kind ends here, including an empty one as in "(1 2)".
    throw WellKnownTextException.withMessage(CharBuffer.join2("Unknown geometry kind: ", text));
  }
}
