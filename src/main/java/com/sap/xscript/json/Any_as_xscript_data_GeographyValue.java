/*
 * Casts an object to GeographyValue, throwing a CastException for any other type and also for
 * null, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyValue;

/* package */abstract class Any_as_xscript_data_GeographyValue {

	public static GeographyValue cast(Object value) {
		if (value instanceof GeographyValue)
			return (GeographyValue) value;
		throw CastException.cannotCast(value,
				"com.sap.xscript.data.GeographyValue");
	}

}
