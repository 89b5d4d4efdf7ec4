/*
 * Casts an object to GeographyPoint, throwing a CastException for any other type and also for
 * null, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyPoint;

/* package */abstract class Any_as_xscript_data_GeographyPoint {

	public static GeographyPoint cast(Object value) {
		if (value instanceof GeographyPoint)
			return (GeographyPoint) value;
		throw CastException.cannotCast(value,
				"com.sap.xscript.data.GeographyPoint");
	}

}
