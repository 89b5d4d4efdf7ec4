/*
 * Casts an object to GeometryPolygon, throwing a CastException for any other type and also for
 * null, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryPolygon;

/* package */abstract class Any_as_xscript_data_GeometryPolygon {

	public static GeometryPolygon cast(Object value) {
		if (value instanceof GeometryPolygon)
			return (GeometryPolygon) value;
		throw CastException.cannotCast(value,
				"com.sap.xscript.data.GeometryPolygon");
	}

}
