/*
 * Casts an object to GeometryCollection, throwing a CastException for any other type and also for
 * null, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryCollection;

/* package */abstract class Any_as_xscript_data_GeometryCollection {

	public static GeometryCollection cast(Object value) {
		if (value instanceof GeometryCollection)
			return (GeometryCollection) value;
		throw CastException.cannotCast(value,
				"com.sap.xscript.data.GeometryCollection");
	}

}
