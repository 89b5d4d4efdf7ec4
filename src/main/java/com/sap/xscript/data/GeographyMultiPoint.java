/*
 * A geography multi point held as MultiPointCoordinates, starting from
 * MultiPointCoordinates.empty. formatShape passes true to the coordinates' formatWKT, and
 * getDataType reports GEOGRAPHY_MULTI_POINT.
 */
package com.sap.xscript.data;

/**
 * A geography multiPoint; its text form is e.g. "SRID=4326;MultiPoint((1 2),(3 4))".
 */
public class GeographyMultiPoint extends GeographyValue
{
  private MultiPointCoordinates coordinates_ = MultiPointCoordinates.empty;

  public GeographyMultiPoint()
  {
  }

  public static GeographyMultiPoint castOptional(DataValue value)
  {
    // This is the nullable cast, while castRequired uses Any_as_data_GeographyMultiPoint.
    return Any_asNullable_data_GeographyMultiPoint.cast(value);
  }

  public static GeographyMultiPoint castRequired(DataValue value)
  {
    return Any_as_data_GeographyMultiPoint.cast(value);
  }

  @Override
  String formatShape()
  {
    // This writes the shape text only, the form a collection uses for its members.
    return getCoordinates().formatWKT(true);
  }

  public MultiPointCoordinates getCoordinates()
  {
    return coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return BasicType.GEOGRAPHY_MULTI_POINT;
  }

  public void setCoordinates(MultiPointCoordinates value)
  {
    coordinates_ = value;
  }
}
