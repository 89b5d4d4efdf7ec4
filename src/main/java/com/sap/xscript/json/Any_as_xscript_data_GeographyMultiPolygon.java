/*
 * Casts an object to GeographyMultiPolygon, throwing a CastException for any other type and also
 * for null, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyMultiPolygon;

/* package */abstract class Any_as_xscript_data_GeographyMultiPolygon {

	public static GeographyMultiPolygon cast(Object value) {
		if (value instanceof GeographyMultiPolygon)
			return (GeographyMultiPolygon) value;
		throw CastException.cannotCast(value,
				"com.sap.xscript.data.GeographyMultiPolygon");
	}

}
