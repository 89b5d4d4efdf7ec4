/*
 * A geography multi polygon held as MultiPolygonCoordinates, starting from
 * MultiPolygonCoordinates.empty. formatShape passes true to the coordinates' formatWKT, and
 * getDataType reports GEOGRAPHY_MULTI_POLYGON.
 */
package com.sap.xscript.data;

/**
 * A geography multiPolygon; its text form is e.g. "SRID=4326;MultiPolygon(((0 0,4 0,4 4,0 0)))".
 */
public class GeographyMultiPolygon extends GeographyValue
{
  private MultiPolygonCoordinates coordinates_ = MultiPolygonCoordinates.empty;

  public GeographyMultiPolygon()
  {
  }

  public static GeographyMultiPolygon castOptional(DataValue value)
  {
    // This is the nullable cast, while castRequired uses Any_as_data_GeographyMultiPolygon.
    return Any_asNullable_data_GeographyMultiPolygon.cast(value);
  }

  public static GeographyMultiPolygon castRequired(DataValue value)
  {
    return Any_as_data_GeographyMultiPolygon.cast(value);
  }

  @Override
  String formatShape()
  {
    // This writes the shape text only, the form a collection uses for its members.
    return getCoordinates().formatWKT(true);
  }

  public MultiPolygonCoordinates getCoordinates()
  {
    return coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return BasicType.GEOGRAPHY_MULTI_POLYGON;
  }

  public void setCoordinates(MultiPolygonCoordinates value)
  {
    coordinates_ = value;
  }
}
