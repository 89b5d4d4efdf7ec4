/*
 * Represents an XML processing instruction as a target and a content string, both starting empty,
 * and writes it as <?target content?> into a CharBuffer after any indent; toString builds a fresh
 * buffer through the same path.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;

public class XmlProcessingInstruction extends XmlNode {
	public void appendTo(CharBuffer output) {
		this.appendTo(output, -1);
	}
	
	public void appendTo(CharBuffer output, int indentLevel) {
		String target = this.getTarget();
		String content = this.getContent();
		XmlElement.addIndent(output, indentLevel);
		output.append("<?");
		output.append(target);
		// Empty content leaves out the separating space, so a target of xml-stylesheet with empty
		// content yields <?xml-stylesheet?>.
		if (content.length() != 0) {
			output.add(' ');
			output.append(content);
		}
		output.append("?>");
	}
	
	public final String getContent() {
		return this.content_;
	}
	
	public final String getTarget() {
		return this.target_;
	}
	
	public int getType() {
		return 4;
	}
	
	public final void setContent(String value) {
		this.content_ = value;
	}
	
	public final void setTarget(String value) {
		this.target_ = value;
	}
	
	public String toString() {
		CharBuffer buffer = new CharBuffer();
		this.appendTo(buffer);
		return buffer.toString();
	}
	
	private String target_ = "";
	private String content_ = "";
}
