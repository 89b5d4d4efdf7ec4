/*
 * Holds one registry of every built-in DataType, indexed two ways: by numeric code in a list and
 * by name in a map. myInit fills a null-padded list with addTo, checks that no code slot is left
 * empty, and builds the name map from the list. It marks everything with
 * ObjectLifetime.immortalize and stores it in the singleton, which byCode and byName then read.
 */
package com.sap.xscript.compiler;

class DataTypes {
	/**
	 * These start as the shared empty containers, and _new1 replaces them with the built list and
	 * map.
	 */
	private DataTypeList _list = DataTypeList.empty;
	private DataTypeMap _map = DataTypeMap.empty;

	/**
	 * Built once when the class is initialised, so the registry is complete before any lookup.
	 */
	public static final DataTypes singleton = myInit();

	private DataTypes()
	{
	}

	/**
	 * Puts a type at the slot given by its code. If that slot is already taken, it reports the
	 * clash with both type names through Assert.error and then stores the new type.
	 */
	private static void addTo(final DataTypeList list, final DataType type)
	{
		DataType existing;

		int code = type.getCode();

		existing = list.getNullable(code);
		if (existing != null)
		{
			Assert.error("DataType code (" + code + ") was used twice (" + existing.getName() + ", " + type.getName() + ").");
		}

		list.set(code, type);
	}

	public DataType byCode(final int code)
	{
		DataTypeList list = _list;
		// Codes outside 0..length-1 give null instead of an index error, so byCode(-1) and
		// byCode(68) both return null.
		return (code >= 0 && code < list.length()) ? list.getNullable(code) : null;
	}

	public DataType byName(final String name)
	{
		return _map.get(name);
	}

	public static DataTypes myInit()
	{
		DataTypeMap map;
		DataTypeList list;

		int i;
		DataType dt;
		int n;

		// The list is filled with 68 nulls first so that set(code, type) can write any slot
		// directly and getNullable can find a duplicate. Exactly 68 addTo calls follow, one for
		// each slot.
		list = new DataTypeList(68);
		// 68 entries of null
		for (i = 0; i <= 67; i++)
		{
			list.addNullable(null);
		}

		// Basic Types
		addTo(list, BasicType.UNKNOWN);
		addTo(list, BasicType.BINARY);
		addTo(list, BasicType.BOOLEAN);
		addTo(list, BasicType.BYTE);
		addTo(list, BasicType.CHAR);
		addTo(list, BasicType.DAY_TIME_DURATION);
		addTo(list, BasicType.DECIMAL);
		addTo(list, BasicType.DOUBLE);
		addTo(list, BasicType.FLOAT);
		addTo(list, BasicType.GEOGRAPHY_COLLECTION);
		addTo(list, BasicType.GEOGRAPHY_LINE_STRING);
		addTo(list, BasicType.GEOGRAPHY_MULTI_LINE_STRING);
		addTo(list, BasicType.GEOGRAPHY_MULTI_POINT);
		addTo(list, BasicType.GEOGRAPHY_MULTI_POLYGON);
		addTo(list, BasicType.GEOGRAPHY_POINT);
		addTo(list, BasicType.GEOGRAPHY_POLYGON);
		addTo(list, BasicType.GEOGRAPHY_VALUE);
		addTo(list, BasicType.GEOMETRY_COLLECTION);
		addTo(list, BasicType.GEOMETRY_LINE_STRING);
		addTo(list, BasicType.GEOMETRY_MULTI_LINE_STRING);
		addTo(list, BasicType.GEOMETRY_MULTI_POINT);
		addTo(list, BasicType.GEOMETRY_MULTI_POLYGON);
		addTo(list, BasicType.GEOMETRY_POINT);
		addTo(list, BasicType.GEOMETRY_POLYGON);
		addTo(list, BasicType.GEOMETRY_VALUE);
		addTo(list, BasicType.GLOBAL_DATE_TIME);
		addTo(list, BasicType.GUID_VALUE);
		addTo(list, BasicType.INT);
		addTo(list, BasicType.INTEGER);
		addTo(list, BasicType.LOCAL_DATE_TIME);
		addTo(list, BasicType.LOCAL_DATE);
		addTo(list, BasicType.LOCAL_TIME);
		addTo(list, BasicType.LONG);
		addTo(list, BasicType.SHORT);
		addTo(list, BasicType.STRING);
		addTo(list, BasicType.UNSIGNED_BYTE);
		addTo(list, BasicType.UNSIGNED_INT);
		addTo(list, BasicType.UNSIGNED_LONG);
		addTo(list, BasicType.UNSIGNED_SHORT);
		addTo(list, BasicType.YEAR_MONTH_DURATION);

		// Abstract Types
		addTo(list, AbstractDataType.EDM_PRIMITIVE);
		addTo(list, AbstractDataType.EDM_UNTYPED);
		addTo(list, AbstractDataType.DATA_VALUE);
		addTo(list, AbstractDataType.COMPLEX_VALUE);
		addTo(list, AbstractDataType.ENTITY_VALUE);
		addTo(list, AbstractDataType.ENUM_VALUE);

		// CollectionDataType
		addTo(list, CollectionDataType.COMPLEX_VALUE_LIST);
		addTo(list, CollectionDataType.DATA_VALUE_LIST);
		addTo(list, CollectionDataType.ENTITY_VALUE_LIST);
		addTo(list, CollectionDataType.LIST);
		addTo(list, CollectionDataType.MAP);
		addTo(list, CollectionDataType.SET);

		// PathDataType
		addTo(list, PathDataType.ANNOTATION_PATH);
		addTo(list, PathDataType.DYNAMIC_PATH);
		addTo(list, PathDataType.NAVIGATION_PATH);
		addTo(list, PathDataType.PATH_EXPRESSION);
		addTo(list, PathDataType.PATH);
		addTo(list, PathDataType.PROPERTY_PATH);
		addTo(list, PathDataType.STRUCTURAL_PATH);
		addTo(list, PathDataType.TARGET_PATH);

		// QueryDataType
		addTo(list, QueryDataType.QUERY_ALIAS);
		addTo(list, QueryDataType.QUERY_FILTER);
		addTo(list, QueryDataType.QUERY_FUNCTION_CALL);
		addTo(list, QueryDataType.QUERY_OPERATOR_CALL);

		// StreamDataType
		addTo(list, StreamDataType.BYTE_STREAM);
		addTo(list, StreamDataType.CHAR_STREAM);
		addTo(list, StreamDataType.DELTA_STREAM);
		addTo(list, StreamDataType.STREAM_LINK);

		// DataTypeMap
		map = new DataTypeMap();

		// Each slot must be filled. A gap is reported with its code, and each type that is present
		// is kept alive and indexed by its name.
		n = list.length();
		for (i = 0; i < n; i++)
		{
			dt = list.getNullable(i);
			if (dt != null)
			{
				ObjectLifetime.immortalize(dt);

				map.set(dt.getName(), dt);
			}
			else
			{
				Assert.error("Missing DataType for code: " + i + ".");
			}
		}

		// The typed wrappers and the untyped list and map underneath them are all marked immortal.
		ObjectLifetime.immortalize(list);
		ObjectLifetime.immortalize(map);

		ObjectLifetime.immortalize(list.getUntypedList());
		ObjectLifetime.immortalize(map.getUntypedMap());

		return _new1(list, map);
	}

	private static DataTypes _new1(DataTypeList list, DataTypeMap map)
	{
		DataTypes dataTypes;

		dataTypes = new DataTypes();
		dataTypes._list = list;
		dataTypes._map = map;

		return dataTypes;
	}
 }
