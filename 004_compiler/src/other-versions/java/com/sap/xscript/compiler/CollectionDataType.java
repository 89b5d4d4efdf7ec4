/*
 * Collection type descriptors shared across the compiler: three collection types created by name,
 * and three list types built over the abstract data, complex and entity value types.
 */
package com.sap.xscript.compiler;

abstract class CollectionDataType
{
	public static final DataType LIST = DataType.newType(46, "List");
	public static final DataType MAP = DataType.newType(47, "Map");
	public static final DataType SET = DataType.newType(48, "Set");
	public static final DataType DATA_VALUE_LIST = DataType.newList(49, AbstractDataType.DATA_VALUE);
	public static final DataType COMPLEX_VALUE_LIST = DataType.newList(50, AbstractDataType.COMPLEX_VALUE);
	public static final DataType ENTITY_VALUE_LIST = DataType.newList(51, AbstractDataType.ENTITY_VALUE);
}
