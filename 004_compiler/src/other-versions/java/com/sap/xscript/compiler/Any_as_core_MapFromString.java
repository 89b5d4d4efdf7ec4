/*
 * Casts any object to com.sap.xscript.core.MapFromString, returning it unchanged when it already
 * is one and otherwise throwing the result of CastException.cannotCast.
 */
package com.sap.xscript.compiler;

abstract class Any_as_core_MapFromString
{
	public static com.sap.xscript.core.MapFromString cast(Object subject)
	{
		if (subject instanceof com.sap.xscript.core.MapFromString)
		{
			final com.sap.xscript.core.MapFromString result = (com.sap.xscript.core.MapFromString)subject;
			return result;
		}
		throw com.sap.xscript.core.CastException.cannotCast(subject, "com.sap.xscript.core.MapFromString");
	}
}
