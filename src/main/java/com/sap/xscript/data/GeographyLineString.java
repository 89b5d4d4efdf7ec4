/*
 * A geography line string held as LineStringCoordinates, starting from
 * LineStringCoordinates.empty. formatShape passes true to the coordinates' formatWKT, and
 * getDataType reports GEOGRAPHY_LINE_STRING.
 */
package com.sap.xscript.data;

/**
 * A geography lineString; its text form is e.g. "SRID=4326;LineString(1 2,3 4)".
 */
public class GeographyLineString extends GeographyValue
{
  private LineStringCoordinates coordinates_ = LineStringCoordinates.empty;

  public GeographyLineString()
  {
  }

  public static GeographyLineString castOptional(DataValue value)
  {
    // This cast accepts a nullable value, while castRequired uses the non-nullable helper.
    return Any_asNullable_data_GeographyLineString.cast(value);
  }

  public static GeographyLineString castRequired(DataValue value)
  {
    return Any_as_data_GeographyLineString.cast(value);
  }

  @Override
  String formatShape()
  {
    // Only the shape is written here; GeographyCollection writes its members through this same
    // method.
    return getCoordinates().formatWKT(true);
  }

  public LineStringCoordinates getCoordinates()
  {
    return coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return BasicType.GEOGRAPHY_LINE_STRING;
  }

  public void setCoordinates(LineStringCoordinates value)
  {
    coordinates_ = value;
  }
}
