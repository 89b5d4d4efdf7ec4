package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.xml.XmlElementMap_Entry;

abstract class Any_as_compiler_XmlElementMap_Entry
{
	// STATIC

	public static XmlElementMap_Entry cast(Object value)
	{
		// Null fails the instanceof test, so a null value also throws.
		if (value instanceof XmlElementMap_Entry) {
			var typed = (XmlElementMap_Entry) value;
			return typed;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.compiler.XmlElementMap_Entry");
	}
}
