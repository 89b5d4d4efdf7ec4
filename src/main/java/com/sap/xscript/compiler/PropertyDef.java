/*
 * Holds one property of a class as the compiler reads and resolves it: its name, type, attributes,
 * value tokens, doc text, and links to a field, getter and setter. Setters fill it in and getters
 * read it back. The attributes, compiler, location and type getters go through
 * CheckProperty.isDefined, while the rest return whatever was stored, which is null for object
 * fields that were never set. export writes the property back out as one declaration line, and
 * inheritDocText copies documentation from a super class or interface when the property has none.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

public class PropertyDef {
    private Compiler compiler_;
    private Location location_;
    private ClassDef parentClass_;

    private Attributes attributes_;
    private boolean isField_ = false;
    private boolean isImported_ = false;
    private boolean isInherited_ = false;

    private boolean isOverridden_ = false;
    private String docText_ = "";
    private String name_ = "";
    private String originalName_;
    private String typeName_ = "";
    private Type type_;
    private TokenList valueTokens_;
    private Value value_;

    private String field_ = "";
    private FunctionDef getter_;
    private FunctionDef setter_;

    private boolean noJavaBeanStyleNaming_has_is_ = false;

    private boolean staticWithSameNameAsInstance_ = false;

    /** {@docgen:api}
        @exclude
        Emit the property definition.
        @param code Emit the property definition to this code buffer.
    */
    public void export(CharBuffer code) {
        Compiler compiler = getCompiler();
        Attributes attributes = getAttributes();

        // In HTML mode the source location is written first, indented by 4.
        if (compiler.getGenerateHTML()) {
            getLocation().export(code, 4);
        }

        DocText.export(compiler, code, getDocText(), true);

        // A full line looks like "    @public static readonly property count : int;", with the
        // four-space indent and the annotations always in this fixed order.
        code.append("    ");

        if (attributes.getObsolete()) {
            code.append("@obsolete ");
        }

        // Exactly one visibility keyword is written; internal, private and hidden are checked in
        // that order, and @public is the default.
        if (attributes.isInternal()) {
            code.append("@internal ");
        } else if (attributes.isPrivate()) {
            code.append("@private ");
        } else if (attributes.isHidden()) {
            code.append("@hidden ");
        } else {
            code.append("@public ");
        }

        if (attributes.getJavaField()) {
            code.append("@javaField ");
        }

        if (attributes.getMetaProperty()) {
            code.append("@metaProperty ");
        }

        if (attributes.getInstanceLock()) {
            code.append("@instanceLock ");
        }

        if (attributes.getStaticLock()) {
            code.append("@staticLock ");
        }

        if (attributes.getThreadLocal()) {
            code.append("@threadLocal ");
        }

        String swiftName = getAttributes().getSwiftName();
        // A null Swift name means none was given, and nothing is written for it.
        if (swiftName != null) {
            code.append("@swiftName " + swiftName + " ");
        }

        if (attributes.isStatic()) {
            code.append("static ");
        }

        if (attributes.isReadonly()) {
            code.append("readonly ");
        }

        code.append("property ");
        code.append(getName());
        code.append(" : ");
        // Spaces are put around each => in the type name, so A=>B is written as A => B.
        code.append(com.sap.xscript.core.StringFunction.replaceAll(getType().getName(), "=>", " => "));
        code.append(";\n");
    }

    public final Attributes getAttributes() {
        return CheckProperty.isDefined(this, "attributes", attributes_);
    }

    public final Compiler getCompiler() {
        return CheckProperty.isDefined(this, "compiler", compiler_);
    }

    public final String getDocText() {
        return docText_;
    }

    public final String getField() {
        return field_;
    }

    public final FunctionDef getGetter() {
        return getter_;
    }

    public final Location getLocation() {
        return CheckProperty.isDefined(this, "location", location_);
    }

    public final String getName() {
        return name_;
    }

    public final boolean getNoJavaBeanStyleNaming_has_is() {
        return noJavaBeanStyleNaming_has_is_;
    }

    public final String getOriginalName() {
        return originalName_;
    }

    public final ClassDef getParentClass() {
        return parentClass_;
    }

    public final FunctionDef getSetter() {
        return setter_;
    }

    public final boolean getStaticWithSameNameAsInstance() {
        return staticWithSameNameAsInstance_;
    }

    public final Type getType() {
        return CheckProperty.isDefined(this, "type", type_);
    }

    public final String getTypeName() {
        return typeName_;
    }

    /**
     * Null until setValue is called; valueTokens_, getter_, setter_, parentClass_ and
     * originalName_ also start as null.
     */
    public final Value getValue() {
        return value_;
    }

    public final TokenList getValueTokens() {
        return valueTokens_;
    }

    /** {@docgen:api}
        @exclude
        Inherit DocText from super classes.
    */
    public void inheritDocText(ClassDef cls) {
        String docText = getDocText();
        // A property that already has doc text keeps it; the super types are searched only when it
        // is empty.
        if (docText.length() == 0) {
            ClassDefList sc_list = cls.superAndInterfaces();
            int sc_count = sc_list.length(); for (int sc_index = 0; sc_index < sc_count; sc_index++) {
                ClassDef sc = sc_list.get(sc_index);
                // Looks for a property of the same name, passing this property's static flag, in
                // each super class and interface, in the order superAndInterfaces returns them.
                PropertyDef p = sc.findPropertyMustBe(getName(), !getAttributes().isStatic(), getAttributes().isStatic());
                if (p != null) {
                    docText = p.getDocText();
                    // The first non-empty doc text found wins and ends the search; an empty one
                    // moves the search on, and if none is found the doc text stays empty.
                    if (docText.length() != 0) {
                        setDocText(docText);
                        return;
                    } else {
                        continue;
                    }
                }
            }
        }
    }

    public final boolean isField() {
        return isField_;
    }

    public final boolean isImported() {
        return isImported_;
    }

    public final boolean isInherited() {
        return isInherited_;
    }

    public final boolean isOverridden() {
        return isOverridden_;
    }

    public final void setAttributes(Attributes value) {
        attributes_ = value;
    }

    public final void setCompiler(Compiler value) {
        compiler_ = value;
    }

    public final void setDocText(String value) {
        docText_ = value;
    }

    /**
     * The boolean overload sets the isField flag, while setField(String) below sets the field
     * name; the argument type decides which one runs.
     */
    public final void setField(boolean value) {
        isField_ = value;
    }

    public final void setField(String value) {
        field_ = value;
    }

    public final void setGetter(FunctionDef value) {
        getter_ = value;
    }

    public final void setImported(boolean value) {
        isImported_ = value;
    }

    public final void setInherited(boolean value) {
        isInherited_ = value;
    }

    public final void setLocation(Location value) {
        location_ = value;
    }

    public final void setName(String value) {
        name_ = value;
    }

    public final void setNoJavaBeanStyleNaming_has_is(boolean value) {
        noJavaBeanStyleNaming_has_is_ = value;
    }

    public final void setOriginalName(String value) {
        originalName_ = value;
    }

    public final void setOverridden(boolean value) {
        isOverridden_ = value;
    }

    public final void setParentClass(ClassDef value) {
        parentClass_ = value;
    }

    public final void setSetter(FunctionDef value) {
        setter_ = value;
    }

    public final void setStaticWithSameNameAsInstance(boolean value) {
        staticWithSameNameAsInstance_ = value;
    }

    public final void setType(Type value) {
        type_ = value;
    }

    public final void setTypeName(String value) {
        typeName_ = value;
    }

    public final void setValue(Value value) {
        value_ = value;
    }

    public final void setValueTokens(TokenList value) {
        valueTokens_ = value;
    }
}
