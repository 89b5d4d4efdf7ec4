/*
 * Narrows any object to XmlAttribute; for anything else, null included, it throws the exception
 * CastException.cannotCast builds.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_xml_XmlAttribute {
    public static XmlAttribute cast(Object v) {
        if (v instanceof XmlAttribute) {
            return (XmlAttribute) v;
        } else {
            throw CastException.cannotCast(v, "com.sap.xscript.xml.XmlAttribute");
        }
    }
}
