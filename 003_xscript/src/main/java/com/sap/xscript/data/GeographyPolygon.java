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

  @Override
  String formatShape()
  {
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
