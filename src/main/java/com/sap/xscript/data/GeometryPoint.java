/*
 * Geometry value holding a single point as PointCoordinates. formatShape passes true to its
 * formatWKT for the shape text, and the inherited formatWKT adds "SRID=code;". New points share
 * the PointCoordinates.empty object until setCoordinates or withXY supplies their own coordinates.
 */
package com.sap.xscript.data;

/**
 * A geometry point; its text form is e.g. "SRID=0;Point(1 2)".
 */
public class GeometryPoint extends GeometryValue
{
  private PointCoordinates coordinates_ = PointCoordinates.empty;

  public GeometryPoint()
  {
  }

  public static GeometryPoint castOptional(DataValue value)
  {
    return Any_asNullable_data_GeometryPoint.cast(value);
  }

  public static GeometryPoint castRequired(DataValue value)
  {
    return Any_as_data_GeometryPoint.cast(value);
  }

  @Override
  String formatShape()
  {
    return getCoordinates().formatWKT(true);
  }

  public PointCoordinates getCoordinates()
  {
    return coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return BasicType.GEOMETRY_POINT;
  }

  public void setCoordinates(PointCoordinates value)
  {
    coordinates_ = value;
  }

  /**
   * Builds a point in one step; the SRID stays 0 from the GeometryValue constructor, so withXY(1,
   * 2) prints as "SRID=0;Point(1 2)".
   */
  public static GeometryPoint withXY(double x, double y)
  {
    final GeometryPoint value = new GeometryPoint();
    value.setCoordinates(PointCoordinates.withXY(x, y));
    return value;
  }
}
