/*
 * Narrows an untyped object to XmlName, returning the same reference or raising CastException with
 * the class name.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CastException;

public abstract class Any_as_xml_XmlName
{
	// STATIC

	public static XmlName cast(Object value)
	{
		// Null fails the instanceof test, so a null value also throws.
		if (value instanceof XmlName) {
			return (XmlName) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.xml.XmlName");
	}
}
