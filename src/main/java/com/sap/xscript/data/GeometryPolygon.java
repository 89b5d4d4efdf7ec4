/*
 * Geometry value holding one polygon as PolygonCoordinates. formatShape passes true to its
 * formatWKT for the shape text, and the inherited formatWKT adds the "SRID=code;" prefix. New
 * instances share PolygonCoordinates.empty until setCoordinates installs a list of their own.
 */
package com.sap.xscript.data;

/**
 * A geometry polygon; its text form is e.g. "SRID=0;Polygon((0 0,4 0,4 4,0 0))".
 */
public class GeometryPolygon extends GeometryValue
{
  private PolygonCoordinates coordinates_ = PolygonCoordinates.empty;

  public GeometryPolygon()
  {
  }

  public static GeometryPolygon castOptional(DataValue value)
  {
    return Any_asNullable_data_GeometryPolygon.cast(value);
  }

  public static GeometryPolygon castRequired(DataValue value)
  {
    return Any_as_data_GeometryPolygon.cast(value);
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
    return BasicType.GEOMETRY_POLYGON;
  }

  public void setCoordinates(PolygonCoordinates value)
  {
    coordinates_ = value;
  }
}
