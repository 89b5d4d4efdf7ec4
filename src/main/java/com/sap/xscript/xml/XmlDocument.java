/*
 * Holds a parsed XML document: optional declaration, processing instructions, root element, source
 * file name and a decompression flag. parse and parseMixed build it through XmlParser. appendTo
 * and toString write it back as text in this order: declaration, each instruction on its own line,
 * then the root element.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.CharStream;

public class XmlDocument {
    private String sourceFile_;
    private String declaration_;
    /**
     * Starts as the shared empty list; code that adds instructions must install its own list
     * first, as XmlCompression.run does.
     */
    private XmlProcessingInstructionList processingInstructions_ = XmlProcessingInstructionList.empty;
    
    private XmlElement rootElement_;
    private boolean wasDecompressed_ = false;
    
    public void appendTo(CharBuffer buffer) {
        this.appendTo(buffer, -1);
    }

    /**
     * With no stored declaration, a fixed version 1.0 / utf-8 declaration is written instead. Each
     * instruction is followed by a newline so the root element starts on a fresh line.
     */
    public void appendTo(CharBuffer buffer, int indent) {
        XmlElement.addIndent(buffer, indent);
        String declaration = this.getDeclaration();
        if (declaration != null) {
            // Every occurrence of "1.1" in the stored declaration becomes "1.0", so the output
            // never declares version 1.1.
            String declaration_1_0 = StringFunction.replaceAll(declaration, "1.1", "1.0");
            buffer.append(declaration_1_0);
            buffer.append("\n");
        } else {
            buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        }
        XmlProcessingInstructionList pi_list = this.getProcessingInstructions();
        int pi_count = pi_list.length();
        int pi_index = 0;
        for (; pi_index < pi_count; pi_index++) {
            XmlProcessingInstruction pi = pi_list.get(pi_index);
            pi.appendTo(buffer, indent);
            buffer.add('\n');
        }
        this.getRootElement().appendTo(buffer, indent);
    }

    public final String getDeclaration() {
        return declaration_;
    }

    public final XmlProcessingInstructionList getProcessingInstructions() {
        return processingInstructions_;
    }

    public final XmlElement getRootElement() {
        return CheckProperty.isDefined(this, "rootElement", rootElement_);
    }

    final String getSourceFile() {
        return sourceFile_;
    }

    public final boolean getWasDecompressed() {
        return wasDecompressed_;
    }

    /**
     * Equivalent to parseMixed with mixed set to false.
     */
    public static XmlDocument parse(String xml) {
        CharStream stream = CharStream.fromString(xml);
        return XmlParser.parseDocument(stream, false);
    }

    public static XmlDocument parseMixed(String xml, boolean mixed) {
        CharStream stream = CharStream.fromString(xml);
        return XmlParser.parseDocument(stream, mixed);
    }

    public void resolveNamespaces() {
        this.getRootElement().resolveNamespaces();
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
        CharBuffer buffer = new CharBuffer();
        appendTo(buffer);
        return buffer.toString();
    }
}
