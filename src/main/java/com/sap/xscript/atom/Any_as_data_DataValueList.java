/*
 * Narrows an Object to DataValueList. The type test precedes the cast, so a mismatch is reported
 * through CastException with the target type's full name.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DataValueList
{
	/**
	 * null is not an instance of DataValueList, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.DataValueList cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.DataValueList)
			return (com.sap.xscript.data.DataValueList)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.DataValueList");
	}
}
