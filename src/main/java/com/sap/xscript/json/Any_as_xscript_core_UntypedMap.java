/*
 * Casts an object to UntypedMap, throwing a CastException for any other type and also for null,
 * since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.UntypedMap;

/* package */abstract class Any_as_xscript_core_UntypedMap {

	public static UntypedMap cast(Object value) {
		if (value instanceof UntypedMap)
			return (UntypedMap) value;
		throw CastException.cannotCast(value, "com.sap.xscript.core.UntypedMap");
	}

}
