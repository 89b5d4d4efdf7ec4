package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.xml.XmlComment;

abstract class Any_as_compiler_XmlComment
{
	// STATIC

	public static XmlComment cast(Object value)
	{
		// Null fails the instanceof test, so a null value also throws.
		if (value instanceof XmlComment) {
			var typed = (XmlComment) value;
			return typed;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.compiler.XmlComment");
	}
}
