/*
 * Represents an XML comment node that holds its text. toString wraps the text, unescaped, between
 * "<!-- " and " -->", so the text a becomes <!-- a -->.
 */
package com.sap.xscript.compiler;

class XmlComment extends XmlNode {
    private String text_ = "";
    public final String getText() {
        return text_;
    }
    @Override
    public int getType() {
        return 1;
    }
    public final void setText(String value) {
        text_ = value;
    }
    @Override
    public String toString() {
        return ("<!-- " + getText() + " -->");
    }
    public static XmlComment withText(String text) {
        return XmlComment.create(text);
    }
    private static XmlComment create(final String text) {
        XmlComment x = new XmlComment();
        x.setText(text);
        return x;
    }
}
