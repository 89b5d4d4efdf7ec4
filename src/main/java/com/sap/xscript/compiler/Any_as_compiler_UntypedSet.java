/*
 * Casts any object to com.sap.xscript.core.UntypedSet and throws the result of
 * CastException.cannotCast when the object is of another type.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.UntypedSet;

abstract class Any_as_compiler_UntypedSet
{
	public static UntypedSet cast(Object subject)
	{
		if (subject instanceof UntypedSet)
		{
			return (UntypedSet)subject;
		}
		throw CastException.cannotCast(subject, "com.sap.xscript.compiler.UntypedSet");
	}
}
