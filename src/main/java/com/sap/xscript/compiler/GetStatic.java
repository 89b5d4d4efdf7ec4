/*
 * A static counterpart of a member read: it renders access to a class-level property or field for
 * each target, qualified by the class's target name. Each renderer uses the same priority as
 * instance reads: a resolved PropertyDef, then a bare property name, then the plain field name. No
 * generic-list remapping applies. The class comes through CheckProperty.isDefined, so it must be
 * set before rendering.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableString;

public class GetStatic extends Value {
    /**
     * Used only when both property slots are null. It starts empty.
     */
    private String fieldName_ = "";
    private ClassType fromClass_;
    /**
     * Takes priority over usePropertyName_ in every renderer and in simpleXS.
     */
    private PropertyDef useProperty_;
    private String usePropertyName_;
    
    /**
     * For class Foo, a property gives "Foo::" plus the target getter name plus "()". A field gives
     * "Foo::" plus the target field name, with no call.
     */
    public String cppCode() {
        PropertyDef useProperty = getUseProperty();
        // As in Java, a static property is read through its getter, "Cls::getX()"; static members
        // are reached through "::" on the no-pointer class name.
        if (useProperty != null) {
            return CharBuffer.join4(getFromClass().cppNameNoPtr(), "::", targetGetter(useProperty), "()");
        }
        String usePropName = getUsePropertyName();
        if (usePropName != null) {
            return CharBuffer.join4(getFromClass().cppNameNoPtr(), "::", targetName(NullableString.getValue(usePropName)), "()");
        }
        return CharBuffer.join3(getFromClass().cppNameNoPtr(), "::", targetField(getFieldName()));
    }

    /**
     * C# emits no "()" after a getter or property name.
     */
    public String csCode() {
        PropertyDef useProperty = getUseProperty();
        if (useProperty != null) {
            // Access to non-temp property. In C#, we need to generate a call to the getter.
            return CharBuffer.join3(getFromClass().csName(), ".", targetGetter(useProperty));
        }
        String usePropName = getUsePropertyName();
        if (usePropName != null) {
            return CharBuffer.join3(getFromClass().csName(), ".", targetName(NullableString.getValue(usePropName)));
        }
        return CharBuffer.join3(getFromClass().csName(), ".", targetField(getFieldName()));
    }

    public final String getFieldName() { return fieldName_; }
    public final ClassType getFromClass() {
        return CheckProperty.isDefined(this, "fromClass", fromClass_);
    }
    public final PropertyDef getUseProperty() { return useProperty_; }
    public final String getUsePropertyName() { return usePropertyName_; }
    
    /**
     * Both property paths end in "()" in Java. The field path reads the static field directly.
     */
    public String javaCode() {
        PropertyDef useProperty = getUseProperty();
        if (useProperty != null) {
            // Access to non-temp property. In Java, we need to generate a call to the getter.
            return CharBuffer.join4(getFromClass().javaName(), ".", targetGetter(useProperty), "()");
        }
        String usePropName = getUsePropertyName();
        if (usePropName != null) {
            return CharBuffer.join4(getFromClass().javaName(), ".", targetName(NullableString.getValue(usePropName)), "()");
        }
        return CharBuffer.join3(getFromClass().javaName(), ".", targetField(getFieldName()));
    }

    public String jsCode() {
        PropertyDef useProperty = getUseProperty();
        if (useProperty != null) {
            // Access to non-temp property. In Javascript, we need to generate a call to the getter.
            return CharBuffer.join3(getFromClass().jsName(), ".", targetGetter(useProperty));
        }
        String usePropName = getUsePropertyName();
        if (usePropName != null) {
            return CharBuffer.join3(getFromClass().jsName(), ".", targetName(NullableString.getValue(usePropName)));
        }
        return CharBuffer.join3(getFromClass().jsName(), ".", targetField(getFieldName()));
    }

    /**
     * The Objective-C field fallback is a single identifier rather than a member access. For class
     * Foo it is "static_Foo_" followed by the target field name, joined with no dot.
     */
    public String ocCode() {
        PropertyDef useProperty = getUseProperty();
        if (useProperty != null) {
            return CharBuffer.join3(getFromClass().ocNameNoPtr(), ".", targetGetter(useProperty));
        }
        String usePropName = getUsePropertyName();
        if (usePropName != null) {
            return CharBuffer.join3(getFromClass().ocNameNoPtr(), ".", targetName(NullableString.getValue(usePropName)));
        }
        return CharBuffer.join4("static_", getFromClass().ocNameNoPtr(), "_", targetField(getFieldName()));
    }

    public final void setFieldName(String value) { fieldName_ = value; }
    public final void setFromClass(ClassType value) { fromClass_ = value; }
    public final void setUseProperty(PropertyDef value) { useProperty_ = value; }
    public final void setUsePropertyName(String value) { usePropertyName_ = value; }

    /**
     * Returns source-level text for both property paths, using source names. It returns null only
     * when neither slot is set, i.e. for a plain static field. Unlike the instance read, there is
     * no receiver whose text could be null.
     */
    public String simpleXS() {
        PropertyDef useProperty = getUseProperty();
        if (useProperty != null) {
            return CharBuffer.join3(getFromClass().getName(), ".", useProperty.getName());
        }
        String usePropName = getUsePropertyName();
        if (usePropName != null) {
            return CharBuffer.join3(getFromClass().getName(), ".", usePropName);
        }
        return null;
    }

    public String swiftCode() {
        PropertyDef useProperty = getUseProperty();
        if (useProperty != null) {
            return CharBuffer.join3(getFromClass().swiftName(), ".", targetGetter(useProperty));
        }
        String usePropName = getUsePropertyName();
        if (usePropName != null) {
            return CharBuffer.join3(getFromClass().swiftName(), ".", targetName(NullableString.getValue(usePropName)));
        }
        return CharBuffer.join3(getFromClass().swiftName(), ".", targetField(getFieldName()));
    }

    /**
     * Returns this so the property can be attached while the node is built inline.
     */
    public GetStatic withProperty(PropertyDef prop) {
        setUseProperty(prop);
        return this;
    }
    public GetStatic withPropertyName(String prop) {
        setUsePropertyName(prop);
        return this;
    }
}
