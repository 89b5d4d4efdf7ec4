package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.xml.XmlName;

abstract class Any_as_compiler_XmlName
{
	// STATIC

	public static XmlName cast(Object value)
	{
		// Null fails the instanceof test, so a null value also throws.
		if (value instanceof XmlName) {
			var typed = (XmlName) value;
			return typed;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.compiler.XmlName");
	}
}
