/*
 * A registry of every known DataType, built once when the class is loaded, through the singleton
 * field. myInit makes a table of 68 null slots and places each type at the index given by its own
 * getCode() through addTo, which fails on a code that is used twice. It then fails on any slot
 * still left empty and fills a DataTypeMap keyed by name. byCode reads the table and byName reads
 * the map. Both structures and every type in them are passed to ObjectLifetime.immortalize before
 * the instance is built.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.ObjectLifetime;

class DataTypes
{
  private DataTypes()
  {
  }

  /**
   * Places the type at the slot given by its code. The code must fall within the table's slots.
   */
  private static void addTo(DataTypeList list, DataType type)
  {
    // read parameters:

    int code = type.getCode();

    // local variables:

    DataType existing = list.getNullable(code);

    // execute:

    if (existing != null)
    {
      // The message names both types, for example "DataType code (7) was used twice (first,
      // second)." when two types report code 7.
      Assert.error(CharBuffer.join6(CharBuffer.join2("DataType code (", IntFunction.toString(code)), ") was used twice (", existing.getName(), ", ", type.getName(), ")."));
    }
    list.set(code, type);
  }

  // byCode
  public DataType byCode(int code)
  {
    // local variables:

    DataTypeList list = this._list;

    // execute:

    if ((code >= 0) && (code < list.length()))
    {
      return list.getNullable(code);
    }
    return null;
  }

  // byName
  public DataType byName(String name)
  {
    // Looks the name up in the map built by myInit, and gives null when the map holds nothing for
    // that name.
    return this._map.get(name);
  }

  // myInit
  public static DataTypes myInit()
  {
    // result

    DataTypeList codeToDataType = new DataTypeList(68);

    // initialize:

    int i = 0;

    // Adds 68 nulls, for codes 0 to 67, so that addTo can set any of those slots and find empty
    // ones through getNullable.
    for (i = 0;
      i <= 67;
      i++)
    {
      codeToDataType.addNullable(null);
    }

    // execute:

    addTo(codeToDataType, BasicType.UNKNOWN);
    // Slot positions come from each type's getCode() and not from the order of these calls; the
    // order only decides which name appears first in a duplicate-code error.
    addTo(codeToDataType, BasicType.BINARY);
    addTo(codeToDataType, BasicType.BOOLEAN);
    addTo(codeToDataType, BasicType.BYTE);
    addTo(codeToDataType, BasicType.CHAR);
    addTo(codeToDataType, BasicType.DAY_TIME_DURATION);
    addTo(codeToDataType, BasicType.DECIMAL);
    addTo(codeToDataType, BasicType.DOUBLE);
    addTo(codeToDataType, BasicType.FLOAT);
    addTo(codeToDataType, BasicType.GEOGRAPHY_COLLECTION);
    addTo(codeToDataType, BasicType.GEOGRAPHY_LINE_STRING);
    addTo(codeToDataType, BasicType.GEOGRAPHY_MULTI_LINE_STRING);
    addTo(codeToDataType, BasicType.GEOGRAPHY_MULTI_POINT);
    addTo(codeToDataType, BasicType.GEOGRAPHY_MULTI_POLYGON);
    addTo(codeToDataType, BasicType.GEOGRAPHY_POINT);
    addTo(codeToDataType, BasicType.GEOGRAPHY_POLYGON);
    addTo(codeToDataType, BasicType.GEOGRAPHY_VALUE);
    addTo(codeToDataType, BasicType.GEOMETRY_COLLECTION);
    addTo(codeToDataType, BasicType.GEOMETRY_LINE_STRING);
    addTo(codeToDataType, BasicType.GEOMETRY_MULTI_LINE_STRING);
    addTo(codeToDataType, BasicType.GEOMETRY_MULTI_POINT);
    addTo(codeToDataType, BasicType.GEOMETRY_MULTI_POLYGON);
    addTo(codeToDataType, BasicType.GEOMETRY_POINT);
    addTo(codeToDataType, BasicType.GEOMETRY_POLYGON);
    addTo(codeToDataType, BasicType.GEOMETRY_VALUE);
    addTo(codeToDataType, BasicType.GLOBAL_DATE_TIME);
    addTo(codeToDataType, BasicType.GUID_VALUE);
    addTo(codeToDataType, BasicType.INT);
    addTo(codeToDataType, BasicType.INTEGER);
    addTo(codeToDataType, BasicType.LOCAL_DATE_TIME);
    addTo(codeToDataType, BasicType.LOCAL_DATE);
    addTo(codeToDataType, BasicType.LOCAL_TIME);
    addTo(codeToDataType, BasicType.LONG);
    addTo(codeToDataType, BasicType.SHORT);
    addTo(codeToDataType, BasicType.STRING);
    addTo(codeToDataType, BasicType.UNSIGNED_BYTE);
    addTo(codeToDataType, BasicType.UNSIGNED_INT);
    addTo(codeToDataType, BasicType.UNSIGNED_LONG);
    addTo(codeToDataType, BasicType.UNSIGNED_SHORT);
    addTo(codeToDataType, BasicType.YEAR_MONTH_DURATION);
    addTo(codeToDataType, AbstractDataType.EDM_PRIMITIVE);
    addTo(codeToDataType, AbstractDataType.EDM_UNTYPED);
    addTo(codeToDataType, AbstractDataType.DATA_VALUE);
    addTo(codeToDataType, AbstractDataType.COMPLEX_VALUE);
    addTo(codeToDataType, AbstractDataType.ENTITY_VALUE);
    addTo(codeToDataType, AbstractDataType.ENUM_VALUE);
    addTo(codeToDataType, CollectionDataType.COMPLEX_VALUE_LIST);
    addTo(codeToDataType, CollectionDataType.DATA_VALUE_LIST);
    addTo(codeToDataType, CollectionDataType.ENTITY_VALUE_LIST);
    addTo(codeToDataType, CollectionDataType.LIST);
    addTo(codeToDataType, CollectionDataType.MAP);
    addTo(codeToDataType, CollectionDataType.SET);
    addTo(codeToDataType, PathDataType.ANNOTATION_PATH);
    addTo(codeToDataType, PathDataType.DYNAMIC_PATH);
    addTo(codeToDataType, PathDataType.NAVIGATION_PATH);
    addTo(codeToDataType, PathDataType.PATH_EXPRESSION);
    addTo(codeToDataType, PathDataType.PATH);
    addTo(codeToDataType, PathDataType.PROPERTY_PATH);
    addTo(codeToDataType, PathDataType.STRUCTURAL_PATH);
    addTo(codeToDataType, PathDataType.TARGET_PATH);
    addTo(codeToDataType, QueryDataType.QUERY_ALIAS);
    addTo(codeToDataType, QueryDataType.QUERY_FILTER);
    addTo(codeToDataType, QueryDataType.QUERY_FUNCTION_CALL);
    addTo(codeToDataType, QueryDataType.QUERY_OPERATOR_CALL);
    addTo(codeToDataType, StreamDataType.BYTE_STREAM);
    addTo(codeToDataType, StreamDataType.CHAR_STREAM);
    addTo(codeToDataType, StreamDataType.DELTA_STREAM);
    addTo(codeToDataType, StreamDataType.STREAM_LINK);

    // complete initialization:

    DataTypeList list = codeToDataType;

    DataTypeMap map = new DataTypeMap();

    // initialize:

    DataType datatype = null;
    // After registration, the table's length is still the 68 slots made by the padding loop.
    int list_length = list.length();

    // execute:
    for (i = 0;
      i < list_length;
      i++)
    {
      datatype = list.getNullable(i);
      // Every slot must be filled: an empty slot, for example when no type reports code 12, raises
      // "Missing DataType for code: 12."
      if (datatype != null)
      {
        ObjectLifetime.immortalize(datatype);
        // Each type is stored in the map under its getName().
        map.set(datatype.getName(), datatype);
      }
      else
      {
        Assert.error(CharBuffer.join2(CharBuffer.join2("Missing DataType for code: ", IntFunction.toString(i)), "."));
      }
    }
    // The table, the map and their untyped storage are all immortalized.
    ObjectLifetime.immortalize(list);
    ObjectLifetime.immortalize(map);
    ObjectLifetime.immortalize(list.getUntypedList());
    ObjectLifetime.immortalize(map.getUntypedMap());
    return _new1(list, map);
  }

  // singleton
  public static final DataTypes singleton = myInit();

  // codeToDataType
  private DataTypeList _list;

  // byName
  private DataTypeMap _map;

  // initializers

  {
    // The fields start as the shared empty list and map; _new1 then replaces them with the built
    // table and map.
    DataTypes_initialize();
  }

  private void DataTypes_initialize()
  {
    this._list = DataTypeList.empty;
    this._map = DataTypeMap.empty;
  }

  private static DataTypes _new1(DataTypeList list, DataTypeMap map)
  {
    // The private constructor is called only from here, and myInit reaches it through this method.
    DataTypes x = new DataTypes();
    x._list = list;
    x._map = map;
    return x;
  }
}
