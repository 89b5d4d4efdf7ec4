/*
 * Registry of the built-in data types, built once into the static singleton. myInit fills a list
 * indexed by numeric type code, with unassigned codes left null, then builds a name map from every
 * non-null slot. byCode and byName only read these two structures and never change them.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

class BasicTypes
{
	// field _list
	private DataTypeList _list_;
	
	/**
	 * The list is read through CheckProperty.isDefined under the name "_list"; _new1 sets both
	 * fields right after construction, so the singleton has them.
	 */
	private DataTypeList get_list() { return CheckProperty.isDefined(this, "_list", _list_); }
	
	private void set_list(DataTypeList value) { _list_ = value; }
	
	// field _map
	private DataTypeMap _map_;
	
	private DataTypeMap get_map() { return CheckProperty.isDefined(this, "_map", _map_); }
	
	private void set_map(DataTypeMap value) { _map_ = value; }
	
	// constructor
	private BasicTypes()
	{
	}
	
	public DataType byCode(int code)
	{
		DataTypeList list = get_list();
				
		// Codes outside the list return null instead of failing, and in-range codes without a type
		// do too: byCode(7) gives INT, byCode(17) and byCode(97) give null.
		return (code >= 0 && code < list.length())
				? list.getNullable(code)
				: null;
	}
	
	public DataType byName(String name)
	{
		// Keys are the getName() values of the registered types, so only names of types placed in
		// the list can be found.
		return get_map().get(name);		
	}
	
	/**
	 * Built once when the class initializes, by running myInit.
	 */
	public static final BasicTypes singleton = myInit();
	
	public static BasicTypes myInit()
	{	
		// data type list
		DataTypeList list = new DataTypeList();
	
		// initialize all elements with null
		{
			// Adds 97 nulls for codes 0 through 96, so set() can address every code used below,
			// the highest being 87.
			for (int i = 0; i <= 96; i++)
			{
				list.getUntypedList().add(null);
			}
		}
		
		// add all standard types to the list
		{
			// special types
			list.set(0, BasicType.UNKNOWN);
			// Codes are not contiguous: 17, 28-30, 39-40, 51-59, 61-63, 65-79, 86 and 88-96 are
			// never assigned and stay null.
			list.set(50, BasicType.OBJECT);
			
			// simple data types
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
			
			// date and time
			list.set(22, BasicType.LOCAL_DATE);
			list.set(23, BasicType.LOCAL_TIME);
			list.set(24, BasicType.LOCAL_DATE_TIME);
			list.set(25, BasicType.GLOBAL_DATE_TIME);
			list.set(26, BasicType.DAY_TIME_DURATION);
			list.set(27, BasicType.YEAR_MONTH_DURATION);
			
			// Edm specific types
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
			
			// Paths
			list.set(80, BasicType.PATH);
			list.set(81, BasicType.PATH_EXPRESSION);
			list.set(82, BasicType.ANNOTATION_PATH);
			list.set(84, BasicType.NAVIGATION_PATH);
			list.set(83, BasicType.STRUCTURAL_PATH);
			list.set(85, BasicType.PROPERTY_PATH);
			list.set(87, BasicType.DYNAMIC_PATH);
		}
		
		// initialize the fast name lookup
		DataTypeMap map = new DataTypeMap();
		{		
			for (int i = 0, n = list.length(); i < n; i++)
			{
				DataType dt = list.getNullable(i);
				
				// Skips the empty slots so only assigned types get a name entry.
				if (dt != null)
				{
					map.set(dt.getName(), dt);
				}
			}
		}
		
		return _new1(list, map);
	}
	
	private static BasicTypes _new1(DataTypeList aList
			, DataTypeMap aMap
			)
	{
		BasicTypes x = new BasicTypes();
		x.set_list(aList);
		x.set_map(aMap);
		return x;
	}	
}
