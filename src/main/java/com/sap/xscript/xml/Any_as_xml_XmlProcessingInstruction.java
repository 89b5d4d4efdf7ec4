/*
 * Narrows an untyped object to XmlProcessingInstruction, returning the same reference or raising
 * CastException with the full class name.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CastException;

public abstract class Any_as_xml_XmlProcessingInstruction
{
	// STATIC

	public static XmlProcessingInstruction cast(Object value)
	{
		// Null fails the instanceof test, so a null value also throws as well.
		if (value instanceof XmlProcessingInstruction) {
			return (XmlProcessingInstruction) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.xml.XmlProcessingInstruction");
	}
}
