/*
 * Narrows an Object to GeometryPoint. The guard precedes the cast, so a mismatch raises
 * CastException naming the target type, not ClassCastException.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeometryPoint
{
	/**
	 * null is not an instance of GeometryPoint, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.GeometryPoint cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.GeometryPoint)
			return (com.sap.xscript.data.GeometryPoint)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.GeometryPoint");
	}
}
