/*
 * Casts an object to GeometryMultiPoint, throwing a CastException for any other type and also for
 * null, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryMultiPoint;

/* package */abstract class Any_as_xscript_data_GeometryMultiPoint {

	public static GeometryMultiPoint cast(Object value) {
		if (value instanceof GeometryMultiPoint)
			return (GeometryMultiPoint) value;
		throw CastException.cannotCast(value,
				"com.sap.xscript.data.GeometryMultiPoint");
	}

}
