/*
 * A geography value made of other geography values. It starts with the shared
 * GeographyValueList.empty until setGeographies replaces it. formatShape writes each member's
 * shape inside Collection(...), and getDataType reports GEOGRAPHY_COLLECTION.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;

/**
 * A collection of geography values sharing the collection's spatial reference system; its text form
 * is e.g. "SRID=4326;Collection(Point(1 2),LineString(1 2,3 4))".
 */
public class GeographyCollection extends GeographyValue
{
  private GeographyValueList geographies_ = GeographyValueList.empty;

  public GeographyCollection()
  {
  }

  public static GeographyCollection castOptional(DataValue value)
  {
    // The nullable cast helper is used here; castRequired uses Any_as_data_GeographyCollection
    // instead.
    return Any_asNullable_data_GeographyCollection.cast(value);
  }

  public static GeographyCollection castRequired(DataValue value)
  {
    return Any_as_data_GeographyCollection.cast(value);
  }

  /**
   * Members are written without their own SRID.
   */
  @Override
  String formatShape()
  {
    final GeographyValueList members = getGeographies();
    final CharBuffer text = new CharBuffer();
    text.append("Collection(");
    // For example, members Point(1 2) and LineString(1 2,3 4) give "Collection(Point(1
    // 2),LineString(1 2,3 4))", and no members give "Collection()".
    for (int i = 0, n = members.length(); i < n; i++)
    {
      if (i != 0)
      {
        text.append(",");
      }
      // Nested collections recurse through their own formatShape.
      text.append(members.get(i).formatShape());
    }
    text.append(")");
    return text.toString();
  }

  @Override
  public DataType getDataType()
  {
    return BasicType.GEOGRAPHY_COLLECTION;
  }

  public GeographyValueList getGeographies()
  {
    return geographies_;
  }

  public void setGeographies(GeographyValueList value)
  {
    geographies_ = value;
  }
}
