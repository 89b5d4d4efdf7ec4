/*
 * Casts an object to GeometryLineString, throwing a CastException for any other type and also for
 * null, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryLineString;

/* package */abstract class Any_as_xscript_data_GeometryLineString {

	public static GeometryLineString cast(Object value) {
		if (value instanceof GeometryLineString)
			return (GeometryLineString) value;
		throw CastException.cannotCast(value,
				"com.sap.xscript.data.GeometryLineString");
	}

}
