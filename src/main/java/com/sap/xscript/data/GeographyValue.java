/*
 * The base of every geography shape. Its package-private constructor sets SRS code 4326, and
 * parseAnyWKT turns text into the matching subclass. parseAnyWKT first removes an optional SRID
 * prefix through GeospatialValue.parseSRID. parseShape then chooses the subclass by kind name and
 * passes the whole text to that kind's coordinates parser. Collections recurse through parseShape
 * for each member, so they may nest.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;

/**
 * A geography value (round-earth coordinates). Unless set otherwise, the spatial reference system is
 * 4326 (WGS 84).
 */
public abstract class GeographyValue extends GeospatialValue
{
  GeographyValue()
  {
    setSrsCode(4326);
  }

  public static GeographyValue castOptional(DataValue value)
  {
    return Any_asNullable_data_GeographyValue.cast(value);
  }

  public static GeographyValue castRequired(DataValue value)
  {
    return Any_as_data_GeographyValue.cast(value);
  }

  /**
   * Parses any geography kind from its Well-Known Text, e.g. "SRID=4326;Point(1 2)" or
   * "Collection(Point(1 2),LineString(1 2,3 4))". The "SRID=code;" prefix is read only when
   * sridAllowed; without it the code is 4326. Kind names are matched ignoring case.
   */
  public static GeographyValue parseAnyWKT(String text, boolean sridAllowed)
  {
    // The one-element array lets parseSRID hand back the text that follows the prefix along with
    // the code it read.
    final String[] body = new String[] { text };
    final int srsCode = GeospatialValue.parseSRID(body, sridAllowed, 4326);
    final GeographyValue value = parseShape(body[0]);
    // Only the outer value gets the parsed code; collection members keep the 4326 from their
    // constructors.
    value.setSrsCode(srsCode);
    return value;
  }

  static GeographyValue parseShape(String text)
  {
    // Every branch below passes the full text, kind name included, to its parser, not just the
    // part in parentheses.
    final String kind = GeospatialValue.shapeKind(text);
    if (kind.equalsIgnoreCase("Point"))
    {
      final GeographyPoint value = new GeographyPoint();
      value.setCoordinates(PointCoordinates.parseWKT(text));
      return value;
    }
    if (kind.equalsIgnoreCase("MultiPoint"))
    {
      final GeographyMultiPoint value = new GeographyMultiPoint();
      value.setCoordinates(MultiPointCoordinates.parseWKT(text));
      return value;
    }
    if (kind.equalsIgnoreCase("LineString"))
    {
      final GeographyLineString value = new GeographyLineString();
      value.setCoordinates(LineStringCoordinates.parseWKT(text));
      return value;
    }
    if (kind.equalsIgnoreCase("MultiLineString"))
    {
      final GeographyMultiLineString value = new GeographyMultiLineString();
      value.setCoordinates(MultiLineStringCoordinates.parseWKT(text));
      return value;
    }
    if (kind.equalsIgnoreCase("Polygon"))
    {
      final GeographyPolygon value = new GeographyPolygon();
      value.setCoordinates(PolygonCoordinates.parseWKT(text));
      return value;
    }
    if (kind.equalsIgnoreCase("MultiPolygon"))
    {
      final GeographyMultiPolygon value = new GeographyMultiPolygon();
      value.setCoordinates(MultiPolygonCoordinates.parseWKT(text));
      return value;
    }
    if (kind.equalsIgnoreCase("Collection"))
    {
      final GeographyValueList members = new GeographyValueList();
      // expectKindParens is given true here, and its result is split by splitWithComma; each part
      // is then parsed as a shape of its own.
      final StringList parts = WellKnownText.splitWithComma(WellKnownText.expectKindParens(text, "Collection", true));
      for (int i = 0, n = parts.length(); i < n; i++)
      {
        members.add(parseShape(parts.get(i)));
      }
      final GeographyCollection value = new GeographyCollection();
      value.setGeographies(members);
      return value;
    }
    // Any other kind name ends here with a WellKnownTextException whose message carries the whole
    // text.
    throw WellKnownTextException.withMessage(CharBuffer.join2("Unknown geography kind: ", text));
  }
}
