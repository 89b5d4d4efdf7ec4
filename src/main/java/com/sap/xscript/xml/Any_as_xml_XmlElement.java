/*
 * Narrows an untyped object to XmlElement, returning the same reference or raising CastException
 * with the full class name.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CastException;

public abstract class Any_as_xml_XmlElement
{
	// STATIC

	public static XmlElement cast(Object value)
	{
		// Null fails the instanceof test, so a null value also throws.
		if (value instanceof XmlElement) {
			return (XmlElement) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.xml.XmlElement");
	}
}
