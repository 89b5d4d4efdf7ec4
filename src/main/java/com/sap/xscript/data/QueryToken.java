package com.sap.xscript.data;

import com.sap.xscript.core.StringOperator;

/**
 * @exclude
 * Query tokens, holding the token type and text.
 */
class QueryToken {

    /**
     * The is-checks below compare getType() against these numeric values written out directly, so
     * renumbering a constant also means changing those literals.
     */
    public static final int TYPE_NAME = 1;
    public static final int TYPE_NUMBER = 2;
    public static final int TYPE_PATH = 3;
    public static final int TYPE_STRING = 4;
    public static final int TYPE_SYMBOL = 5;
    public static final int TYPE_SPACE = 6;
    public static final int TYPE_GUID = 7;
    public static final int TYPE_JSON = 8;

    /**
     * Type of token.
     */
    private int type_ = 0;

    /**
     * Text of token, i.e. characters like '(', ')', 'as', 'de', 'cs', 'Cost', '12.34' etc.
     */
    private String text_ = "";

    /**
     * Shared by all tokens and used only in toString, to render string tokens as literals.
     */
    private static DataContext TO_STRING_CONTEXT = DataContext.forConversionToString();

    /**
     * Text of token, i.e. characters like '(', ')', 'as', 'de', 'cs', 'Cost', '12.34' etc.
     */
    public final String getText() {
        return text_;
    }

    public final int getType() {
        return type_;
    }

    public boolean hasName(String name) {
        // Only name tokens qualify, so a string token whose text is "true", "false" or "null" is
        // never treated as that keyword.
        return this.getType() == 1 && StringOperator.equal(this.getText(), name);
    }

    public boolean hasSymbol(char symbol) {
        String text = this.getText();
        // A symbol matches only when its text is exactly one character, so multi-character symbol
        // text never matches any char.
        return this.getType() == 5 && text.length() == 1 && text.charAt(0) == symbol;
    }

    /**
     * Check, if the token represents a Boolean value.
     */
    public boolean isBoolean() {
        // True and false are recognised only as name tokens, never as string tokens.
        return this.isTrue() || this.isFalse();
    }

    /**
     * Check, if the token represents the Boolean value "false".
     */
    public boolean isFalse() {
        return this.hasName("false");
    }

    /**
     * Check, if the token represents a GUID value.
     */
    public boolean isGuid() {
        return this.getType() == 7;
    }

    /**
     * Check, if the token represents a JSON value.
     */
    public boolean isJson() {
        return this.getType() == 8;
    }

    public boolean isName() {
        return this.getType() == 1;
    }

    /**
     * Check, if the token represents a Null value.
     */
    public boolean isNull() {
        return this.hasName("null");
    }

    public boolean isNumber() {
        return this.getType() == 2;
    }

    public boolean isPath() {
        return this.getType() == 3;
    }

    public boolean isSpace() {
        return this.getType() == 6;
    }

    /**
     * Check, if the token represents a string value.
     */
    public boolean isString() {
        return this.getType() == 4;
    }

    public boolean isSymbol() {
        return this.getType() == 5;
    }

    /**
     * Check, if the token represents the Boolean value "true".
     */
    public boolean isTrue() {
        return this.hasName("true");
    }

    public final void setText(String value) {
        text_ = value;
    }

    public final void setType(int value) {
        type_ = value;
    }

    /**
     * @return String representation of the token.
     */
    @Override
    public String toString() {
        // For strings: format the text as a string literal.
        if (this.isString()) {
            // Only here does a string token get literal formatting; getText() still returns the
            // bare value.
            return QueryFormatter.formatDataValue(StringValue.of(this.getText()), TO_STRING_CONTEXT);
        }
        // For other non-string token, like numbers or names, use the text from the parser directly.
        return this.getText();
    }
}
