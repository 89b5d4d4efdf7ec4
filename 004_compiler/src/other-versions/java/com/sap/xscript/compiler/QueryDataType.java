/*
 * Declares four query-related DataType constants, each created by DataType.newType from a numeric
 * code and a name, with the codes running consecutively from 64 to 67.
 */
package com.sap.xscript.compiler;

abstract class QueryDataType {
	public static final com.sap.xscript.core.DataType QUERY_ALIAS = com.sap.xscript.core.DataType.newType(64, "QueryAlias");
	public static final com.sap.xscript.core.DataType QUERY_FILTER = com.sap.xscript.core.DataType.newType(65, "QueryFilter");
	public static final com.sap.xscript.core.DataType QUERY_FUNCTION_CALL = com.sap.xscript.core.DataType.newType(66, "QueryFunctionCall");
	public static final com.sap.xscript.core.DataType QUERY_OPERATOR_CALL = com.sap.xscript.core.DataType.newType(67, "QueryOperatorCall");
}
