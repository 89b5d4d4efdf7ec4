/*
 * Represents a class, interface or exception type in the compiler's type model and renders it as a
 * type name for C++, C#, Java, JavaScript, Objective-C, Swift and the source language's qualified
 * form. Most answers come from the attached ClassDef, which getRequiredClassDefinition demands,
 * throwing when it is absent. A nullable variant is made lazily by makeNullable and linked to its
 * non-null original through myNullable_ and myOriginal_, so nullable names are built from the
 * non-null form plus a suffix. The type also builds expression nodes that point back at it (method
 * calls, constructor calls, this, super, static and constant access), and detects list-like and
 * iterator-like classes by the shape of their get/set or hasNext/next functions.
 */
package com.sap.xscript.compiler;

public class ClassType extends Type {

    @Override
    public String cppName() {
        // Called for its check: it throws a CompilerException when no ClassDef is attached,
        // although the returned value is not used below.
        final ClassDef cls = getRequiredClassDefinition();
        // A nullable type uses its non-nullable form here, so the C++ name is the same either way;
        // a non-nullable type gets the "_ptr" suffix, except an enum on a number base, which
        // writeCPP declares as a scoped C++ enum and which is held by value.
        return (isNullable() ? notNullable().classType().cppName() : isEnum() && !isStringEnum() ? cppNameNoPtr() : com.sap.xscript.core.CharBuffer.join2(cppNameNoPtr(), "_ptr"));
    }

    /**
     * C++ names nest with "::", so a dot in the package name or between a nested class and its
     * outer class ("a.b::Outer.Inner") becomes "::" ("a::b::Outer::Inner").
     */
    public String cppNameNoPtr() {
        final ClassDef cls = getRequiredClassDefinition();
        return (isNullable() ? notNullable().classType().cppNameNoPtr() : com.sap.xscript.core.StringFunction.replaceAll(cls.qualifiedTarget(), ".", "::"));
    }

    public String csName() {
        // A generic type whose class looks like a list maps to System.Collections.Generic.IList of
        // the item type's C# name. Otherwise the class's qualified target is used, with "?" added
        // when the type is nullable.
        if (isGeneric()) {
            final Type itemType = getOptionalItemType();
            if (itemType != null) {
                return com.sap.xscript.core.CharBuffer.join3("System.Collections.Generic.IList<", itemType.csName(), ">");
            }
        }
        final ClassDef cls = getRequiredClassDefinition();
        return (isNullable() ? com.sap.xscript.core.CharBuffer.join2(notNullable().classType().csName(), "?") : cls.qualifiedTarget());
    }

    public GetConstant getConstant(Type type, String name) {
        return createGetConstant(name, type, this);
    }

    public final ClassDef getDefinition() {
        return definition_;
    }

    public final boolean getException_() {
        return exception__;
    }

    public final boolean getGeneric_() {
        return generic__;
    }

    public final boolean getInterface_() {
        return interface__;
    }

    /**
     * Treats a class as an iterator when it has hasNext() with no parameters returning
     * Type.BOOLEAN (compared by identity) and next() with no parameters. The result is next()'s
     * return type; any other shape, or a missing definition, gives null.
     */
    public Type getIterableItemType() {
        final ClassDef cls = getDefinition();
        if (cls == null) {
            return null;
        }
        final FunctionDef hasNextFunction = cls.findFunction("hasNext");
        final FunctionDef nextFunction = cls.findFunction("next");
        if (hasNextFunction == null || nextFunction == null) {
            return null;
        }
        if (hasNextFunction.getParameters().length() != 0) {
            return null;
        }
        if (hasNextFunction.getType() != Type.BOOLEAN) {
            return null;
        }
        if (nextFunction.getParameters().length() != 0) {
            return null;
        }
        return nextFunction.getType();
    }

    public GetMember getMember(MemberDef member) {
        // This type is passed twice: once as the enum type that holds the member and once as the
        // node's type.
        return createGetMember(this, member, this);
    }

