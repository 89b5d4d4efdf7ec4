/*
 * Narrows an Object to GeometryCollection. The instanceof test comes first, so a mismatch raises
 * CastException with the full target name, not ClassCastException.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeometryCollection
{
	/**
	 * null is not an instance of GeometryCollection, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.GeometryCollection cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.GeometryCollection)
			return (com.sap.xscript.data.GeometryCollection)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.GeometryCollection");
	}
}
