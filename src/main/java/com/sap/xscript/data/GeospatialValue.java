/*
 * Keeps the spatial reference shared by every geospatial value, a numeric code plus an optional
 * name, and builds the value's text. formatWKT asks the subclass for the bare shape through
 * formatShape and prefixes "SRID=code;" on request, and toString always uses that prefixed form.
 * The static helpers parseSRID and shapeKind are the first two parsing steps: removing the prefix,
 * then reading the kind name before a shape parser runs.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;

/**
 * Base of the geography and geometry values: a shape with a spatial reference system, given by
 * its code (SRID) and optionally by name. The text form is the OData Well-Known Text literal,
 * e.g. "SRID=4326;Point(11.6 48.1)".
 */
public abstract class GeospatialValue extends DataValue
{
  private int srsCode_ = 0;
  private String srsName_ = null;

  GeospatialValue()
  {
  }

  /**
   * The shape alone, e.g. "Point(1 2)", without SRID.
   */
  abstract String formatShape();

  /**
   * With withSRID the text starts with "SRID=code;".
   */
  public String formatWKT(boolean withSRID)
  {
    final String shape = formatShape();
    // E.g. code 4326 with shape "Point(1 2)" gives "SRID=4326;Point(1 2)".
    return withSRID ? CharBuffer.join4("SRID=", IntFunction.toString(getSrsCode()), ";", shape) : shape;
  }

  public final int getSrsCode()
  {
    return srsCode_;
  }

  /**
   * Null unless a name was set, e.g. from a GML srsName attribute.
   */
  public final String getSrsName()
  {
    return srsName_;
  }

  public final void setSrsCode(int value)
  {
    srsCode_ = value;
  }

  public final void setSrsName(String value)
  {
    srsName_ = value;
  }

  @Override
  public String toString()
  {
    return formatWKT(true);
  }

  /**
   * Reads an optional "SRID=code;" prefix (only when sridAllowed) and returns the code, or
   * defaultCode when there is none. The prefix is removed from text[0].
   */
  static int parseSRID(String[] text, boolean sridAllowed, int defaultCode)
  {
    String body = text[0].trim();
    int code = defaultCode;
    // The prefix is matched ignoring case over its 5 characters, so "srid=4326;..." counts too.
    // When sridAllowed is false the text is left whole, and in GeometryValue.parseShape a leading
    // "SRID=" then fails as an unknown kind.
    if (sridAllowed && body.regionMatches(true, 0, "SRID=", 0, 5))
    {
      final int semi = body.indexOf(';');
      if (semi == -1)
      {
        throw WellKnownTextException.withMessage(CharBuffer.join2("Missing ';' after SRID: ", body));
      }
      try
      {
        // The code lies between the 5-character prefix and the first ';', e.g. "SRID= 4326
        // ;Point(1 2)" yields 4326 after trimming.
        code = Integer.parseInt(body.substring(5, semi).trim());
      }
      catch (NumberFormatException e)
      {
        throw WellKnownTextException.withMessage(CharBuffer.join2("Invalid SRID: ", body));
      }
      // Text after the ';', trimmed, becomes the body, e.g. "Point(1 2)".
      body = body.substring(semi + 1).trim();
    }
    // Written back even without a prefix, so callers always get the trimmed text.
    text[0] = body;
    return code;
  }

  /**
   * The kind name before the first "(", e.g. "MultiPoint" for "MultiPoint((1 2))".
   */
  static String shapeKind(String text)
  {
    final int open = text.indexOf('(');
    if (open == -1)
    {
      throw WellKnownTextException.withMessage(CharBuffer.join2("Expected '(' in: ", text));
    }
    // E.g. "MultiPoint ((1 2))" gives "MultiPoint" once the space before the "(" is trimmed.
    return text.substring(0, open).trim();
  }
}
