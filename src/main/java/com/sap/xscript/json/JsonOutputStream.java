/*
 * Serializes a JsonElement tree to compact JSON text through a single abstract writeChar sink that
 * subclasses implement; withBuffer returns an in-memory implementation. writeElement switches on
 * getType and recurses into arrays and objects, writing object members in orderedEntries order.
 * Plain strings are quoted and escaped by writeString, while tick strings and type codes 1 and 2
 * go out verbatim as their toString text. No whitespace is added between tokens.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.UndefinedException;

public abstract class JsonOutputStream {
    public static JsonOutputStream withBuffer() {
        return new JsonOutputStreamWithBuffer();
    }

    public abstract void clear();

    public abstract int length();

    public abstract String toString();

    public abstract void writeChar(char ch);

    public void writeElement(JsonElement json) {
        // A null element is written as the literal null rather than failing.
        if (json == null) {
            writeVerbatim("null");
            return;
        }

        switch (json.getType()) {
        case 1: {
            writeVerbatim(json.toString());
            break;
        }

        case 2: {
            writeVerbatim(json.toString());
            break;
        }

        case 3: {
            JsonString string = Any_as_json_JsonString.cast(json);
            // A tick string's toString already holds its full quoted text, so it skips escaping.
            if (string.isTick()) {
                writeVerbatim(string.toString());
            } else {
                writeString(string.getValue());
            }
            break;
        }

        case 4: {
            JsonArray array = Any_as_json_JsonArray.cast(json);

            writeChar('[');

            boolean first = true;
            for (JsonElement item : array) {
                if (first) {
                    first = false;
                } else {
                    writeChar(',');
                }
                writeElement(item);
            }

            writeChar(']');
            break;
        }

        case 5: {
            JsonObject object = Any_as_json_JsonObject.cast(json);

            writeChar('{');

            boolean first = true;
            // Members follow orderedEntries, so an ordered object keeps its insertion order in the
            // output.
            for (JsonObject.Entry entry : object.orderedEntries()) {
                String name = entry.getKey();
                JsonElement value = entry.getValue();

                if (first) {
                    first = false;
                } else {
                    writeChar(',');
                }
                writeString(name);
                writeChar(':');
                writeElement(value);
            }

            writeChar('}');
            break;
        }
        default:
            // Any other type code is rejected with UndefinedException.
            throw new UndefinedException();
        }
    }

    public void writeString(String s) {
        writeChar('"');
        writeEscaped(s);
        writeChar('"');
    }

    /**
     * Writes one character at a time through writeChar; a subclass may override this with a bulk
     * append.
     */
    public void writeVerbatim(String data) {
        for (char ch : data.toCharArray()) {
            writeChar(ch);
        }
    }

    private void writeEscaped(String s) {
        for (char ch : s.toCharArray()) {
            int cc = ch;
            if (ch == '"') {
                writeChar('\\');
                writeChar('"');
            } else if (ch == '\\') {
                writeChar('\\');
                writeChar('\\');
            } else if (cc < 0x20 || cc >= 0x7f && cc <= 0x9f) {
                switch (ch) {
                case '\b':
                    writeChar('\\');
                    writeChar('b');
                    break;

                case '\f':
                    writeChar('\\');
                    writeChar('f');
                    break;

                case '\n':
                    writeChar('\\');
                    writeChar('n');
                    break;

                case '\r':
                    writeChar('\\');
                    writeChar('r');
                    break;

                case '\t':
                    writeChar('\\');
                    writeChar('t');
                    break;

                default:
                    writeChar('\\');
                    writeChar('u');
                    writeHex4(cc);
                }
            } else {
                writeChar(ch);
            }
        }
    }

    /**
     * Splits x into base-16 digits from the least significant upward and writes them most
     * significant first. For 0x9F: d0 = 15, d1 = 9, d2 = 0, d3 = 0. The callers here pass at most
     * 0x9F, so d3 and d2 are 0.
     */
    private void writeHex4(int x) {
        int d0 = x % 16;
        x /= 16;
        int d1 = x % 16;
        x /= 16;
        int d2 = x % 16;
        x /= 16;
        int d3 = x;

        writeChar(Base16Binary.getIntAsChar(d3));
        writeChar(Base16Binary.getIntAsChar(d2));
        writeChar(Base16Binary.getIntAsChar(d1));
        writeChar(Base16Binary.getIntAsChar(d0));
    }
}
