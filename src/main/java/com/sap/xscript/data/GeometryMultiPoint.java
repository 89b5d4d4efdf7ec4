/*
 * Geometry value holding several points, written through MultiPointCoordinates. formatShape passes
 * true to its formatWKT for the shape text, and the inherited formatWKT adds the "SRID=code;"
 * prefix. New values refer to MultiPointCoordinates.empty, one object shared by every fresh
 * instance, until setCoordinates installs their own list.
 */
package com.sap.xscript.data;

/**
 * A geometry multiPoint; its text form is e.g. "SRID=0;MultiPoint((1 2),(3 4))".
 */
public class GeometryMultiPoint extends GeometryValue
{
  private MultiPointCoordinates coordinates_ = MultiPointCoordinates.empty;

  public GeometryMultiPoint()
  {
  }

  public static GeometryMultiPoint castOptional(DataValue value)
  {
    return Any_asNullable_data_GeometryMultiPoint.cast(value);
  }

  public static GeometryMultiPoint castRequired(DataValue value)
  {
    return Any_as_data_GeometryMultiPoint.cast(value);
  }

  @Override
  String formatShape()
  {
    return getCoordinates().formatWKT(true);
  }

  public MultiPointCoordinates getCoordinates()
  {
    return coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return BasicType.GEOMETRY_MULTI_POINT;
  }

  public void setCoordinates(MultiPointCoordinates value)
  {
    coordinates_ = value;
  }
}
