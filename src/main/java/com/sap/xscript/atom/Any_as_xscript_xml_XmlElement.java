/*
 * Narrows an arbitrary object to XmlElement and fails with a CastException when the object is of
 * another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.xml.XmlElement;

abstract class Any_as_xscript_xml_XmlElement
{
	public static XmlElement cast(Object obj)
	{
		// Null fails instanceof and so throws.
		if (obj instanceof XmlElement)
		{
			return (XmlElement)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.xml.XmlElement");
	}
}
