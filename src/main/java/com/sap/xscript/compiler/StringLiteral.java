package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;

public class StringLiteral
    extends ConstantValue
{
    @Override()
    public String cppCode()
    {
        String text = getText();
        return cppQuoteDouble(text);
    }

    public static String cppQuoteDouble(String text)
    {
        return javaQuoteDouble(text);
    }

    @Override()
    public String csCode()
    {
        String text = getText();
        return csQuoteDouble(text);
    }

    public static String csQuoteDouble(String text)
    {
        return javaQuoteDouble(text);
    }

    public static String csQuoteSingle(String text)
    {
        return javaQuoteSingle(text);
    }

    @Override()
    public String javaCode()
    {
        String text = getText();
        int n = text.length();
        int chunkSize = 10000;
        if (n > chunkSize) {
            // Long literals are split into fragments joined at runtime.
            com.sap.xscript.data.StringList fragments = new com.sap.xscript.data.StringList();
            for (int i = 0; i < n; i += chunkSize) {
                int j = IntMath.min(n, i + chunkSize);
                String fragment = StringFunction.slice(text, i, j);
                String quoted = javaQuoteDouble(fragment);
                fragments.add(quoted);
            }
            String args = fragments.join(",\n        ");
            String className = getCompiler().constantClassType(Type.STRING).javaName();
            return CharBuffer.join4(className, ".concat(new java.lang.String[]{", args, "})");
        }
        return javaQuoteDouble(text);
    }

    public static String javaQuote(char q, String text)
    {
        CharBuffer b = new CharBuffer();
        b.add(q);
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            int u = c;
            if (c == '\b') {
                b.append("\\b");
            }
            else if (c == '\f') {
                b.append("\\f");
            }
            else if (c == '\n') {
                b.append("\\n");
            }
            else if (c == '\r') {
                b.append("\\r");
            }
            else if (c == '\t') {
                b.append("\\t");
            }
            else if (u >= 32 && u < 127) {
                if (c == '\\' || c == q) {
                    b.add('\\');
                    b.add(c);
                }
                else {
                    b.add(c);
                }
            }
            else {
                String ds = StringFunction.padLeft(IntFunction.toString(u, 16), 4, "0");
                b.append("\\u");
                b.append(ds);
            }
        }
        b.add(q);
        return b.toString();
    }

    public static String javaQuoteDouble(String text)
    {
        return javaQuote('\"', text);
    }

    public static String javaQuoteSingle(String text)
    {
        return javaQuote('\'', text);
    }

    @Override()
    public String jsCode()
    {
        String text = getText();
        return jsQuoteDouble(text);
    }

    public static String jsQuoteDouble(String text)
    {
        return javaQuoteDouble(text);
    }

    public static String jsQuoteSingle(String text)
    {
        return javaQuoteSingle(text);
    }

    @Override()
    public String ocCode()
    {
        String text = getText();
        return ocQuoteDouble(text);
    }

    public static String ocQuote(char q, String text)
    {
        CharBuffer b = new CharBuffer();
        if (q == '"') {
            b.add('@');
        }
        b.add(q);
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            int u = c;
            if (c == '\b') {
                b.append("\\b");
            }
            else if (c == '\f') {
                b.append("\\f");
            }
            else if (c == '\n') {
                b.append("\\n");
            }
            else if (c == '\r') {
                b.append("\\r");
            }
            else if (c == '\t') {
                b.append("\\t");
            }
            else if (u >= 160) {
                b.add(c);
            }
            else if (u >= 32 && u < 127) {
                if (c == '\\' || c == q) {
                    b.add('\\');
                    b.add(c);
                }
                else {
                    b.add(c);
                }
            }
            else {
                String ds = StringFunction.padLeft(IntFunction.toString(u, 16), 2, "0");
                b.append("\\x");
                b.append(ds);
                b.append("\" \"");
            }
        }
        b.add(q);
        return b.toString();
    }

    public static String ocQuoteDouble(String text)
    {
        return ocQuote('"', text);
    }

    public static String ocQuoteSingle(String text)
    {
        return ocQuote('\'', text);
    }

    public static String parse(String literal, Compiler compiler, Location location)
    {
        int n = literal.length();
        if (n == 0) {
            compiler.internalError("Empty string literal", location);
        }
        CharBuffer text = new CharBuffer(literal.length());
        char startsWith = literal.charAt(0);
        boolean backQuote = startsWith == '`';
        boolean singleQuote = startsWith == '\'';
        boolean doubleQuote = startsWith == '\"';
        if (!backQuote && !singleQuote && !doubleQuote) {
            compiler.internalError("Missing start quote", location);
        }
        n = n - 1;
        char endsWith = literal.charAt(n);
        if (startsWith != endsWith) {
            compiler.syntaxError(compiler.getErrorMessages().missingTerminatingQuote(), location.addColumn(n));
        }
        for (int i = 1; i < n; i++) {
            char c = literal.charAt(i);
            if (c == startsWith) {
                compiler.internalError("Unexpected terminating quote", location.addColumn(i));
            }
            else if (c == '\\') {
                i = i + 1;
                if (i == n) {
                    compiler.syntaxError(compiler.getErrorMessages().missingTerminatingQuote(), location.addColumn(i));
                }
                c = literal.charAt(i);
                switch (c) {
                case 'b':
                    text.add('\b');
                    break;
                case 'f':
                    text.add('\f');
                    break;
                case 'n':
                    text.add('\n');
                    break;
                case 'r':
                    text.add('\r');
                    break;
                case 't':
                    text.add('\t');
                    break;
                case 'u': {
                    if (i + 4 >= n) {
                        compiler.syntaxError(compiler.getErrorMessages().badEscapeSequence(), location.addColumn(i));
                    }
                    i = i + 1;
                    int h1 = StringLiteral.parseHex(literal.charAt(i), compiler, location, i);
                    i = i + 1;
                    int h2 = StringLiteral.parseHex(literal.charAt(i), compiler, location, i);
                    i = i + 1;
                    int h3 = StringLiteral.parseHex(literal.charAt(i), compiler, location, i);
                    i = i + 1;
                    int h4 = StringLiteral.parseHex(literal.charAt(i), compiler, location, i);
                    int u = (h1 << 12) + (h2 << 8) + (h3 << 4) + h4;
                    c = (char)(u & 65535);
                    text.add(c);
                    }
                    break;
                case 'v':
                    text.add('\u000b');
                    break;
                case 'x': {
                    if (i + 2 >= n) {
                        compiler.syntaxError(compiler.getErrorMessages().badEscapeSequence(), location.addColumn(i));
                    }
                    i = i + 1;
                    int h1 = StringLiteral.parseHex(literal.charAt(i), compiler, location, i);
                    i = i + 1;
                    int h2 = StringLiteral.parseHex(literal.charAt(i), compiler, location, i);
                    int x = (h1 << 4) + h2;
                    c = (char)(x & 65535);
                    text.add(c);
                    }
                    break;
                case '(':
                    text.append("\\(");
                    break;
                case '$':
                    text.add('$');
                    break;
                case '\"':
                    text.add('\"');
                    break;
                case '\'':
                    text.add('\'');
                    break;
                case '/':
                    text.add('/');
                    break;
                case '\\':
                    text.add('\\');
                    break;
                case '`':
                    text.add('`');
                    break;
                default:
                    compiler.syntaxError(compiler.getErrorMessages().badEscapeCharacter(CharFunction.unicodePlus(c)), location.addColumn(i));
                }
            }
            else if (c >= ' ') {
                text.add(c);
            }
            else if (backQuote && (c == '\r' || c == '\n')) {
                if (c != '\r') {
                    text.add(c);
                }
            }
            else {
                compiler.syntaxError(compiler.getErrorMessages().badStringCharacter(CharFunction.unicodePlus(c)), location.addColumn(i));
            }
        }
        return text.toString();
    }

    public static String parseBack(String literal, Compiler compiler, Location location)
    {
        Location backLocation = newLocation(location.getFile(), location.getLine(), location.getColumn() - 1);
        return parse(CharBuffer.join3("`", literal, "`"), compiler, backLocation);
    }

    public static int parseHex(char c, Compiler compiler, Location location, int i)
    {
        if (c >= '0' && c <= '9') {
            int u = c;
            return u - '0';
        }
        else if (c >= 'a' && c <= 'f') {
            int u = c;
            return 10 + u - 'a';
        }
        else if (c >= 'A' && c <= 'F') {
            int u = c;
            return 10 + u - 'A';
        }
        else {
            compiler.syntaxError(compiler.getErrorMessages().badEscapeCharacter(CharFunction.unicodePlus(c)), location.addColumn(i));
        }
        throw new UndefinedException();
    }

    @Override()
    public String swiftCode()
    {
        String text = getText();
        return swiftQuoteDouble(text);
    }

    public static String swiftQuote(char q, String text)
    {
        CharBuffer b = new CharBuffer();
        b.add(q);
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            int u = c;
            if (c == '\n') {
                b.append("\\n");
            }
            else if (c == '\r') {
                b.append("\\r");
            }
            else if (c == '\t') {
                b.append("\\t");
            }
            else if (u >= 32 && u < 127) {
                if (c == '\\' || c == q) {
                    b.add('\\');
                    b.add(c);
                }
                else {
                    b.add(c);
                }
            }
            else if (u >= 55296 && u <= 56319 && (i + 1 < n)) {
                i = i + 1;
                int v = text.charAt(i);
                // Combine the surrogate pair into a single code point.
                int w = (u << 10) + v - 56613888;
                String ds = IntFunction.toString(w, 16);
                if (ds.length() % 2 == 1) {
                    ds = CharBuffer.join2("0", ds);
                }
                b.append("\\u{");
                b.append(ds);
                b.add('}');
            }
            else {
                String ds = IntFunction.toString(u, 16);
                if (ds.length() % 2 == 1) {
                    ds = CharBuffer.join2("0", ds);
                }
                b.append("\\u{");
                b.append(ds);
                b.add('}');
            }
        }
        b.add(q);
        return b.toString();
    }

    public static String swiftQuoteDouble(String text)
    {
        return swiftQuote('"', text);
    }

    public static String swiftQuoteSingle(String text)
    {
        return swiftQuote('\'', text);
    }

    public static StringLiteral withText(String value)
    {
        return newStringLiteral(value, Type.STRING);
    }

    private static Location newLocation(String file, int line, int column)
    {
        Location result = new Location();
        result.setFile(file);
        result.setLine(line);
        result.setColumn(column);
        return result;
    }

    private static StringLiteral newStringLiteral(String text, Type type)
    {
        StringLiteral result = new StringLiteral();
        result.setText(text);
        result.setType(type);
        return result;
    }
}
