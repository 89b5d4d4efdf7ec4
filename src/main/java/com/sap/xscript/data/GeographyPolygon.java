/*
 * A geography polygon held as PolygonCoordinates, starting from PolygonCoordinates.empty.
 * formatShape passes true to the coordinates' formatWKT, and getDataType reports
 * GEOGRAPHY_POLYGON.
 */
package com.sap.xscript.data;

/**
 * A geography polygon; its text form is e.g. "SRID=4326;Polygon((0 0,4 0,4 4,0 0))".
 */
public class GeographyPolygon extends GeographyValue
{
  private PolygonCoordinates coordinates_ = PolygonCoordinates.empty;

  public GeographyPolygon()
  {
  }

  public static GeographyPolygon castOptional(DataValue value)
  {
    // This is the nullable cast, while castRequired uses Any_as_data_GeographyPolygon.
    return Any_asNullable_data_GeographyPolygon.cast(value);
  }

  public static GeographyPolygon castRequired(DataValue value)
  {
    return Any_as_data_GeographyPolygon.cast(value);
  }

  @Override
  String formatShape()
  {
    // This writes the shape text only, the form a collection uses for its members.
    return getCoordinates().formatWKT(true);
  }

  public PolygonCoordinates getCoordinates()
  {
    return coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return BasicType.GEOGRAPHY_POLYGON;
  }

  public void setCoordinates(PolygonCoordinates value)
  {
    coordinates_ = value;
  }
}
