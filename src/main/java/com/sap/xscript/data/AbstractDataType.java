/*
 * Declares six DataType constants, each built by DataType.newType from a numeric code between 40
 * and 45 and a type name.
 */
package com.sap.xscript.data;

abstract class AbstractDataType {
  final static public DataType EDM_PRIMITIVE = DataType.newType(40, "Edm.PrimitiveType");
  final static public DataType EDM_UNTYPED = DataType.newType(41, "Edm.Untyped");
  final static public DataType DATA_VALUE = DataType.newType(42, "DataValue");
  final static public DataType COMPLEX_VALUE = DataType.newType(43, "ComplexValue");
  final static public DataType ENTITY_VALUE = DataType.newType(44, "EntityValue");
  final static public DataType ENUM_VALUE = DataType.newType(45, "EnumValue");
}
