/*
 * Narrows an untyped value to the nested JsonObject.FieldOrdering type with one instanceof test,
 * throwing what CastException.cannotCast returns for the value and the qualified type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_json_JsonObject_FieldOrdering
{
	/**
	 * null is not an instance of FieldOrdering, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.json.JsonObject.FieldOrdering cast(Object value)
	{
		if (value instanceof com.sap.xscript.json.JsonObject.FieldOrdering)
			return (com.sap.xscript.json.JsonObject.FieldOrdering)value;

		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonObject.FieldOrdering");
	}
}
