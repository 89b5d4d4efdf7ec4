/*
 * Declares an abstract XML node base with integer kind codes and an abstract getType accessor.
 */
package com.sap.xscript.xml;

public abstract class XmlNode {
	public static final int TYPE_COMMENT = 1;
	public static final int TYPE_ELEMENT = 2;
	public static final int TYPE_TEXT = 3;
	public static final int TYPE_PROCESSING_INSTRUCTION = 4;

	public abstract int getType();
}