    public final Type getMyItemType() {
        return myItemType_;
    }

    public final ClassType getMyNullable() {
        return myNullable_;
    }

    public final ClassType getMyOriginal() {
        return myOriginal_;
    }

    /**
     * Detects a list-like class once and caches the answer, either as the item type in myItemType_
     * or as the notList flag on failure, so later calls return at once. A class qualifies when
     * get(int) returns some T and set takes (int, T), with types compared by identity; for
     * get(int): String and set(int, String), the item type is String. If an item type is already
     * set, as makeNullable copies it, the detection is skipped.
     */
    public Type getOptionalItemType() {
        if (isNotList()) return null;
        if (getMyItemType() == null) {
            boolean isList = false;
            final ClassDef cls = getDefinition();
            if (cls != null) {
                final FunctionDef getFunction = cls.findFunction("get");
                final FunctionDef setFunction = cls.findFunction("set");
                if (getFunction != null && setFunction != null) {
                    if (getFunction.getParameters().length() == 1 && getFunction.getParameters().get(0).getType() == Type.INT) {
                        if (setFunction.getParameters().length() == 2 && setFunction.getParameters().get(0).getType() == Type.INT && setFunction.getParameters().get(1).getType() == getFunction.getType()) {
                            isList = true;
                            setMyItemType(getFunction.getType());
                        }
                    }
                }
            }
            if (!isList) {
                setNotList(true);
            }
        }
        return getMyItemType();
    }

    /**
     * Unlike getDefinition, this never returns null; callers that need the ClassDef use it to fail
     * with a message that names the type.
     */
    public ClassDef getRequiredClassDefinition() {
        final ClassDef cls = getDefinition();
        if (cls != null) {
            return cls;
        } else {
            throw CompilerException.withMessage(com.sap.xscript.core.CharBuffer.join3("Missing required class definition for ClassType: ", getName(), "."));
        }
    }

    public GetStatic getStatic(Type type, String name) {
        return createGetStatic(name, type, this);
    }

    public SuperValue getSuper() {
        // Unwraps the super type with NullableObject.getValue before building the SuperValue node.
        return createSuperValue(com.sap.xscript.core.NullableObject.getValue(getSuperType()));
    }

    public final ClassType getSuperType() {
        return superType_;
    }

    public ThisValue getThis() {
        return createThisValue(this);
    }

    public Value invoke(Compiler compiler, Location location, Type type, String name, CodeParameterList parameters) {
        // The call object is a ClassObject for this type carrying the same compiler and location.
        // The MethodValue for name wraps it, and type becomes the MethodCall's result type rather
        // than this class.
        final MethodValue method = createMethodValue(ClassObject.forClass(this).withCompiler(compiler).withLocation(location), name, location, compiler, this);
        return createMethodCall(method, location, compiler, type, parameters);
    }

    public Value invoke0(Compiler compiler, Location location, Type type, String name) {
        // The numbered forms only collect their arguments, in order, into a fresh parameter list
        // from newParameters.
        return invoke(compiler, location, type, name, newParameters(compiler, location));
    }

    public Value invoke1(Compiler compiler, Location location, Type type, String name, Value p1) {
        return invoke(compiler, location, type, name, newParameters(compiler, location).addValue(p1));
    }

    public Value invoke2(Compiler compiler, Location location, Type type, String name, Value p1, Value p2) {
        return invoke(compiler, location, type, name, newParameters(compiler, location).addValue(p1).addValue(p2));
    }

    public Value invoke3(Compiler compiler, Location location, Type type, String name, Value p1, Value p2, Value p3) {
        return invoke(compiler, location, type, name, newParameters(compiler, location).addValue(p1).addValue(p2).addValue(p3));
    }

    public Value invoke4(Compiler compiler, Location location, Type type, String name, Value p1, Value p2, Value p3, Value p4) {
        return invoke(compiler, location, type, name, newParameters(compiler, location).addValue(p1).addValue(p2).addValue(p3).addValue(p4));
    }

