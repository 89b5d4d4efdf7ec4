/*
 * Holds a text node's string, starting empty, and renders it through xmlEscape in toString;
 * withText builds a node holding the given text through a private factory.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.StringFunction;

public class XmlText extends XmlNode {
	public final String getText() {
		return this.text_;
	}
	
	public int getType() {
		return 3;
	}
	
	public boolean isPretty() {
		return false;
	}
	
	public final void setText(String value) {
		this.text_ = value;
	}
	
	public String toString() {
		return StringFunction.xmlEscape(this.getText());
	}
	
	public static XmlText withText(final String text) {
		return XmlText.create(text);
	}
	
	private static XmlText create(final String text) {
		XmlText node = new XmlText();
		node.setText(text);
		return node;
	}
	
	private String text_ = "";
}
