/*
 * Narrows an untyped object to XmlMutableIntMap.Entry; EntryList.get and the entry sort comparator
 * read items back through it.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CastException;

abstract class Any_as_xml_XmlMutableIntMap_Entry
{
	// STATIC

	public static XmlMutableIntMap.Entry cast(Object value)
	{
		// Null fails the instanceof test, so a null value also throws.
		if (value instanceof XmlMutableIntMap.Entry) {
			return (XmlMutableIntMap.Entry) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.xml.XmlMutableIntMap.Entry");
	}
}
