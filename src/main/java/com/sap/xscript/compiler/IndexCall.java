/*
 * Writes an indexing expression in each target language. Every code method first takes the
 * non-nullable type of the indexed value, so a nullable string or list is written the same way as
 * a plain one. It then uses the target's own syntax for strings, binaries and generic lists, and
 * falls back to the get or item(at:) call built by getItem for any other type. Before the index's
 * code is made, the index is told to drop its parentheses, since it ends up inside brackets or a
 * call's argument list.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.data.StringList;

/**
 * Expression node for "value[index]": a char of a string, a byte of a binary, or an item of a list.
 * Assignment to it is written by ValueStatement.setItem.
 */
public class IndexCall extends Value {
    /**
     * Both fields stay null until set; the getters pass them through CheckProperty.isDefined, and
     * every code method reads both.
     */
    private Value index_;
    private Value value_;

    public final Value getIndex() {
        return CheckProperty.isDefined(this, "index", index_);
    }

    public final Value getValue() {
        return CheckProperty.isDefined(this, "value", value_);
    }

    public final void setIndex(Value value) {
        index_ = value;
    }

    public final void setValue(Value value) {
        value_ = value;
    }

    /**
     * Items of a list class are read with get(index), or item(at:) in Swift, as ForOfStatement does.
     */
    public MethodCall getItem() {
        // A new MethodCall is built on each call, so it is made only when a code method reaches
        // its fallback.
        Value value = getValue();
        if (getCompiler().getGenerateSwift()) {
            return value.invoke1(getType(), "item", getIndex()).withSwiftLabels(new StringList().addThis("at"));
        }
        return value.invoke1(getType(), "get", getIndex());
    }

    private Type valueType() {
        return getValue().getType().notNullable();
    }

    public String cppCode() {
        Type t = valueType();
        // setNoParens changes the index node itself; each code method sets it before making the
        // index's code, so the flag is in place for whichever target is written.
        getIndex().setNoParens(true);
        String ic = getIndex().cppCode();
        // C++ writes value[index] for strings, binaries and generic lists alike, e.g. s[i + 1].
        if (t == Type.STRING || t == Type.BINARY || t.isGenericList()) {
            return CharBuffer.join4(getValue().cppCode(), "[", ic, "]");
        }
        return getItem().cppCode();
    }

    public String csCode() {
        Type t = valueType();
        getIndex().setNoParens(true);
        String ic = getIndex().csCode();
        if (t == Type.BINARY) {
            // C# bytes are unsigned; the item type byte is signed.
            return CharBuffer.join5("((sbyte)", getValue().csCode(), "[", ic, "])");
        }
        if (t == Type.STRING || t.isGenericList()) {
            return CharBuffer.join4(getValue().csCode(), "[", ic, "]");
        }
        return getItem().csCode();
    }

    public String javaCode() {
        Type t = valueType();
        getIndex().setNoParens(true);
        String ic = getIndex().javaCode();
        if (t == Type.STRING) {
            // Java reads a string with charAt and a generic list with get, e.g. s.charAt(i) and
            // list.get(i); only a binary uses brackets.
            return CharBuffer.join4(getValue().javaCode(), ".charAt(", ic, ")");
        }
        if (t == Type.BINARY) {
            return CharBuffer.join4(getValue().javaCode(), "[", ic, "]");
        }
        if (t.isGenericList()) {
            return CharBuffer.join4(getValue().javaCode(), ".get(", ic, ")");
        }
        return getItem().javaCode();
    }

    public String jsCode() {
        Type t = valueType();
        getIndex().setNoParens(true);
        String ic = getIndex().jsCode();
        if (t == Type.STRING) {
            // JavaScript chars are char codes (see CharLiteral).
            return CharBuffer.join4(getValue().jsCode(), ".charCodeAt(", ic, ")");
        }
        if (t == Type.BINARY || t.isGenericList()) {
            return CharBuffer.join4(getValue().jsCode(), "[", ic, "]");
        }
        return getItem().jsCode();
    }

    public String ocCode() {
        Type t = valueType();
        getIndex().setNoParens(true);
        String ic = getIndex().ocCode();
        if (t == Type.STRING) {
            return CharBuffer.join5("[", getValue().ocCode(), " characterAtIndex:", ic, "]");
        }
        if (t == Type.BINARY) {
            // The bytes pointer is read as const char*, so each byte is signed, and the result is
            // cast to xs_byte. Objective-C has no bracket case for generic lists, so they go
            // through getItem.
            return CharBuffer.join5("((xs_byte)((const char*)", getValue().ocCode(), ".bytes)[", ic, "])");
        }
        return getItem().ocCode();
    }

    public String swiftCode() {
        Type t = valueType();
        getIndex().setNoParens(true);
        String ic = getIndex().swiftCode();
        if (t == Type.STRING) {
            // Indexed strings have a UTF-16 view named value + "_utf16v" (see GetLength).
            return CharBuffer.join4(getValue().swiftCode(), "_utf16v.charAt(", ic, ")");
        }
        if (t == Type.BINARY || t.isGenericList()) {
            return CharBuffer.join4(getValue().swiftCode(), "[", ic, "]");
        }
        return getItem().swiftCode();
    }
}
