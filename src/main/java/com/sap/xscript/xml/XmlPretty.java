/*
 * Turns a document or element tree back into XML text: each method hands the value a fresh
 * CharBuffer to append itself to at the given margin and returns what was written.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;

public abstract class XmlPretty
{
	public static String printDocument(XmlDocument value)
	{
		return XmlPretty.printDocument(value, 0);
	}

	/**
	 * margin is passed to appendTo as it is. The one-argument overloads use 0.
	 */
	public static String printDocument(XmlDocument value, int margin)
	{
		CharBuffer text = new CharBuffer();
		value.appendTo(text, margin);
		return text.toString();
	}

	public static String printElement(XmlElement value)
	{
		return XmlPretty.printElement(value, 0);
	}

	public static String printElement(XmlElement value, int margin)
	{
		// A new buffer is made for each call, so output from separate calls never mixes.
		CharBuffer text = new CharBuffer();
		value.appendTo(text, margin);
		return text.toString();
	}
}
