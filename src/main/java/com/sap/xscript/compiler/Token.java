package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public class Token {

    public static final int CODE_UNDEFINED = -1;
    public static final int EMPTY = 0;
    public static final int BOOLEAN = 1;
    public static final int CHAR = 2;
    public static final int COMMENT = 3;
    public static final int NAME = 4;
    public static final int NULL = 5;
    public static final int NUMBER = 6;
    public static final int QUOTED = 7;
    public static final int STRING = 8;
    public static final int SYMBOL = 9;
    public static final int VERBATIM = 10;

    /**
     * Its kind lies outside the EMPTY to VERBATIM range, so it can be told apart from any token
     * produced with those codes.
     */
    public static final Token undefined = createToken(
        createLocation("undefined", 0, 0), "", CODE_UNDEFINED);

    private static Token createToken(Location location, String text, int type)
    {
        Token x = new Token();
        x.setLocation(location);
        x.setText(text);
        x.setType(type);

        return x;
    }

    private static Location createLocation(String file, int line, int column)
    {
        Location x = new Location();
        x.setFile(file);
        x.setLine(line);
        x.setColumn(column);

        return x;
    }

    /**
     * A new token is EMPTY with empty text but no location; getLocation checks location_ through
     * CheckProperty.isDefined, so setLocation should be called before the location is read.
     */
    public Token()
    {
        super();
        this.type_ = EMPTY;
        this.text_ = "";
    }

    /**
     * The base token holds no decoded value and returns the NUL character; numberValue likewise
     * returns 0, while stringValue returns the raw text.
     */
    public char charValue()
    {
        return 0;
    }

    private Location location_;
    public final Location getLocation() {
        return CheckProperty.isDefined(this, "location", location_);
    }

    private String text_;
    public final String getText() {
        return text_;
    }

    private int type_;
    public final int getType() {
        return type_;
    }

    /**
     * Keywords are stored as NAME tokens, which is why isKeyword and isNew reuse this test; a
     * SYMBOL or STRING token with the same text does not match.
     */
    public boolean hasName(String name) {
        return getType() == NAME && StringOperator.equal(getText(), name);
    }

    public boolean isBoolean()
    {
        return getType() == BOOLEAN;
    }

    public boolean isChar()
    {
        return getType() == CHAR;
    }

    public boolean isComment()
    {
        return getType() == COMMENT;
    }

    public boolean isEmpty()
    {
        return getType() == EMPTY;
    }

    public boolean isFalse()
    {
        return getType() == BOOLEAN && StringOperator.equal(getText(), "false");
    }

    public boolean isKeyword(String keyword)
    {
        return hasName(keyword);
    }

    /**
     * Covers NULL, BOOLEAN, CHAR, STRING, QUOTED and NUMBER; name, symbol, comment, verbatim and
     * empty tokens are not literals.
     */
    public boolean isLiteral()
    {
        return isNull() || isBoolean() || isChar() || isString() || isQuoted() || isNumber();
    }

    public boolean isName()
    {
        return getType() == NAME;
    }

    public boolean isNew()
    {
        return hasName("new");
    }

    public boolean isNull()
    {
        return getType() == NULL;
    }

    public boolean isNumber()
    {
        return getType() == NUMBER;
    }

    public boolean isQuoted()
    {
        return getType() == QUOTED;
    }

    public boolean isString()
    {
        return getType() == STRING;
    }

    public boolean isSymbol(String symbol)
    {
        return getType() == SYMBOL && StringOperator.equal(getText(), symbol);
    }

    public boolean isTrue()
    {
        return getType() == BOOLEAN && StringOperator.equal(getText(), "true");
    }

    public boolean isVerbatim()
    {
        return getType() == VERBATIM;
    }

    public double numberValue()
    {
        return 0;
    }

    /**
     * Resets kind and text but keeps the location.
     */
    public void setEmpty()
    {
        this.setType(EMPTY);
        this.setText("");
    }

    public final void setLocation(Location value) {
        location_ = value;
    }

    public final void setText(String value) {
        text_ = value;
    }

    public final void setType(int value) {
        type_ = value;
    }

    public String stringValue()
    {
        return getText();
    }

    public String toString()
    {
        switch (this.getType())
        {
            case Token.CHAR:
            {
                // toJSON wraps the text in double quotes and escapes it; the substring drops those
                // outer quotes so single quotes can take their place, for example text a"b becomes
                // "a\"b" and then 'a\"b'.
                String s = StringFunction.toJSON(this.getText());
                String c = CharBuffer.join3("'", StringFunction.substring(s, 1, s.length() - 1), "'");

                return c;
            }
            case Token.QUOTED:
            {
                String s = StringFunction.toJSON(this.getText());
                // Same trimming as for CHAR but delimited by backticks: text x becomes `x`.
                String q = CharBuffer.join3("`", StringFunction.substring(s, 1, s.length() - 1), "`");

                return q;
            }
            case Token.STRING:
            {
                return StringFunction.toJSON(this.getText());
            }
            default:
            {
                return this.getText();
            }
        }
    }
}
