package com.sap.xscript.compiler;

/**
 * Reports type code 0 and DataType.unknown, and prints "undefined".
 */
class UndefinedValue extends DataValue {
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
