/*
 * Geometry value made of several polygons, kept as MultiPolygonCoordinates. formatShape passes
 * true to that object's formatWKT for the shape text, and the inherited formatWKT prefixes
 * "SRID=code;". Each new instance starts out referring to the shared MultiPolygonCoordinates.empty
 * object until setCoordinates gives it a list of its own.
 */
package com.sap.xscript.data;

/**
 * A geometry multiPolygon; its text form is e.g. "SRID=0;MultiPolygon(((0 0,4 0,4 4,0 0)))".
 */
public class GeometryMultiPolygon extends GeometryValue
{
  private MultiPolygonCoordinates coordinates_ = MultiPolygonCoordinates.empty;

  public GeometryMultiPolygon()
  {
  }

  public static GeometryMultiPolygon castOptional(DataValue value)
  {
    return Any_asNullable_data_GeometryMultiPolygon.cast(value);
  }

  public static GeometryMultiPolygon castRequired(DataValue value)
  {
    return Any_as_data_GeometryMultiPolygon.cast(value);
  }

  @Override
  String formatShape()
  {
    return getCoordinates().formatWKT(true);
  }

  public MultiPolygonCoordinates getCoordinates()
  {
    return coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return BasicType.GEOMETRY_MULTI_POLYGON;
  }

  public void setCoordinates(MultiPolygonCoordinates value)
  {
    coordinates_ = value;
  }
}
