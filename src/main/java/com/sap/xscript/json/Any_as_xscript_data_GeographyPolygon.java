/*
 * Casts an object to GeographyPolygon, throwing a CastException for any other type and also for
 * null, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyPolygon;

/* package */abstract class Any_as_xscript_data_GeographyPolygon {

	public static GeographyPolygon cast(Object value) {
		if (value instanceof GeographyPolygon)
			return (GeographyPolygon) value;
		throw CastException.cannotCast(value,
				"com.sap.xscript.data.GeographyPolygon");
	}

}
