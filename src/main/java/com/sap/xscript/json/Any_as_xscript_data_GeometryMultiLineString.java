/*
 * Casts an object to GeometryMultiLineString, throwing a CastException for any other type and also
 * for null, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryMultiLineString;

/* package */abstract class Any_as_xscript_data_GeometryMultiLineString {

	public static GeometryMultiLineString cast(Object value) {
		if (value instanceof GeometryMultiLineString)
			return (GeometryMultiLineString) value;
		throw CastException.cannotCast(value,
				"com.sap.xscript.data.GeometryMultiLineString");
	}

}
