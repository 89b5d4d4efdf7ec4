package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.xml.XmlText;

abstract class Any_as_compiler_XmlText
{
	// STATIC

	public static XmlText cast(Object value)
	{
		// Null fails the instanceof test, so a null value also throws.
		if (value instanceof XmlText) {
			var typed = (XmlText) value;
			return typed;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.compiler.XmlText");
	}
}
