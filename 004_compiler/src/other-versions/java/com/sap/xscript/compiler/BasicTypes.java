/*
 * Builds a lookup table of the basic data types once, when the class loads, and serves it by
 * integer code or by name. myInit fills a 97-slot list with null placeholders and puts each
 * BasicType constant into the slot of its code. It then walks the list in code order and copies
 * every non-null entry into a name map. create stores both collections in a fresh instance through
 * the private setters. byCode and byName only read those collections, and the setters are called
 * only from create, so the shared singleton does not change after it is built.
 */
package com.sap.xscript.compiler;

class BasicTypes
/* Attributes */
{
	public final static BasicTypes singleton = BasicTypes.myInit();

	private DataTypeList _list; // Use property "list" to access.
	private DataTypeMap _map; // Use property "map" to access.

/* Constructors */
	private BasicTypes()
	{
	}

/* Methods */
	public DataType byCode(int code)
	{
		final DataTypeList list = this.get_list();
		// Codes outside 0..96 return null without touching the list. A code inside that range that
		// was never assigned, such as 17, also returns null because its slot still holds the
		// placeholder.
		return ((code >= 0) && (code < list.length())) ? (DataType)list.getNullable(code) : null;
	}

	public DataType byName(String name)
	{
		final DataTypeMap map = this.get_map();
		// Lookup uses the name each type reports through getName, as it was recorded in myInit.
		return (DataType)map.get(name);
	}

/* Getters/Setters */
	private DataTypeList get_list()
	{
		return (DataTypeList)CheckProperty.isDefined(this, "_list", this._list);
	}

	private DataTypeMap get_map()
	{
		return (DataTypeMap)CheckProperty.isDefined(this, "_map", this._map);
	}

/* External */
	public static BasicTypes myInit()
	{
		final DataTypeList list = new DataTypeList();
		// Set all values to "null"
		for (int i = 0; i <= 96; i++)
		{
			list.getUntypedList().add(null);
		}
		// Slots are assigned by code, not in sequence, so gaps such as 17, 28 to 30 and 39 to 40
		// stay null.
		list.set(0, BasicType.UNKNOWN);
		list.set(50, BasicType.OBJECT);

		list.set(1, BasicType.STRING);
		list.set(2, BasicType.BINARY);
		list.set(3, BasicType.BOOLEAN);
		list.set(4, BasicType.CHAR);
		list.set(5, BasicType.BYTE);
		list.set(6, BasicType.SHORT);
		list.set(7, BasicType.INT);
		list.set(8, BasicType.LONG);
		list.set(9, BasicType.INTEGER);
		list.set(10, BasicType.DECIMAL);
		list.set(11, BasicType.FLOAT);
		list.set(12, BasicType.DOUBLE);
		list.set(13, BasicType.UNSIGNED_BYTE);
		list.set(14, BasicType.UNSIGNED_SHORT);
		list.set(15, BasicType.UNSIGNED_INT);
		list.set(16, BasicType.UNSIGNED_LONG);
		list.set(18, BasicType.GUID_VALUE);
		list.set(19, BasicType.BYTE_STREAM);
		list.set(20, BasicType.CHAR_STREAM);
		list.set(64, BasicType.DELTA_STREAM);
		list.set(21, BasicType.STREAM_LINK);
		list.set(60, BasicType.LIST);
		list.set(22, BasicType.LOCAL_DATE);
		list.set(23, BasicType.LOCAL_TIME);
		list.set(24, BasicType.LOCAL_DATE_TIME);
		list.set(25, BasicType.GLOBAL_DATE_TIME);
		list.set(26, BasicType.DAY_TIME_DURATION);
		list.set(27, BasicType.YEAR_MONTH_DURATION);
		list.set(31, BasicType.GEOGRAPHY_VALUE);
		list.set(32, BasicType.GEOGRAPHY_POINT);
		list.set(34, BasicType.GEOGRAPHY_LINE_STRING);
		list.set(36, BasicType.GEOGRAPHY_POLYGON);
		list.set(33, BasicType.GEOGRAPHY_MULTI_POINT);
		list.set(35, BasicType.GEOGRAPHY_MULTI_LINE_STRING);
		list.set(37, BasicType.GEOGRAPHY_MULTI_POLYGON);
		list.set(38, BasicType.GEOGRAPHY_COLLECTION);
		list.set(41, BasicType.GEOMETRY_VALUE);
		list.set(42, BasicType.GEOMETRY_POINT);
		list.set(44, BasicType.GEOMETRY_LINE_STRING);
		list.set(46, BasicType.GEOMETRY_POLYGON);
		list.set(43, BasicType.GEOMETRY_MULTI_POINT);
		list.set(45, BasicType.GEOMETRY_MULTI_LINE_STRING);
		list.set(47, BasicType.GEOMETRY_MULTI_POLYGON);
		list.set(48, BasicType.GEOMETRY_COLLECTION);
		list.set(49, BasicType.EDM_PRIMITIVE);
		list.set(80, BasicType.PATH);
		list.set(81, BasicType.PATH_EXPRESSION);
		list.set(82, BasicType.ANNOTATION_PATH);
		list.set(84, BasicType.NAVIGATION_PATH);
		list.set(83, BasicType.STRUCTURAL_PATH);
		list.set(85, BasicType.PROPERTY_PATH);
		list.set(87, BasicType.DYNAMIC_PATH);

		final DataTypeMap map = new DataTypeMap();
		final int count = list.length();
		// The walk goes by ascending code, so if two types ever reported the same name, the one
		// with the higher code would end up in the map.
		for (int i = 0; i < count; i++)
		{
			final DataType dt = list.getNullable(i);
			// Null placeholders are skipped, so the map holds only assigned types.
			if (dt != null)
			{
				map.set(dt.getName(), dt);
			}
		}

		return BasicTypes.create(list, map);
	}

	private void set_list(DataTypeList value)
	{
		this._list = value;
	}

	private void set_map(DataTypeMap value)
	{
		this._map = value;
	}

	private static BasicTypes create(DataTypeList list, DataTypeMap map)
	{
		final BasicTypes result = new BasicTypes();
		result.set_list(list);
		result.set_map(map);
		return result;
	}

}
