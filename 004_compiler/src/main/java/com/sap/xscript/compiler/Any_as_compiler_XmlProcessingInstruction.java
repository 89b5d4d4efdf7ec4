package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.xml.XmlProcessingInstruction;

abstract class Any_as_compiler_XmlProcessingInstruction
{
	// STATIC

	public static XmlProcessingInstruction cast(Object value)
	{
		// Null fails the instanceof test, so a null value also throws as well.
		if (value instanceof XmlProcessingInstruction) {
			var typed = (XmlProcessingInstruction) value;
			return typed;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.compiler.XmlProcessingInstruction");
	}
}
