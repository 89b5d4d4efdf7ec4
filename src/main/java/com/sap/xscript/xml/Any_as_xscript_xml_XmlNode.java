/*
 * Narrows any object to XmlNode; other values, null included, throw the exception from
 * CastException.cannotCast.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_xml_XmlNode {
    public static XmlNode cast(Object v) {
        if (v instanceof XmlNode) {
            return (XmlNode) v;
        } else {
            throw CastException.cannotCast(v, "com.sap.xscript.xml.XmlNode");
        }
    }
}
