/*
 * Narrows an Object to GeographyMultiPoint. The type test precedes the cast, so a wrong value is
 * reported through CastException naming the target type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeographyMultiPoint
{
	/**
	 * null is not an instance of GeographyMultiPoint, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.GeographyMultiPoint cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.GeographyMultiPoint)
			return (com.sap.xscript.data.GeographyMultiPoint)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.GeographyMultiPoint");
	}
}
