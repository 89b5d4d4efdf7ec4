/*
 * Holds one XML attribute: its qualified name, split into prefix and local name, plus a namespace
 * URI and a value. Instances come from withName, which parses a qualified string, or from
 * withQName; the value is then attached with andValue so the calls can be chained. toString
 * renders the attribute as name='value' and escapes only the value.
 */
package com.sap.xscript.compiler;

class XmlAttribute {
    private String name_ = "";
    private String prefix_;
    private String localName_ = "";
    private String namespaceURI_;
    private String value_ = "";

    public XmlAttribute andValue(String value) {
        setValue(value);
        return this;
    }

    public final String getLocalName() {
        return localName_;
    }

    public final String getName() {
        return name_;
    }

    public final String getNamespaceURI() {
        return namespaceURI_;
    }

    public final String getPrefix() {
        return prefix_;
    }

    public final String getValue() {
        return value_;
    }

    /**
     * Only a null prefix counts as absent. prefix_ starts as null, so an attribute built with new,
     * without create, has no prefix until setPrefix is called.
     */
    public boolean hasPrefix() {
        return getPrefix() != null;
    }

    public final void setLocalName(String value) {
        localName_ = value;
    }

    public final void setName(String value) {
        name_ = value;
    }

    public final void setNamespaceURI(String value) {
        namespaceURI_ = value;
    }

    public final void setPrefix(String value) {
        prefix_ = value;
    }

    public final void setValue(String value) {
        value_ = value;
    }

    @Override
    public String toString() {
        // The name is written exactly as stored, and only the value goes through xmlEscape, inside
        // single quotes.
        return (getName() + "='" + StringFunction.xmlEscape(getValue()) + "'");
    }

    public static XmlAttribute withName(String name) {
        return XmlAttribute.withQName(XmlName.parse(name));
    }

    public static XmlAttribute withQName(XmlName name) {
        return XmlAttribute.create(name.getLocalName(), name.getPrefix(), name.getFullName());
    }

    private static XmlAttribute create(final String localName, final String prefix, final String name) {
        XmlAttribute x = new XmlAttribute();
        x.setLocalName(localName);
        x.setPrefix(prefix);
        x.setName(name);
        return x;
    }
}
