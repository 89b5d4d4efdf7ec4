/*
 * Casts an object to GeographyMultiPoint, throwing a CastException for any other type and also for
 * null, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyMultiPoint;

/* package */abstract class Any_as_xscript_data_GeographyMultiPoint {

	public static GeographyMultiPoint cast(Object value) {
		if (value instanceof GeographyMultiPoint)
			return (GeographyMultiPoint) value;
		throw CastException.cannotCast(value,
				"com.sap.xscript.data.GeographyMultiPoint");
	}

}
