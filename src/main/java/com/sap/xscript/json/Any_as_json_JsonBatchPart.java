/*
 * Narrows an untyped value to JsonBatchPart with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_json_JsonBatchPart
{
	/**
	 * null is not an instance of JsonBatchPart, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.json.JsonBatchPart cast(Object value)
	{
		if (value instanceof com.sap.xscript.json.JsonBatchPart)
			return (com.sap.xscript.json.JsonBatchPart)value;

		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonBatchPart");
	}
}
