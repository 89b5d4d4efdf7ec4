/*
 * A geography point held as PointCoordinates, starting from PointCoordinates.empty. formatShape
 * passes true to the coordinates' formatWKT, getDataType reports GEOGRAPHY_POINT, and withXY
 * builds a point in one call.
 */
package com.sap.xscript.data;

/**
 * A geography point; its text form is e.g. "SRID=4326;Point(1 2)".
 */
public class GeographyPoint extends GeographyValue
{
  private PointCoordinates coordinates_ = PointCoordinates.empty;

  public GeographyPoint()
  {
  }

  public static GeographyPoint castOptional(DataValue value)
  {
    // This is the nullable cast, while castRequired uses Any_as_data_GeographyPoint.
    return Any_asNullable_data_GeographyPoint.cast(value);
  }

  public static GeographyPoint castRequired(DataValue value)
  {
    return Any_as_data_GeographyPoint.cast(value);
  }

  @Override
  String formatShape()
  {
    // This writes the shape text only, the form a collection uses for its members.
    return getCoordinates().formatWKT(true);
  }

  public PointCoordinates getCoordinates()
  {
    return coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return BasicType.GEOGRAPHY_POINT;
  }

  public void setCoordinates(PointCoordinates value)
  {
    coordinates_ = value;
  }

  /**
   * The new point keeps the SRS code 4326 set by GeographyValue's constructor, because only the
   * coordinates are set here.
   */
  public static GeographyPoint withXY(double x, double y)
  {
    final GeographyPoint value = new GeographyPoint();
    value.setCoordinates(PointCoordinates.withXY(x, y));
    return value;
  }
}
