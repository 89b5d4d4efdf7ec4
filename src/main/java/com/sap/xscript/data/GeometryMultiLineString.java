/*
 * Geometry value made of several line strings, kept as MultiLineStringCoordinates. formatShape
 * passes true to that object's formatWKT to get the shape text, and the inherited formatWKT puts
 * "SRID=code;" in front. Every new instance refers to the same MultiLineStringCoordinates.empty
 * object until setCoordinates installs a list of its own.
 */
package com.sap.xscript.data;

/**
 * A geometry multiLineString; its text form is e.g. "SRID=0;MultiLineString((1 2,3 4),(5 6,7 8))".
 */
public class GeometryMultiLineString extends GeometryValue
{
  private MultiLineStringCoordinates coordinates_ = MultiLineStringCoordinates.empty;

  public GeometryMultiLineString()
  {
  }

  public static GeometryMultiLineString castOptional(DataValue value)
  {
    return Any_asNullable_data_GeometryMultiLineString.cast(value);
  }

  public static GeometryMultiLineString castRequired(DataValue value)
  {
    return Any_as_data_GeometryMultiLineString.cast(value);
  }

  @Override
  String formatShape()
  {
    return getCoordinates().formatWKT(true);
  }

  public MultiLineStringCoordinates getCoordinates()
  {
    return coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return BasicType.GEOMETRY_MULTI_LINE_STRING;
  }

  public void setCoordinates(MultiLineStringCoordinates value)
  {
    coordinates_ = value;
  }
}
