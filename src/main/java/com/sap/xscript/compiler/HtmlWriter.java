/*
 * Builds HTML text in an in-memory CharBuffer and returns everything accumulated through toString.
 * The tag methods append opening, closing and self-closing tags, or whole elements with content,
 * each with up to three attributes. The plain methods XML-escape attribute values and content,
 * while the NoEscape variants append content as given, for text that is already markup. Tag names
 * are never escaped, and nothing checks nesting, so callers must pair begin and end calls in order
 * themselves.
 */
package com.sap.xscript.compiler;

public class HtmlWriter {

  /**
   * Receives every append; after setBuffer, later writes and toString use the new buffer.
   */
  private com.sap.xscript.core.CharBuffer buffer_ = new com.sap.xscript.core.CharBuffer();
  /**
   * Returns the attribute with a leading space and its escaped value in double quotes, e.g.
   * attrib("id", "x") gives ' id="x"', so callers can concatenate attributes directly after the
   * tag name.
   */
  public String attrib(String name, String text) {
    return com.sap.xscript.core.CharBuffer.join5(" ", name, "=\"", com.sap.xscript.core.StringFunction.xmlEscape(text), "\"");
  }
  /**
   * Opening tags end with a newline, so content written next starts on its own line.
   */
  public void begin(String tag) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join3("<", tag, ">\n"));
  }
  public void begin1(String tag, String a1, String v1) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join4("<", tag, attrib(a1, v1), ">\n"));
  }
  public void begin2(String tag, String a1, String v1, String a2, String v2) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join5("<", tag, attrib(a1, v1), attrib(a2, v2), ">\n"));
  }
  public void begin3(String tag, String a1, String v1, String a2, String v2, String a3, String v3) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join6("<", tag, attrib(a1, v1), attrib(a2, v2), attrib(a3, v3), ">\n"));
  }
  /**
   * The bare form writes '<br/>' with no space, but the attribute forms put a space before '/>',
   * e.g. empty1("img", "src", "a.png") gives '<img src="a.png" />'.
   */
  public void empty(String tag) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join3("<", tag, "/>\n"));
  }
  public void empty1(String tag, String a1, String v1) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join4("<", tag, attrib(a1, v1), " />\n"));
  }
  public void empty2(String tag, String a1, String v1, String a2, String v2) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join5("<", tag, attrib(a1, v1), attrib(a2, v2), " />\n"));
  }
  public void empty3(String tag, String a1, String v1, String a2, String v2, String a3, String v3) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join6("<", tag, attrib(a1, v1), attrib(a2, v2), attrib(a3, v3), " />\n"));
  }
  public void end(String tag) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join3("</", tag, ">\n"));
  }
  public final com.sap.xscript.core.CharBuffer getBuffer() {
    return buffer_;
  }
  public final void setBuffer(com.sap.xscript.core.CharBuffer value) {
    buffer_ = value;
  }
  /**
   * Content and closing tag stay on the opening tag's line, with a newline only after the close,
   * e.g. text("b", "x") gives '<b>x</b>'.
   */
  public void text(String tag, String content) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join3("<", tag, ">"));
    getBuffer().append(com.sap.xscript.core.StringFunction.xmlEscape(content));
    getBuffer().append(com.sap.xscript.core.CharBuffer.join3("</", tag, ">\n"));
  }
  public void text1(String tag, String content, String a1, String v1) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join4("<", tag, attrib(a1, v1), ">"));
    getBuffer().append(com.sap.xscript.core.StringFunction.xmlEscape(content));
    getBuffer().append(com.sap.xscript.core.CharBuffer.join3("</", tag, ">\n"));
  }
  public void text2(String tag, String content, String a1, String v1, String a2, String v2) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join5("<", tag, attrib(a1, v1), attrib(a2, v2), ">"));
    getBuffer().append(com.sap.xscript.core.StringFunction.xmlEscape(content));
    getBuffer().append(com.sap.xscript.core.CharBuffer.join3("</", tag, ">\n"));
  }
  public void text3(String tag, String content, String a1, String v1, String a2, String v2, String a3, String v3) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join6("<", tag, attrib(a1, v1), attrib(a2, v2), attrib(a3, v3), ">"));
    getBuffer().append(com.sap.xscript.core.StringFunction.xmlEscape(content));
    getBuffer().append(com.sap.xscript.core.CharBuffer.join3("</", tag, ">\n"));
  }
  /**
   * Same layout as text, but the content goes in unescaped and so must already be valid markup.
   */
  public void textNoEscape(String tag, String content) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join3("<", tag, ">"));
    getBuffer().append(content);
    getBuffer().append(com.sap.xscript.core.CharBuffer.join3("</", tag, ">\n"));
  }
  public void textNoEscape1(String tag, String content, String a1, String v1) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join4("<", tag, attrib(a1, v1), ">"));
    getBuffer().append(content);
    getBuffer().append(com.sap.xscript.core.CharBuffer.join3("</", tag, ">\n"));
  }
  public void textNoEscape2(String tag, String content, String a1, String v1, String a2, String v2) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join5("<", tag, attrib(a1, v1), attrib(a2, v2), ">"));
    getBuffer().append(content);
    getBuffer().append(com.sap.xscript.core.CharBuffer.join3("</", tag, ">\n"));
  }
  public void textNoEscape3(String tag, String content, String a1, String v1, String a2, String v2, String a3, String v3) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join6("<", tag, attrib(a1, v1), attrib(a2, v2), attrib(a3, v3), ">"));
    getBuffer().append(content);
    getBuffer().append(com.sap.xscript.core.CharBuffer.join3("</", tag, ">\n"));
  }
  @Override
  public String toString() {
    return getBuffer().toString();
  }
  /**
   * write and writeNoEscape add no newline; the writeln pair appends one after the text.
   */
  public void write(String text) {
    getBuffer().append(com.sap.xscript.core.StringFunction.xmlEscape(text));
  }
  public void writeNoEscape(String text) {
    getBuffer().append(text);
  }
  public void writeln(String text) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.StringFunction.xmlEscape(text), "\n"));
  }
  public void writelnNoEscape(String text) {
    getBuffer().append(com.sap.xscript.core.CharBuffer.join2(text, "\n"));
  }
}
