/*
 * A geography multi line string held as MultiLineStringCoordinates, starting from
 * MultiLineStringCoordinates.empty. formatShape passes true to the coordinates' formatWKT, and
 * getDataType reports GEOGRAPHY_MULTI_LINE_STRING.
 */
package com.sap.xscript.data;

/**
 * A geography multiLineString; its text form is e.g. "SRID=4326;MultiLineString((1 2,3 4),(5 6,7 8))".
 */
public class GeographyMultiLineString extends GeographyValue
{
  private MultiLineStringCoordinates coordinates_ = MultiLineStringCoordinates.empty;

  public GeographyMultiLineString()
  {
  }

  public static GeographyMultiLineString castOptional(DataValue value)
  {
    // This is the nullable cast, while castRequired uses Any_as_data_GeographyMultiLineString.
    return Any_asNullable_data_GeographyMultiLineString.cast(value);
  }

  public static GeographyMultiLineString castRequired(DataValue value)
  {
    return Any_as_data_GeographyMultiLineString.cast(value);
  }

  @Override
  String formatShape()
  {
    // This writes the shape text only, the form a collection uses for its members.
    return getCoordinates().formatWKT(true);
  }

  public MultiLineStringCoordinates getCoordinates()
  {
    return coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return BasicType.GEOGRAPHY_MULTI_LINE_STRING;
  }

  public void setCoordinates(MultiLineStringCoordinates value)
  {
    coordinates_ = value;
  }
}
