/*
 * Narrows an untyped object to XmlNode, returning the same reference or raising CastException with
 * the class name.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CastException;

abstract class Any_as_xml_XmlNode
{
	// STATIC

	public static XmlNode cast(Object value)
	{
		// Null fails the instanceof test, so a null value also throws.
		if (value instanceof XmlNode) {
			return (XmlNode) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.xml.XmlNode");
	}
}
