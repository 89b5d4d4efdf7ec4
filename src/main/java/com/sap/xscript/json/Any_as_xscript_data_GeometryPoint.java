/*
 * Casts an object to GeometryPoint, throwing a CastException for any other type and also for null,
 * since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryPoint;

/* package */abstract class Any_as_xscript_data_GeometryPoint {

	public static GeometryPoint cast(Object value) {
		if (value instanceof GeometryPoint)
			return (GeometryPoint) value;
		throw CastException.cannotCast(value,
				"com.sap.xscript.data.GeometryPoint");
	}

}
