/*
 * Narrows an untyped object to XmlAttribute, returning the same reference or raising CastException
 * with the full class name.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CastException;

abstract class Any_as_xml_XmlAttribute
{
	// STATIC

	public static XmlAttribute cast(Object value)
	{
		// Null fails the instanceof test, so a null value also throws.
		if (value instanceof XmlAttribute) {
			return (XmlAttribute) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.xml.XmlAttribute");
	}
}
