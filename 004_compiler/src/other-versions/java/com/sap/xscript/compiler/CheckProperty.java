/*
 * Returns value unchanged when it is non-null, and otherwise throws UndefinedException naming
 * "ClassName.property".
 */
package com.sap.xscript.compiler;

abstract class CheckProperty {

	public static Object isDefined (Object object, String property, Object value)
	{
		if (value == null) {
			final String where = ClassName.of(object) + "." + property;
			throw UndefinedException.withMessage(where);
		}
		return value;
	}
	
}
