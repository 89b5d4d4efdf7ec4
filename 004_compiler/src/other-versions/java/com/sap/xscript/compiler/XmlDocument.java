/*
 * Holds a parsed XML document, made of a declaration, processing instructions and a root element,
 * and writes it back as text. parse and parseMixed both feed a string to XmlParser.parseDocument
 * and differ only in the mixed flag. appendTo and toString write the declaration, then each
 * processing instruction on its own line, and last the root element. The root element is read
 * through CheckProperty.isDefined, both when writing and in resolveNamespaces.
 */
package com.sap.xscript.compiler;

class XmlDocument {
    private String sourceFile_;
    private String declaration_;
    private XmlElement rootElement_;
    private boolean wasDecompressed_ = false;
    /**
     * Starts as the shared empty list, so a document with no instructions set writes none.
     */
    private XmlProcessingInstructionList processingInstructions_ = XmlProcessingInstructionList.empty;
    public void appendTo(CharBuffer buffer) {
        // Uses indent -1, the same value toString uses; the indent goes to addIndent and to each
        // child's appendTo.
        appendTo(buffer, -1);
    }
    public void appendTo(CharBuffer buffer, int indent) {
        XmlElement.addIndent(buffer, indent);
        final String declaration = getDeclaration();
        if (declaration != null) {
            // Every occurrence of 1.1 in the declaration becomes 1.0, so version="1.1" is written
            // as version="1.0".
            final String declaration10 = StringFunction.replaceAll(declaration, "1.1", "1.0");
            buffer.append(declaration10);
            buffer.append("\n");
        } else {
            // When no declaration is stored, a default declaration with version 1.0 and utf-8
            // encoding is written.
            buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        }
        final XmlProcessingInstructionList processingInstructions = getProcessingInstructions();
        for (int index = 0, count = processingInstructions.length(); index < count; index++) {
            final XmlProcessingInstruction pi = processingInstructions.get(index);
            pi.appendTo(buffer, indent);
            buffer.add('\n');
        }

        getRootElement().appendTo(buffer, indent);
    }
    public final String getDeclaration() {
        return declaration_;
    }
    public final XmlProcessingInstructionList getProcessingInstructions() {
        return processingInstructions_;
    }
    public final XmlElement getRootElement() {
        return (XmlElement)CheckProperty.isDefined(this, "rootElement", rootElement_);
    }
    final String getSourceFile() {
        return sourceFile_;
    }
    public final boolean getWasDecompressed() {
        return wasDecompressed_;
    }
    public static XmlDocument parse(String xml) {
        final CharStream stream = CharStream.fromString(xml);
        return XmlParser.parseDocument(stream, false);
    }
    public static XmlDocument parseMixed(final String xml, boolean mixed) {
        final CharStream stream = CharStream.fromString(xml);
        return XmlParser.parseDocument(stream, mixed);
    }
    public void resolveNamespaces() {
        getRootElement().resolveNamespaces();
    }
    public final void setDeclaration(String value) {
        declaration_ = value;
    }
    public final void setProcessingInstructions(XmlProcessingInstructionList value) {
        processingInstructions_ = value;
    }
    public final void setRootElement(XmlElement value) {
        rootElement_ = value;
    }
    final void setSourceFile(String value) {
        sourceFile_ = value;
    }
    public final void setWasDecompressed(boolean value) {
        wasDecompressed_ = value;
    }
    @Override
    public String toString() {
        final CharBuffer buffer = new CharBuffer();
        appendTo(buffer);
        return buffer.toString();
    }
}
