/*
 * Narrows an untyped value to JsonOrderedObject with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the qualified type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_json_JsonOrderedObject
{
	/**
	 * null is not an instance of JsonOrderedObject, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.json.JsonOrderedObject cast(Object value)
	{
		if (value instanceof com.sap.xscript.json.JsonOrderedObject)
			return (com.sap.xscript.json.JsonOrderedObject)value;

		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonOrderedObject");
	}
}
