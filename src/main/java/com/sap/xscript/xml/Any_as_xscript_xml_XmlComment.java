/*
 * Narrows any object to XmlComment; other values, null included, throw the exception
 * CastException.cannotCast builds.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CastException;

abstract class Any_as_xscript_xml_XmlComment {
    public static XmlComment cast(Object v) {
        if (v instanceof XmlComment) {
            return (XmlComment) v;
        } else {
            throw CastException.cannotCast(v, "com.sap.xscript.xml.XmlComment");
        }
    }
}
