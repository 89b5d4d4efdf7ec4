/*
 * Narrows an Object to XmlElement. The type check precedes the cast, so a mismatch surfaces as
 * CastException naming the expected type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_xml_XmlElement
{
	/**
	 * null is not an instance of XmlElement, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.xml.XmlElement cast(Object value)
	{
		if (value instanceof com.sap.xscript.xml.XmlElement)
			return (com.sap.xscript.xml.XmlElement)value;

		throw CastException.cannotCast(value, "com.sap.xscript.xml.XmlElement");
	}
}
