/*
 * Casts an object to GeographyLineString, throwing a CastException for any other type and also for
 * null, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyLineString;

/* package */abstract class Any_as_xscript_data_GeographyLineString {

	public static GeographyLineString cast(Object value) {
		if (value instanceof GeographyLineString)
			return (GeographyLineString) value;
		throw CastException.cannotCast(value,
				"com.sap.xscript.data.GeographyLineString");
	}

}
