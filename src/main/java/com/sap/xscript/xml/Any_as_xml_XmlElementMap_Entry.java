/*
 * Narrows an untyped object to the nested XmlElementMap.Entry type, returning the same reference
 * or raising CastException with the dotted class name.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CastException;

public abstract class Any_as_xml_XmlElementMap_Entry
{
	// STATIC

	public static XmlElementMap.Entry cast(Object value)
	{
		// Null fails the instanceof test, so a null value also throws.
		if (value instanceof XmlElementMap.Entry) {
			return (XmlElementMap.Entry) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.xml.XmlElementMap.Entry");
	}
}
