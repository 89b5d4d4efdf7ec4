/*
 * A comment node holding its text, which is empty by default, and reporting 1 as its getType
 * value; withText builds one with the given text.
 */
package com.sap.xscript.xml;

public class XmlComment extends XmlNode {
	private String text_ = "";

	public XmlComment() {
	}

	public String getText() {
		return text_;
	}

	public int getType() {
		return 1;
	}

	public void setText(String value) {
		text_ = value;
	}

	public static XmlComment withText(String text) {
		return create(text);
	}

	private static XmlComment create(String text) {
		XmlComment result = new XmlComment();
		result.setText(text);
		return result;
	}
}
