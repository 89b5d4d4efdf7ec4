/*
 * Registers one DataType, with a distinct numeric code and name, for each of four kinds of query
 * value.
 */
package com.sap.xscript.data;

abstract class QueryDataType {

  public static final DataType QUERY_ALIAS = DataType.newType(64, "QueryAlias");
  public static final DataType QUERY_FILTER = DataType.newType(65, "QueryFilter");
  public static final DataType QUERY_FUNCTION_CALL = DataType.newType(66, "QueryFunctionCall");
  public static final DataType QUERY_OPERATOR_CALL = DataType.newType(67, "QueryOperatorCall");

}
