/*
 * Narrows an Object to GeometryMultiPoint. The instanceof check runs first, so a wrong value
 * yields CastException naming the target type rather than ClassCastException.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeometryMultiPoint
{
	/**
	 * null is not an instance of GeometryMultiPoint, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.GeometryMultiPoint cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.GeometryMultiPoint)
			return (com.sap.xscript.data.GeometryMultiPoint)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.GeometryMultiPoint");
	}
}
