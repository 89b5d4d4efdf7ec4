/*
 * Builds a fixed registry of basic data types once, at class load, and answers lookups by numeric
 * code or by name. myInit places each type at its own code in a list. It then walks that list and
 * indexes each non-null entry by its getName() in a map, and _new1 stores both structures in the
 * instance held by singleton. byCode and byName only read these two fields, through getters that
 * pass each field to CheckProperty.isDefined.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

/** Generated class BasicTypes (singleton) **/
class BasicTypes
{
	/**
	 * Private, so the only instances are made by _new1, which sets both properties before
	 * returning the object.
	 */
	private BasicTypes()
	{
	}
	
	/**
	 * Returns null for a negative code or one not below the list length. A code inside that range
	 * that was never set, such as 17, yields whatever getNullable holds there, which myInit's loop
	 * treats as possibly null.
	 */
	public DataType byCode(int typeCode)
	{
		DataTypeList list = getMy_list();
		if (typeCode >= 0 && typeCode < list.length())
		{
			return list.getNullable(typeCode);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Names are the getName() of each registered type, so byName on a type's name returns the same
	 * object the list holds at that type's code.
	 */
	public DataType byName(String typeName)
	{
		DataTypeMap map = getMy_map();
		return map.get(typeName);
	}
	
	/**
	 * Hands the field and its property label to CheckProperty.isDefined and casts the result back;
	 * the matching setter is called only from _new1.
	 */
	private DataTypeList getMy_list()
	{
		return (DataTypeList)CheckProperty.isDefined(this, "BasicTypes.my_list", my_list_);
	}
	
	private void setMy_list(DataTypeList value_in)
	{
		my_list_ = value_in;
	}
	
	/** Property BasicTypes.my_list **/
	private DataTypeList my_list_;
	
	private DataTypeMap getMy_map()
	{
		return (DataTypeMap)CheckProperty.isDefined(this, "BasicTypes.my_map", my_map_);
	}
	
	private void setMy_map(DataTypeMap value_in)
	{
		my_map_ = value_in;
	}
	
	/** Property BasicTypes.my_map **/
	private DataTypeMap my_map_;
	
	/**
	 * Codes are set out of order and leave gaps (17, 28 to 30, 39, 40 and more), so entries are
	 * found by index, not by counting. The map is filled only after the last set call, so it
	 * covers every registered type.
	 */
	public static BasicTypes myInit()
	{
		DataTypeList list = new DataTypeList();
		list.set(0, DataType.getBasic(0, "unknown"));
		list.set(50, DataType.getBasic(50, "object"));
		list.set(1, DataType.getBasic(1, "string"));
		list.set(2, DataType.getBasic(2, "binary"));
		list.set(3, DataType.getBasic(3, "boolean"));
		list.set(4, DataType.getBasic(4, "char"));
		list.set(5, DataType.getBasic(5, "byte"));
		list.set(6, DataType.getBasic(6, "short"));
		list.set(7, DataType.getBasic(7, "int"));
		list.set(8, DataType.getBasic(8, "long"));
		list.set(9, DataType.getBasic(9, "integer"));
		list.set(10, DataType.getBasic(10, "decimal"));
		list.set(11, DataType.getBasic(11, "float"));
		list.set(12, DataType.getBasic(12, "double"));
		list.set(13, DataType.getBasic(13, "unsignedByte"));
		list.set(14, DataType.getBasic(14, "unsignedShort"));
		list.set(15, DataType.getBasic(15, "unsignedInt"));
		list.set(16, DataType.getBasic(16, "unsignedLong"));
		list.set(18, DataType.getBasic(18, "GuidValue"));
		list.set(19, DataType.getBasic(19, "ByteStream"));
		list.set(20, DataType.getBasic(20, "CharStream"));
		list.set(21, DataType.getBasic(21, "StreamLink"));
		list.set(60, DataType.getBasic(60, "List"));
		list.set(22, DataType.getBasic(22, "LocalDate"));
		list.set(23, DataType.getBasic(23, "LocalTime"));
		list.set(24, DataType.getBasic(24, "LocalDateTime"));
		list.set(25, DataType.getBasic(25, "GlobalDateTime"));
		list.set(26, DataType.getBasic(26, "DayTimeDuration"));
		list.set(27, DataType.getBasic(27, "YearMonthDuration"));
		list.set(31, DataType.getBasic(31, "GeographyValue"));
		list.set(32, DataType.getBasic(32, "GeographyPoint"));
		list.set(34, DataType.getBasic(34, "GeographyLineString"));
		list.set(36, DataType.getBasic(36, "GeographyPolygon"));
		list.set(33, DataType.getBasic(33, "GeographyMultiPoint"));
		list.set(35, DataType.getBasic(35, "GeographyMultiLineString"));
		list.set(37, DataType.getBasic(37, "GeographyMultiPolygon"));
		list.set(38, DataType.getBasic(38, "GeographyCollection"));
		list.set(41, DataType.getBasic(41, "GeometryValue"));
		list.set(42, DataType.getBasic(42, "GeometryPoint"));
		list.set(44, DataType.getBasic(44, "GeometryLineString"));
		list.set(46, DataType.getBasic(46, "GeometryPolygon"));
		list.set(43, DataType.getBasic(43, "GeometryMultiPoint"));
		list.set(45, DataType.getBasic(45, "GeometryMultiLineString"));
		list.set(47, DataType.getBasic(47, "GeometryMultiPolygon"));
		list.set(48, DataType.getBasic(48, "GeometryCollection"));
		list.set(49, DataType.getBasic(49, "Edm.PrimitiveType"));
		list.set(80, DataType.getBasic(80, "DataPath"));
		list.set(81, DataType.getBasic(81, "PathExpression"));
		list.set(82, DataType.getBasic(82, "AnnotationPath"));
		list.set(84, DataType.getBasic(84, "NavigationPath"));
		list.set(83, DataType.getBasic(83, "StructuralPath"));
		list.set(86, DataType.getBasic(86, "DynamicPath"));
		// Index every registered type by its name; unused codes stay null.
		DataTypeMap map = new DataTypeMap();
		int n = list.length();
		for (int i = 0; i < n; i++)
		{
			DataType dt = list.getNullable(i);
			if (dt != null)
			{
				map.set(dt.getName(), dt);
			}
		}
		return _new1(list, map);
	}
	private static BasicTypes _new1(DataTypeList list, DataTypeMap map)
	{
		BasicTypes this_ = new BasicTypes();
		this_.setMy_list(list);
		this_.setMy_map(map);
		return this_;
	}
	
	/** Property BasicTypes.singleton **/
	public static final BasicTypes singleton = myInit();
}