    public Value invoke5(Compiler compiler, Location location, Type type, String name, Value p1, Value p2, Value p3, Value p4, Value p5) {
        return invoke(compiler, location, type, name, newParameters(compiler, location).addValue(p1).addValue(p2).addValue(p3).addValue(p4).addValue(p5));
    }

    public boolean isBasic() {
        return false;
    }

    public boolean isClass() {
        return true;
    }

    public boolean isEnum() {
        final ClassDef cls = getDefinition();
        if (cls != null) {
            return cls.isEnum();
        }
        return false;
    }

    public boolean isException() {
        return getException_();
    }

    /**
     * Walks up the superclass chain starting from this class itself and returns true at the first
     * class named FatalException whose package is xscript.core. A FatalException in any other
     * package does not count, and the walk goes on past it.
     */
    public boolean isFatal() {
        ClassDef cls = getDefinition();
        while (cls != null) {
            final ClassDef c = com.sap.xscript.core.NullableObject.getValue(cls);
            if (com.sap.xscript.core.StringOperator.equal(c.getName(), "FatalException")) {
                final PackageDef pkg = c.getMyPackage();
                if (pkg != null && com.sap.xscript.core.StringOperator.equal(pkg.getName(), "xscript.core")) {
                    return true;
                }
            }
            cls = c.getMySuperclass();
        }
        return false;
    }

    public boolean isGeneric() {
        return getGeneric_();
    }

    public boolean isInterface() {
        return getInterface_();
    }

    public final boolean isNotList() {
        return isNotList_;
    }

    public boolean isSubTypeOf(Type type) {
        return type.isSuperTypeOf(this);
    }

