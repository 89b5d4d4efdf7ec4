/*
 * Holds an optional declaration line and a root element, turns them into text and creates
 * documents by parsing strings through XmlParser. Output is the indent, then the declaration line,
 * then the root element's own output. The root element must be set before appendTo, toString or
 * resolveNamespaces is called.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.data.CharStream;

public class XmlDocument {
	private String declaration_;
	private XmlElement rootElement_;

	public XmlDocument() {
	}

	public void appendTo(CharBuffer buffer) {
		// Uses -1 as the indent; toString also comes through here.
		appendTo(buffer, -1);
	}

	public void appendTo(CharBuffer buffer, int indent) {
		XmlElement.addIndent(buffer, indent);
		// A null declaration falls back to a fixed version 1.0, utf-8 declaration. A declaration
		// that is set is written as given, followed by a newline.
		if (getDeclaration() != null) {
			buffer.append(getDeclaration());
			buffer.append("\n");
		} else {
			buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		}
		getRootElement().appendTo(buffer, indent);
	}

	public String getDeclaration() {
		return declaration_;
	}

	public XmlElement getRootElement() {
		return (XmlElement) CheckProperty.isDefined(this, "XmlDocument.rootElement", rootElement_);
	}

	public static XmlDocument parse(String xml) {
		CharStream stream = CharStream.fromString(xml);
		return XmlParser.parseDocument(stream, false);
	}

	public static XmlDocument parseMixed(String xml, boolean mixed) {
		CharStream stream = CharStream.fromString(xml);
		return XmlParser.parseDocument(stream, mixed);
	}

	public void resolveNamespaces() {
		getRootElement().resolveNamespaces();
	}

	public void setDeclaration(String value) {
		declaration_ = value;
	}

	public void setRootElement(XmlElement value) {
		rootElement_ = value;
	}

	public String toString() {
		CharBuffer b = new CharBuffer();
		appendTo(b);
		return b.toString();
	}
}
