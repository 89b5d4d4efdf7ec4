/*
 * Narrows any object to XmlText; other values, null included, throw the exception from
 * CastException.cannotCast.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_xml_XmlText {
    public static XmlText cast(Object v) {
        if (v instanceof XmlText) {
            return (XmlText) v;
        } else {
            throw CastException.cannotCast(v, "com.sap.xscript.xml.XmlText");
        }
    }
}
