/*
 * An expression node that reads a member from another value and renders that read as source text
 * for C++, C#, Java, JavaScript, Objective-C and Swift. Each target renderer first renders the
 * receiver with the same target's method. It then picks one of three forms in a fixed priority: a
 * resolved PropertyDef, then a bare property name, then the plain field name. The receiver comes
 * through CheckProperty.isDefined, so it must be set before rendering. The with... methods fill a
 * property slot and return this, so a node can be built in one chained expression.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;

public class GetField extends Value {
    /**
     * Used only when both property slots are null. It starts empty, so an unset name renders as a
     * read of the target field for "".
     */
    private String fieldName_ = "";
    private Value fromValue_;
    /**
     * A resolved property. When set, it wins over usePropertyName_ in every renderer.
     */
    private PropertyDef useProperty_;
    /**
     * A property known only by name. It is consulted only when useProperty_ is null.
     */
    private String usePropertyName_;
    
    /**
     * With receiver text "p", a resolved property gives "p->" plus the target getter name plus
     * "()". A plain field gives "p->" plus the target field name, with no call.
     */
    public String cppCode() {
        Value fromValue = getFromValue();
        String fvc = fromValue.cppCode();
        // As in Java, a property is read through its getter, "obj->getX()"; objects are reached
        // through pointers, so members use "->".
        if (getUseProperty() != null) {
            return CharBuffer.join4(fvc, "->", targetGetter(NullableObject.getValue(getUseProperty())), "()");
        }
        String usePropName = getUsePropertyName();
        if (usePropName != null) {
            // The name-only path still emits a getter-style call with "()". Only the plain-field
            // fallback below reads a member directly.
            return CharBuffer.join4(fvc, "->", targetName(NullableString.getValue(usePropName)), "()");
        }
        return CharBuffer.join3(fvc, "->", targetField(getFieldName()));
    }

    /**
     * C# output never appends "()" to a getter or name. Only the generic-list cases below change
     * the member used.
     */
    public String csCode() {
        Value fromValue = getFromValue();
        String fvc = fromValue.csCode();
        PropertyDef useProperty = getUseProperty();
        if (useProperty != null) {
            // Access to non-temp property. In C#, we need to generate a call to the getter.
            if (fromValue.getType().isGenericList()) {
                String name = useProperty.getName();
                switch (name) {
                    case "length":
                        return CharBuffer.join2(fvc, ".Count");
                    case "isEmpty":
                        // With receiver "xs" this gives "(xs.Count == 0)". The parentheses keep
                        // the comparison grouped when the text is embedded in a larger expression.
                        return CharBuffer.join3("(", fvc, ".Count == 0)");
                }
            }
            return CharBuffer.join3(fvc, ".", targetGetter(NullableObject.getValue(getUseProperty())));
        }
        String usePropName = getUsePropertyName();
        if (usePropName != null) {
            return CharBuffer.join3(fvc, ".", targetName(NullableString.getValue(usePropName)));
        }
        return CharBuffer.join3(fvc, ".", targetField(getFieldName()));
    }

    public final String getFieldName() { return fieldName_; }
    public final Value getFromValue() {
        // Every renderer calls this first, so a node without a receiver fails here before any text
        // is built.
        return CheckProperty.isDefined(this, "fromValue", fromValue_);
    }
    public final PropertyDef getUseProperty() { return useProperty_; }
    public final String getUsePropertyName() { return usePropertyName_; }
    
    /**
     * Java is the one target here where both property paths end in "()". Generic lists map
     * "length" to size() and "isEmpty" to isEmpty().
     */
    public String javaCode() {
        Value fromValue = getFromValue();
        String fvc = fromValue.javaCode();
        PropertyDef useProperty = getUseProperty();
        if (useProperty != null) {
            // Access to non-temp property. In Java, we need to generate a call to the getter.
            if (fromValue.getType().isGenericList()) {
                String name = useProperty.getName();
                switch (name) {
                    case "length":
                        return CharBuffer.join2(fvc, ".size()");
                    case "isEmpty":
                        return CharBuffer.join2(fvc, ".isEmpty()");
                }
            }
            return CharBuffer.join4(fvc, ".", targetGetter(useProperty), "()");
        }
        String usePropName = getUsePropertyName();
        if (usePropName != null) {
            return CharBuffer.join4(fvc, ".", targetName(NullableString.getValue(usePropName)), "()");
        }
        return CharBuffer.join3(fvc, ".", targetField(getFieldName()));
    }

    /**
     * JavaScript reads properties without a call. For generic lists, "length" maps to the native
     * length, and "isEmpty" becomes a parenthesized comparison with 0.
     */
    public String jsCode() {
        Value fromValue = getFromValue();
        String fvc = fromValue.jsCode();
        PropertyDef useProperty = getUseProperty();
        if (useProperty != null) {
            // Access to non-temp property. In Javascript, we need to generate a call to the getter.
            if (fromValue.getType().isGenericList()) {
                String name = useProperty.getName();
                switch (name) {
                    case "length":
                        return CharBuffer.join2(fvc, ".length");
                    case "isEmpty":
                        return CharBuffer.join3("(", fvc, ".length == 0)");
                }
            }
            return CharBuffer.join3(fvc, ".", targetGetter(NullableObject.getValue(getUseProperty())));
        }
        String usePropName = getUsePropertyName();
        if (usePropName != null) {
            return CharBuffer.join3(fvc, ".", targetName(NullableString.getValue(usePropName)));
        }
        return CharBuffer.join3(fvc, ".", targetField(getFieldName()));
    }

    /**
     * Objective-C has no generic-list special case. Properties use dot syntax, while the
     * plain-field fallback uses "->", unlike every other renderer here.
     */
    public String ocCode() {
        Value fromValue = getFromValue();
        String fvc = fromValue.ocCode();
        if (getUseProperty() != null) {
            return CharBuffer.join3(fvc, ".", targetGetter(NullableObject.getValue(getUseProperty())));
        }
        String usePropName = getUsePropertyName();
        if (usePropName != null) {
            return CharBuffer.join3(fvc, ".", targetName(NullableString.getValue(usePropName)));
        }
        return CharBuffer.join3(fvc, "->", targetField(getFieldName()));
    }

    public final void setFieldName(String value) { fieldName_ = value; }
    public final void setFromValue(Value value) { fromValue_ = value; }
    public final void setUseProperty(PropertyDef value) { useProperty_ = value; }
    public final void setUsePropertyName(String value) { usePropertyName_ = value; }
    
    /**
     * Builds source-level text from the property's own name, not a target name, and only for the
     * resolved-property path. It returns null when no property is set or when the receiver itself
     * yields null. For a chain a.b.c, text therefore appears only if every link resolves to text.
     */
    public String simpleXS() {
        PropertyDef useProperty = getUseProperty();
        if (useProperty != null) {
            String v = getFromValue().simpleXS();
            if (v != null) {
                return CharBuffer.join3(v, ".", useProperty.getName());
            }
        }
        return null;
    }

    /**
     * Swift maps list "length" to count and "isEmpty" to isEmpty. Neither gets parentheses, since
     * both are read as properties here.
     */
    public String swiftCode() {
        Value fromValue = getFromValue();
        String fvc = fromValue.swiftCode();
        PropertyDef useProperty = getUseProperty();
        if (useProperty != null) {
            // Access to non-temp property. In Swift, we need to generate a call to the getter.
            if (fromValue.getType().isGenericList()) {
                String name = useProperty.getName();
                switch (name) {
                    case "length":
                        return CharBuffer.join2(fvc, ".count");
                    case "isEmpty":
                        return CharBuffer.join2(fvc, ".isEmpty");
                }
            }
            return CharBuffer.join3(fvc, ".", targetGetter(NullableObject.getValue(getUseProperty())));
        }
        String usePropName = getUsePropertyName();
        if (usePropName != null) {
            return CharBuffer.join3(fvc, ".", targetName(NullableString.getValue(usePropName)));
        }
        return CharBuffer.join3(fvc, ".", targetField(getFieldName()));
    }

    /**
     * Returns this so the property can be attached while the node is built inline.
     */
    public GetField withProperty(PropertyDef prop) {
        setUseProperty(prop);
        return this;
    }
    public GetField withPropertyName(String prop) {
        setUsePropertyName(prop);
        return this;
    }
}
