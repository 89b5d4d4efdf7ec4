package com.sap.xscript.compiler;

/**
 * Text with a "???" placeholder, filled with the code of the from value in the same target
 * language.
 */
public class VerbatimValue extends Value {
    private String text_ = "";
    private Value from_;

    /**
     * Compute the c++ component of this value.
     */
    @Override
    public String cppCode() {
        // Only the first "???" is replaced. For example, "f(???)" with a from value of "x" gives
        // "f(x)". With no from value, the text is returned as is, placeholder included.
        String text = getText();
        Value from = getFrom();
        if (from != null) {
            text = com.sap.xscript.core.StringFunction.replaceFirst(text, "???", from.cppCode());
        }
        return text;
    }

    /**
     * Compute the c# component of this value.
     */
    @Override
    public String csCode() {
        String text = getText();
        Value from = getFrom();
        if (from != null) {
            text = com.sap.xscript.core.StringFunction.replaceFirst(text, "???", from.csCode());
        }
        return text;
    }

    /**
     * Get the from value.
     */
    public final Value getFrom() {
        return from_;
    }

    /**
     * Get the text.
     */
    public final String getText() {
        return text_;
    }

    /**
     * Compute the Java component of this value.
     */
    @Override
    public String javaCode() {
        String text = getText();
        Value from = getFrom();
        if (from != null) {
            text = com.sap.xscript.core.StringFunction.replaceFirst(text, "???", from.javaCode());
        }
        return text;
    }

    /**
     * Compute the JavaScript component of this value.
     */
    @Override
    public String jsCode() {
        String text = getText();
        Value from = getFrom();
        if (from != null) {
            text = com.sap.xscript.core.StringFunction.replaceFirst(text, "???", from.jsCode());
        }
        return text;
    }

    /**
     * Compute the Objective-C component of this value.
     */
    @Override
    public String ocCode() {
        String text = getText();
        Value from = getFrom();
        if (from != null) {
            text = com.sap.xscript.core.StringFunction.replaceFirst(text, "???", from.ocCode());
        }
        return text;
    }

    /**
     * Set the from value.
     */
    public final void setFrom(Value value) {
        from_ = value;
    }

    /**
     * Set the text.
     */
    public final void setText(String value) {
        text_ = value;
    }

    /**
     * Compute the swift component of this value.
     */
    @Override
    public String swiftCode() {
        String text = getText();
        Value from = getFrom();
        if (from != null) {
            text = com.sap.xscript.core.StringFunction.replaceFirst(text, "???", from.swiftCode());
        }
        return text;
    }
}
