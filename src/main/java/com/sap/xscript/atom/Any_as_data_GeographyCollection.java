/*
 * Narrows an Object to GeographyCollection. The instanceof test runs first, so a wrong value
 * yields CastException naming the target type rather than ClassCastException.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeographyCollection
{
	/**
	 * null is not an instance of GeographyCollection, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.GeographyCollection cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.GeographyCollection)
			return (com.sap.xscript.data.GeographyCollection)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.GeographyCollection");
	}
}
