/*
 * Holds an ordered list of geometry values and writes them as one Collection shape. formatShape
 * joins each member's own formatShape output with commas inside "Collection(...)", so the
 * "SRID=code;" prefix that formatWKT adds appears once, for the collection only. The member list
 * starts as GeometryValueList.empty and is replaced whole by setGeometries.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;

/**
 * A collection of geometry values sharing the collection's spatial reference system; its text form
 * is e.g. "SRID=0;Collection(Point(1 2),LineString(1 2,3 4))".
 */
public class GeometryCollection extends GeometryValue
{
  private GeometryValueList geometries_ = GeometryValueList.empty;

  public GeometryCollection()
  {
  }

  public static GeometryCollection castOptional(DataValue value)
  {
    return Any_asNullable_data_GeometryCollection.cast(value);
  }

  public static GeometryCollection castRequired(DataValue value)
  {
    return Any_as_data_GeometryCollection.cast(value);
  }

  /**
   * Members are written without their own SRID.
   */
  @Override
  String formatShape()
  {
    // With no members the result is "Collection()".
    final GeometryValueList members = getGeometries();
    final CharBuffer text = new CharBuffer();
    text.append("Collection(");
    for (int i = 0, n = members.length(); i < n; i++)
    {
      if (i != 0)
      {
        text.append(",");
      }
      text.append(members.get(i).formatShape());
    }
    text.append(")");
    return text.toString();
  }

  @Override
  public DataType getDataType()
  {
    return BasicType.GEOMETRY_COLLECTION;
  }

  public GeometryValueList getGeometries()
  {
    return geometries_;
  }

  public void setGeometries(GeometryValueList value)
  {
    geometries_ = value;
  }
}
