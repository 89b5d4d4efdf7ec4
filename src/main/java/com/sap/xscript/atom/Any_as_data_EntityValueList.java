/*
 * Narrows an Object to EntityValueList. The type is checked before casting, so a failure arrives
 * as CastException carrying the value and the expected type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EntityValueList
{
	/**
	 * null is not an instance of EntityValueList, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.EntityValueList cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.EntityValueList)
			return (com.sap.xscript.data.EntityValueList)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.EntityValueList");
	}
}
