/*
 * Geometry value holding one line string. formatShape delegates to LineStringCoordinates.formatWKT
 * with the "LineString" prefix requested, and the inherited formatWKT adds the SRID. Coordinates
 * begin as the shared LineStringCoordinates.empty, so give a new value its own list through
 * setCoordinates before adding points.
 */
package com.sap.xscript.data;

/**
 * A geometry lineString; its text form is e.g. "SRID=0;LineString(1 2,3 4)".
 */
public class GeometryLineString extends GeometryValue
{
  private LineStringCoordinates coordinates_ = LineStringCoordinates.empty;

  public GeometryLineString()
  {
  }

  public static GeometryLineString castOptional(DataValue value)
  {
    return Any_asNullable_data_GeometryLineString.cast(value);
  }

  public static GeometryLineString castRequired(DataValue value)
  {
    return Any_as_data_GeometryLineString.cast(value);
  }

  @Override
  String formatShape()
  {
    return getCoordinates().formatWKT(true);
  }

  public LineStringCoordinates getCoordinates()
  {
    return coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return BasicType.GEOMETRY_LINE_STRING;
  }

  public void setCoordinates(LineStringCoordinates value)
  {
    coordinates_ = value;
  }
}
