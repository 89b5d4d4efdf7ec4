/*
 * cast returns any non-null value unchanged and throws CastException for null.
 */
package com.sap.xscript.core;

public abstract class AnyAsObject {
	public static Object cast(Object value) {
		if (value != null) {
			return value;
		}

		throw CastException
				.withMessage("Cannot cast null value to non-nullable object.");
	}
}
