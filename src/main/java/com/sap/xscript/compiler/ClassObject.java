/*
 * Represents a class used as a value and renders it in each target language by asking its
 * ClassType for the matching name, while classLiteral wraps toCode() in a language-specific
 * literal form. Instances come from forClass, which sets both the value type and the class type.
 * Every code method goes through getClassType, so classType must be set before any rendering.
 * fromTemplate is a plain stored string that nothing in this class reads.
 */
package com.sap.xscript.compiler;

public class ClassObject extends Value {

    public String classLiteral() {
        // Each supported language code maps to its own class-literal form built around toCode();
        // any other code throws UndefinedException.
        switch (getCompiler().getLanguage()) {
            case 2: {
                return com.sap.xscript.core.CharBuffer.join3("typeof(", toCode(), ")");
            }
            case 4: {
                return com.sap.xscript.core.CharBuffer.join2(toCode(), ".class");
            }
            case 5: {
                return toCode();
            }
            case 6: {
                return com.sap.xscript.core.CharBuffer.join3("[", toCode(), " class]");
            }
            case 7: {
                return com.sap.xscript.core.CharBuffer.join2(toCode(), ".self");
            }
        }
        throw new com.sap.xscript.core.UndefinedException();
    }

    /**
     * cppName adds the "_ptr" suffix for a non-nullable class that is not a number-based enum, so
     * this is the pointer form, not the bare name.
     */
    public String cppCode() {
        return getClassType().cppName();
    }

    public String csCode() {
        return getClassType().csName();
    }

    /**
     * The value's own type and its class type are the same object.
     */
    public static ClassObject forClass(ClassType type) {
        return create(type, type);
    }

    public final ClassType getClassType() {
        // Goes through CheckProperty.isDefined under the name "classType" instead of returning the
        // field directly.
        return com.sap.xscript.core.CheckProperty.isDefined(this, "classType", classType_);
    }

    public final String getFromTemplate() {
        return fromTemplate_;
    }

    public boolean isClass() {
        return true;
    }

    public String javaCode() {
        return getClassType().javaName();
    }

    public String jsCode() {
        return getClassType().jsName();
    }

    /**
     * ocNameNoPtr is used, so a class gets no "*" suffix here, unlike ocName.
     */
    public String ocCode() {
        return getClassType().ocNameNoPtr();
    }

    public final void setClassType(ClassType value) {
        classType_ = value;
    }

    public final void setFromTemplate(String value) {
        fromTemplate_ = value;
    }

    public String swiftCode() {
        return getClassType().swiftName();
    }

    /**
     * Kept separate from forClass so the value type and the class type are set as two independent
     * fields.
     */
    private static ClassObject create(Type type, ClassType classType) {
        final ClassObject x = new ClassObject();
        x.setType(type);
        x.setClassType(classType);
        return x;
    }

    private ClassType classType_;
    private String fromTemplate_;
}
