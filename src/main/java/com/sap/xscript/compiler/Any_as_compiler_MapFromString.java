/*
 * Casts any object to com.sap.xscript.core.MapFromString and throws the result of
 * CastException.cannotCast for an object of any other type.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.MapFromString;

abstract class Any_as_compiler_MapFromString
{
	public static MapFromString cast(Object subject)
	{
		if (subject instanceof MapFromString)
		{
			return (MapFromString)subject;
		}
		throw CastException.cannotCast(subject, "com.sap.xscript.compiler.MapFromString");
	}
}
