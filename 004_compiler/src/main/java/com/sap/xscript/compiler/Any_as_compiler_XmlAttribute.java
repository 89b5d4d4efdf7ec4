package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.xml.XmlAttribute;

abstract class Any_as_compiler_XmlAttribute
{
	// STATIC

	public static XmlAttribute cast(Object value)
	{
		// Null fails the instanceof test, so a null value also throws.
		if (value instanceof XmlAttribute) {
			var typed = (XmlAttribute) value;
			return typed;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.compiler.XmlAttribute");
	}
}
