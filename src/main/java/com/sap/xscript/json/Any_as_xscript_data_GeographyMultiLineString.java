/*
 * Casts an object to GeographyMultiLineString, throwing a CastException for any other type and
 * also for a null value, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyMultiLineString;

/* package */abstract class Any_as_xscript_data_GeographyMultiLineString {

	public static GeographyMultiLineString cast(Object value) {
		if (value instanceof GeographyMultiLineString)
			return (GeographyMultiLineString) value;
		throw CastException.cannotCast(value,
				"com.sap.xscript.data.GeographyMultiLineString");
	}

}
