/*
 * Emits a char constant as source text for each target language. The printable range test and
 * every numeric code use only the first char of the text. Printable ASCII, 0x20 to 0x7E, gets a
 * quoted form in C++, Objective-C and Swift, and other chars become numeric codes. C# and Java
 * always quote the whole text.
 */
package com.sap.xscript.compiler;

public class CharLiteral extends ConstantValue {

    /**
     * Printable ASCII is emitted as a UTF-16 char literal, u'A', anything else as a cast of its
     * four-digit hex code, ((xs_char)0x0100).
     */
    @Override
    public String cppCode() {
        String text = getText();
        int c = text.charAt(0);
        if (c >= 0x20 && c < 0x7f) {
            return com.sap.xscript.core.CharBuffer.join2("u", StringLiteral.javaQuote('\'', text.substring(0, 1)));
        } else {
            // Codes with fewer than four hex digits are left-padded with zeros, so a tab (9) gives
            // ((xs_char)0x0009).
            return com.sap.xscript.core.CharBuffer.join5("((", Type.CHAR.cppName(), ")0x",
                    com.sap.xscript.core.StringFunction.padLeft(com.sap.xscript.core.IntFunction.toString(c, 16), 4, "0"),
                    ")");
        }
    }

    @Override
    public String csCode() {
        return StringLiteral.javaQuote('\'', getText());
    }

    @Override
    public String javaCode() {
        return StringLiteral.javaQuote('\'', getText());
    }

    /**
     * Emits the decimal code, so 'A' becomes 65.
     */
    @Override
    public String jsCode() {
        String text = getText();
        int c = text.charAt(0);
        return com.sap.xscript.core.IntFunction.toString(c);
    }

    @Override
    public String ocCode() {
        String text = getText();
        int c = text.charAt(0);
        // Printable ASCII is emitted as a quoted C char, anything else through
        // the XS_CHAR macro with a four-digit hex code.
        if (c >= 0x20 && c < 0x7f) {
            return StringLiteral.ocQuote('\'', text);
        } else {
            return com.sap.xscript.core.CharBuffer.join3("XS_CHAR(0x",
                    com.sap.xscript.core.StringFunction.padLeft(com.sap.xscript.core.IntFunction.toString(c, 16), 4, "0"),
                    ")");
        }
    }

    @Override
    public String swiftCode() {
        String text = getText();
        char c = text.charAt(0);
        int u = (int) c;
        if (u >= 0x20 && u < 0x7f) {
            return com.sap.xscript.core.CharBuffer.join4(com.sap.xscript.core.CharBuffer.join2("unichar(",
                    com.sap.xscript.core.IntFunction.toString(u)), "/*", StringLiteral.swiftQuote('\'', getText()),
                    "*/)");
        } else {
            return com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join2("unichar(",
                    com.sap.xscript.core.IntFunction.toString(u)), ")");
        }
    }

    /* Creates a char literal. */
    public static CharLiteral withText(String text) {
        // The type is fixed to Type.CHAR; the text is stored as given, without a length check.
        return _new1(text, Type.CHAR);
    }

    private static CharLiteral _new1(String text, Type type) {
        CharLiteral x = new CharLiteral();
        x.setText(text);
        x.setType(type);
        return x;
    }

}
