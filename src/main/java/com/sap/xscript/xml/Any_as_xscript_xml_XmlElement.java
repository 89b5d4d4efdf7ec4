/*
 * Narrows any object to XmlElement; other values, null included, throw the exception from
 * CastException.cannotCast.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_xml_XmlElement {
    public static XmlElement cast(Object v) {
        if (v instanceof XmlElement) {
            return (XmlElement) v;
        } else {
            throw CastException.cannotCast(v, "com.sap.xscript.xml.XmlElement");
        }
    }
}
