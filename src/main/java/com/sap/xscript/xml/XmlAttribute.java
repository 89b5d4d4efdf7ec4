/*
 * A mutable attribute record with full name, prefix, local name, namespace URI and value. Its
 * factories split a qualified name through XmlName. Name, local name and value start empty; prefix
 * and namespace URI start null.
 */
package com.sap.xscript.xml;

public class XmlAttribute {
	private String name_ = "";
	private String prefix_;
	private String localName_ = "";
	private String namespaceURI_;
	private String value_ = "";

	public XmlAttribute() {
	}

	/**
	 * Sets the value and returns this, so it can follow withName in one expression.
	 */
	public XmlAttribute andValue(String value) {
		setValue(value);
		return this;
	}

	public String getLocalName() {
		return localName_;
	}

	public String getName() {
		return name_;
	}

	public String getNamespaceURI() {
		return namespaceURI_;
	}

	public String getPrefix() {
		return prefix_;
	}

	public String getValue() {
		return value_;
	}

	public boolean hasPrefix() {
		// Only null means no prefix; an empty-string prefix still counts as present.
		return getPrefix() != null;
	}

	public void setLocalName(String value) {
		localName_ = value;
	}

	public void setName(String value) {
		name_ = value;
	}

	public void setNamespaceURI(String value) {
		namespaceURI_ = value;
	}

	public void setPrefix(String value) {
		prefix_ = value;
	}

	public void setValue(String value) {
		value_ = value;
	}

	public static XmlAttribute withName(String name) {
		return withQName(XmlName.parse(name));
	}

	public static XmlAttribute withQName(XmlName name) {
		// Only the three name parts are filled in. The namespace URI stays null and the value
		// stays empty until they are set.
		return create(name.getFullName(), name.getLocalName(), name.getPrefix());
	}

	private static XmlAttribute create(String name, String localName, String prefix) {
		XmlAttribute result = new XmlAttribute();
		result.setName(name);
		result.setLocalName(localName);
		result.setPrefix(prefix);
		return result;
	}
}
