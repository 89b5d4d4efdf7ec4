package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.xml.XmlElement;

abstract class Any_as_compiler_XmlElement
{
	// STATIC

	public static XmlElement cast(Object value)
	{
		// Null fails the instanceof test, so a null value also throws.
		if (value instanceof XmlElement) {
			var typed = (XmlElement) value;
			return typed;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.compiler.XmlElement");
	}
}
