/*
 * Renders the length of a value for each target. The form depends on the target and, for Java,
 * Objective-C and Swift, on the value's non-nullable type. The value comes through
 * CheckProperty.isDefined, so it must be set before rendering.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

public class GetLength extends Value {
    private Value value_;
    
    public String cppCode() {
        Value value = getValue();
        // Strings, binaries and lists are reached through pointers and count with length().
        return CharBuffer.join2(value.cppCode(), "->length()");
    }

    public String csCode() {
        Value value = getValue();
        String vc = value.csCode();
        return CharBuffer.join2(vc, ".Length");
    }

    public final Value getValue() {
        return CheckProperty.isDefined(this, "value", value_);
    }
    
    public String javaCode() {
        Value value = getValue();
        // Stripping nullability lets a nullable binary still match Type.BINARY below.
        Type t = value.getType().notNullable();
        String vc = value.javaCode();
        // A binary takes the length field form. Every other type gets a length() call.
        if (t == Type.BINARY) {
            return CharBuffer.join2(vc, ".length");
        }
        return CharBuffer.join2(vc, ".length()");
    }

    public String jsCode() {
        Value value = getValue();
        String vc = value.jsCode();
        return CharBuffer.join2(vc, ".length");
    }

    public String ocCode() {
        Value value = getValue();
        Type t = value.getType().notNullable();
        String vc = value.ocCode();
        // Built as a message send, e.g. "[s length]". Only string and binary results get the
        // xs_int cast; other types are used as is.
        String result = CharBuffer.join3("[", vc, " length]");
        if (t == Type.STRING || t == Type.BINARY) {
            // Cast the length to xs_int.
            result = CharBuffer.join3("((xs_int)", result, ")");
        }
        return result;
    }

    public final void setValue(Value value) { value_ = value; }

    public String swiftCode() {
        Value value = getValue();
        Type t = value.getType().notNullable();
        String vc = value.swiftCode();
        // A binary uses ".count". A string gets "_utf16v.length()" appended to its rendered text.
        // Any other type falls back to ".length".
        if (t == Type.BINARY) {
            return CharBuffer.join2(vc, ".count");
        }
        else if (t == Type.STRING) {
            return CharBuffer.join2(vc, "_utf16v.length()");
        }
        return CharBuffer.join2(vc, ".length");
    }

}