    /**
     * Only class types qualify. For a non-interface, the other type's super-type chain is climbed
     * one step per recursive call, matching by identity or by equal name; the other type itself is
     * never compared, so Foo is not a super type of Foo. For example, with C extends B extends A,
     * A.isSuperTypeOf(C) checks B, then A, and returns true. An interface accepts every class
     * type.
     */
    public boolean isSuperTypeOf(Type type) {
        if (!type.isClass()) {
            return false;
        }
        if (!isInterface()) {
            final ClassType ct = type.classType();
            final ClassType s = ct.getSuperType();
            if (s != null) {
                if (s == this || com.sap.xscript.core.StringOperator.equal(s.getName(), getName())) {
                    return true;
                } else {
                    return isSuperTypeOf(s);
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public final boolean isValue() {
        return isValue_;
    }

    public boolean isValueType() {
        return isValue();
    }

    public String javaName() {
        final ClassDef cls = getRequiredClassDefinition();
        final Compiler compiler = cls.getCompiler();
        if (isGeneric()) {
            // A generic list-like type maps to a Java List of the item type's nullable form. The
            // short "List<...>" is used when generating examples that import java.util; otherwise
            // the name is fully qualified and nullability annotations are added to the item name.
            final Type itemType = getOptionalItemType();
            if (itemType != null) {
                String name = itemType.makeNullable().javaName();
                if (compiler.getGenerateExamples() && compiler.getJavaExampleImports().has("java.util")) {
                    return com.sap.xscript.core.CharBuffer.join3("List<", name, ">");
                } else {
                    name = itemType.addJavaNullabilityTypeAnnotations(name);
                    return com.sap.xscript.core.CharBuffer.join3("java.util.List<", name, ">");
                }
            }
        }
        final String qualifiedName = cls.qualifiedTarget();
        if (compiler.getGenerateExamples()) {
            // If this class is internal, then treat the current context as external,
            //   so that as we generate an example for an internal class we will print the fully-qualified class type.
            final boolean classIsInternal = cls.getAttributes().isInternal();
            boolean callerIsInternal = !classIsInternal;
            boolean callerInSamePackage = false;
            final ClassWriter writingClass = compiler.getWritingClass();
            if (writingClass != null) {
                final ClassDef caller = writingClass.getDefinition();
                if (caller != null) {
                    callerIsInternal = caller.getAttributes().isInternal();
                    callerInSamePackage = com.sap.xscript.core.NullableString.equal(caller.getPackageName(), cls.getPackageName());
                }
            }
            // Keeps the qualified name only when javaDotInternal is on, a writing class in the
            // same package exists, and exactly one of caller and class is internal. With no
            // writing class, callerInSamePackage stays false, so this branch is not taken.
            if (compiler.getJavaDotInternal() && callerInSamePackage && (classIsInternal != callerIsInternal)) {
                return qualifiedName; // Leave it fully-qualified.
            }
            // The short target name is used when the class's package is the one being compiled, or
            // when its qualified name minus the last segment is among the example imports; for
            // example, "a.b.Foo" checks "a.b".
            if (com.sap.xscript.core.NullableObject.equal(cls.getMyPackage(), compiler.getCompilingPackage())
                    || compiler.getJavaExampleImports().has(com.sap.xscript.core.StringFunction.beforeLast(qualifiedName, "."))) {
                return cls.targetName();
            }
        }
        return qualifiedName;
    }

    public String jsName() {
        final ClassDef cls = getRequiredClassDefinition();
        if (isGeneric()) {
            final Type itemType = getOptionalItemType();
            if (itemType != null) {
                // Nullable types get a "|null" union suffix, both on Array<item> and on plain
                // class names.
                return com.sap.xscript.core.CharBuffer.join4("Array<", itemType.jsName(), ">", (isNullable() ? "|null" : ""));
            }
        }
        return (isNullable() ? com.sap.xscript.core.CharBuffer.join2(cls.qualifiedTarget(), "|null") : cls.qualifiedTarget());
    }

    public String kindOf() {
        // Exception is checked first, so a type flagged as both exception and interface reports
        // "exception".
        if (isException()) {
            return "exception";
        } else if (isInterface()) {
            return "interface";
        } else {
            return "class";
        }
    }

    /**
     * Created once and cached. The nullable copy shares every flag and the definition, and its
     * name gets "?" (Foo becomes Foo?). Its myNullable_ points at itself, so makeNullable on it
     * returns itself, and its myOriginal_ points back here for notNullable. This type's own
     * myOriginal_ is also set to itself.
     */
    public Type makeNullable() {
        if (!getNullable() && getMyNullable() == null) {
            final ClassType newNullable = createClassType(getGeneric_(), isValue(), true, this, com.sap.xscript.core.CharBuffer.join2(getName(), "?"), isNotList(), getException_(), getDefinition(), getMyItemType(), getInterface_());
            newNullable.setMyNullable(newNullable);
            setMyNullable(newNullable);
            setMyOriginal(this);
        }
        return com.sap.xscript.core.NullableObject.getValue(getMyNullable());
    }

    public Value newInstance(Compiler compiler, Location location, CodeParameterList parameters) {
        // Constructor calls use the method name "<new>" with the new flag set, and this type as
        // the result type.
        final MethodValue method = createNewMethodValue(ClassObject.forClass(this).withCompiler(compiler).withLocation(location), "<new>", location, true, compiler, this);
        final MethodCall call = createMethodCall(method, location, compiler, this, parameters);
        final ClassDef cls = getDefinition();
        if (cls != null) {
            final FunctionDef constructor = cls.getConstructor();
            // When a constructor exists, forFunction is run with it and its result is discarded
            // through Ignore.valueOf_any; the returned call node is the same either way.
            if (constructor != null) {
                com.sap.xscript.core.Ignore.valueOf_any(parameters.forFunction(constructor));
            }
        }
        return call;
    }

    public Value newInstance0(Compiler compiler, Location location) {
        return newInstance(compiler, location, newParameters(compiler, location));
    }

    public Value newInstance1(Compiler compiler, Location location, Value p1) {
        return newInstance(compiler, location, newParameters(compiler, location).addValue(p1));
    }

    public Value newInstance2(Compiler compiler, Location location, Value p1, Value p2) {
        return newInstance(compiler, location, newParameters(compiler, location).addValue(p1).addValue(p2));
    }

    public Value newInstance3(Compiler compiler, Location location, Value p1, Value p2, Value p3) {
        return newInstance(compiler, location, newParameters(compiler, location).addValue(p1).addValue(p2).addValue(p3));
    }

    public Value newInstance4(Compiler compiler, Location location, Value p1, Value p2, Value p3, Value p4) {
        return newInstance(compiler, location, newParameters(compiler, location).addValue(p1).addValue(p2).addValue(p3).addValue(p4));
    }

    public Value newInstance5(Compiler compiler, Location location, Value p1, Value p2, Value p3, Value p4, Value p5) {
        return newInstance(compiler, location, newParameters(compiler, location).addValue(p1).addValue(p2).addValue(p3).addValue(p4).addValue(p5));
    }

    public CodeParameterList newParameters(Compiler compiler, Location location) {
        return new CodeParameterList().withCompiler(compiler).withLocation(location);
    }

    /**
     * A nullable type returns, through myOriginal_, the non-null type it was made from; a
     * non-nullable type returns itself.
     */
    public Type notNullable() {
        if (getNullable()) {
            return com.sap.xscript.core.NullableObject.getValue(getMyOriginal());
        }
        return this;
    }

    /**
     * Interfaces become id<Name> whatever their nullability. Classes become the pointer type
     * Name*, and nullable ones reuse the non-null form, so the result is the same.
     */
    public String ocName() {
        final ClassDef cls = getRequiredClassDefinition();
        if (cls.isInterface()) {
            return com.sap.xscript.core.CharBuffer.join3("id<", cls.qualifiedTarget(), ">");
        }
        return (isNullable() ? notNullable().classType().ocName() : com.sap.xscript.core.CharBuffer.join2(cls.qualifiedTarget(), "*"));
    }

    /**
     * Same as ocName, without the id<> wrapper or the pointer star.
     */
    public String ocNameNoPtr() {
        final ClassDef cls = getRequiredClassDefinition();
        if (cls.isInterface()) {
            return cls.qualifiedTarget();
        }
        return (isNullable() ? notNullable().classType().ocNameNoPtr() : cls.qualifiedTarget());
    }

    public final void setDefinition(ClassDef value) {
        definition_ = value;
    }

    public final void setException_(boolean value) {
        exception__ = value;
    }

    public final void setGeneric_(boolean value) {
        generic__ = value;
    }

    public final void setInterface_(boolean value) {
        interface__ = value;
    }

    public final void setMyItemType(Type value) {
        myItemType_ = value;
    }

    public final void setMyNullable(ClassType value) {
        myNullable_ = value;
    }

    public final void setMyOriginal(ClassType value) {
        myOriginal_ = value;
    }

    public final void setNotList(boolean value) {
        isNotList_ = value;
    }

    public final void setSuperType(ClassType value) {
        superType_ = value;
    }

    public final void setValue(boolean value) {
        isValue_ = value;
    }

    public String swiftName() {
        final ClassDef cls = getRequiredClassDefinition();
        // Generic list-like types become Array<item>, and nullable types take a "?" suffix, either
        // on the array or on the qualified name.
        if (isGeneric()) {
            final Type itemType = getOptionalItemType();
            if (itemType != null) {
                return com.sap.xscript.core.CharBuffer.join4("Array<", itemType.swiftName(), ">", (isNullable() ? "?" : ""));
            }
        }
        return (isNullable() ? com.sap.xscript.core.CharBuffer.join2(cls.qualifiedTarget(), "?") : cls.qualifiedTarget());
    }

    /**
     * Unlike the target-language names, this falls back to the type's own name when no ClassDef is
     * attached instead of throwing. Nullable types add "?" to the non-null form.
     */
    public String xsQualified() {
        if (isNullable()) {
            return com.sap.xscript.core.CharBuffer.join2(notNullable().xsQualified(), "?");
        }
        final ClassDef cls = getDefinition();
        if (cls != null) {
            return cls.qualifiedName();
        } else {
            return getName();
        }
    }

    /**
     * The create helpers below only copy their arguments into a new node's fields.
     */
    private static GetConstant createGetConstant(String fieldName, Type type, ClassType fromClass) {
        final GetConstant x = new GetConstant();
        x.setFieldName(fieldName);
        x.setType(type);
        x.setFromClass(fromClass);
        return x;
    }

    private static GetMember createGetMember(ClassType enumType, MemberDef member, Type type) {
        final GetMember x = new GetMember();
        x.setEnumType(enumType);
        x.setMember(member);
        x.setType(type);
        return x;
    }

    private static GetStatic createGetStatic(String fieldName, Type type, ClassType fromClass) {
        final GetStatic x = new GetStatic();
        x.setFieldName(fieldName);
        x.setType(type);
        x.setFromClass(fromClass);
        return x;
    }

    private static SuperValue createSuperValue(Type type) {
        final SuperValue x = new SuperValue();
        x.setType(type);
        return x;
    }

    private static ThisValue createThisValue(Type type) {
        final ThisValue x = new ThisValue();
        x.setType(type);
        return x;
    }

    private static MethodValue createMethodValue(Value callObject, String methodName, Location location, Compiler compiler, Type type) {
        final MethodValue x = new MethodValue();
        x.setCallObject(callObject);
        x.setMethodName(methodName);
        x.setLocation(location);
        x.setCompiler(compiler);
        x.setType(type);
        return x;
    }

    private static MethodCall createMethodCall(MethodValue method, Location location, Compiler compiler, Type type, CodeParameterList parameters) {
        final MethodCall x = new MethodCall();
        x.setMethod(method);
        x.setLocation(location);
        x.setCompiler(compiler);
        x.setType(type);
        x.setParameters(parameters);
        return x;
    }

    /**
     * Used by makeNullable. It copies the flags, the definition and any cached item type or
     * notList flag, so the list check result carries over to the nullable copy.
     */
    private static ClassType createClassType(boolean generic, boolean value, boolean nullable, ClassType original, String name, boolean notList, boolean exception, ClassDef definition, Type itemType, boolean isInterface) {
        final ClassType x = new ClassType();
        x.setGeneric_(generic);
        x.setValue(value);
        x.setNullable(nullable);
        x.setMyOriginal(original);
        x.setName(name);
        x.setNotList(notList);
        x.setException_(exception);
        x.setDefinition(definition);
        x.setMyItemType(itemType);
        x.setInterface_(isInterface);
        return x;
    }

    private static MethodValue createNewMethodValue(Value callObject, String methodName, Location location, boolean isNew, Compiler compiler, Type type) {
        final MethodValue x = new MethodValue();
        x.setCallObject(callObject);
        x.setMethodName(methodName);
        x.setLocation(location);
        x.setNew(isNew);
        x.setCompiler(compiler);
        x.setType(type);
        return x;
    }

    /**
     * Direct super class type, read by isSuperTypeOf and getSuper.
     */
    private ClassType superType_;
    /**
     * Cached negative result of the list check in getOptionalItemType; when true, that method
     * returns null at once.
     */
    private boolean isNotList_ = false;
    private Type myItemType_;
    private boolean exception__ = false;
    private boolean generic__ = false;
    private boolean interface__ = false;
    private boolean isValue_ = false;
    private ClassDef definition_;
    /**
     * Link to the nullable variant; on a nullable variant it points to itself.
     */
    private ClassType myNullable_;
    /**
     * Link to the non-null type, which notNullable reads on nullable variants; makeNullable also
     * sets it to itself on the non-null type.
     */
    private ClassType myOriginal_;
}
