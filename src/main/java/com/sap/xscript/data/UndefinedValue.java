/*
 * Data value for undefined, with type code 0, DataType.unknown and the text "undefined".
 */
package com.sap.xscript.data;

public class UndefinedValue extends DataValue {
	@Override
	public DataType getDataType() {
		return DataType.unknown;
	}

	@Override
	public int getTypeCode() {
		return 0;
	}

	@Override
	public String toString() {
		return "undefined";
	}
}
