/*
 * Casts an object to GeometryMultiPolygon, throwing a CastException for any other type and also
 * for null, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryMultiPolygon;

/* package */abstract class Any_as_xscript_data_GeometryMultiPolygon {

	public static GeometryMultiPolygon cast(Object value) {
		if (value instanceof GeometryMultiPolygon)
			return (GeometryMultiPolygon) value;
		throw CastException.cannotCast(value,
				"com.sap.xscript.data.GeometryMultiPolygon");
	}

}
