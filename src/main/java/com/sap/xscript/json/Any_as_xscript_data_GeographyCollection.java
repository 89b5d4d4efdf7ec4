/*
 * Casts an object to GeographyCollection, throwing a CastException for any other type and also for
 * null, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyCollection;

/* package */abstract class Any_as_xscript_data_GeographyCollection {

	public static GeographyCollection cast(Object value) {
		if (value instanceof GeographyCollection)
			return (GeographyCollection) value;
		throw CastException.cannotCast(value,
				"com.sap.xscript.data.GeographyCollection");
	}

}
