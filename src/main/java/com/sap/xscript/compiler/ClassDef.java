/*
 * Holds one parsed class, interface, exception or enum and turns it into target-language output
 * through a ClassWriter. compile drives the work: it fills the writer's class-level settings, adds
 * a default constructor and an initializer when needed, and can shorten private names. It then
 * emits constant fields, synthesized property fields and accessors, and each function with its
 * optional-argument overloads, repeating until compiling adds no more functions. Name lookups
 * (findFunctionMustBe, findPropertyMustBe) search this class, then the lazily resolved superclass,
 * then interfaces taken from the compiler's class map; function lookups also record test coverage
 * and throw state. Target naming follows the compiler's current language flags, is memoized in
 * qualifiedTarget and targetName, and is reset by docTarget, while export writes the class back
 * out as declaration text.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;

public class ClassDef
{
    /**
     * Counts class levels from this class up to its root. Each superclass adds one, and a root
     * adds 0 for an interface, 1 for a plain class, 2 for an exception base and 3 for any other
     * exception. Example: C extends B, which extends a plain root A, gives 1 + (1 + 1) = 3.
     * compile hands the result to the writer with setBaseDepth.
     */
    public int baseDepth()
    {
        ClassDef sc = superClass();
        if (sc == null)
        {
            if (isException())
            {
                return isExceptionBase() ? 2 : 3;
            }
            if (isInterface())
            {
                return 0;
            }
            return 1;
        }
        return 1 + sc.baseDepth();
    }

    /**
     * Collects the functions declared in the ancestors, the nearest superclass first and then,
     * recursively, that superclass's own ancestors. includeStatic false drops static functions
     * taken from the superclass, and the recursive call passes the same flags, so every level is
     * filtered alike. With no superclass the result is an empty list.
     */
    public FunctionDefList baseFunctionList(boolean allowDuplicates, boolean includeStatic)
    {
        ClassDef sc = superClass();
        FunctionDefList list = new FunctionDefList();
        if (sc != null)
        {
            if (includeStatic)
            {
                list.addAll(sc.getFunctionList());
            }
            else
            {
                FunctionDefList f_list = sc.getFunctionList();
                int f_count = f_list.length();
                for (int f_index = 0; f_index < f_count; f_index++)
                {
                    FunctionDef f = f_list.get(f_index);
                    if (!f.getAttributes().isStatic())
                    {
                        list.add(f);
                    }
                }
            }

            FunctionDefList baseList = sc.baseFunctionList(allowDuplicates, includeStatic);

            // With allowDuplicates true every inherited level is appended as is, so a name
            // declared at several levels appears once per level; getOverrideType relies on seeing
            // all of them.
            if (allowDuplicates)
            {
                list.addAll(baseList);
            }
            else
            {
                int bf_count = baseList.length();
                for (int bf_index = 0; bf_index < bf_count; bf_index++)
                {
                    FunctionDef bf = baseList.get(bf_index);
                    // The name is resolved from this class, not from sc, so a redeclaration
                    // anywhere between this class and the deeper level hides the deeper function.
                    // Only when the lookup yields that same deeper definition (as tested by
                    // NullableObject.hasValue) is it kept. findFunction also marks coverage and
                    // throw state for whatever it finds.
                    FunctionDef var_f = findFunction(bf.getName());
                    if (NullableObject.hasValue(var_f, bf))
                    {
                        list.add(bf);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Works like baseFunctionList without the static filter: the superclass's own properties come
     * first, then deeper properties whose name, looked up from this class with findProperty, still
     * resolves to that same deeper declaration.
     */
    public PropertyDefList basePropertyList()
    {
        ClassDef sc = superClass();
        PropertyDefList list = new PropertyDefList();
        if (sc != null)
        {
            list.addAll(sc.getPropertyList());

            PropertyDefList baseList = sc.basePropertyList();
            int bp_count = baseList.length();
            for (int bp_index = 0; bp_index < bp_count; bp_index++)
            {
                PropertyDef bp = baseList.get(bp_index);
                PropertyDef p = findProperty(bp.getName());
                if (NullableObject.hasValue(p, bp))
                {
                    list.add(bp);
                }
            }
        }

        return list;
    }

    /**
     * Clears the coverage flag on this class's functions and on every inherited one from
     * getAllFunctions. While the class compiles, findFunctionMustBe sets the flag on each function
     * it resolves, and endCoverage reads the flags afterwards to report untested functions.
     */
    public void beginCoverage()
    {
        FunctionDefList f_list = getAllFunctions();
        int f_count = f_list.length();
        for (int f_index = 0; f_index < f_count; f_index++)
        {
            FunctionDef f = f_list.get(f_index);
            f.setCoverage(false);
        }
    }

    /**
     * Emits this class into cw. Class-level writer settings and a synthesized constructor and
     * initializer come first, then optional name shortening, constants, property fields and
     * accessors, and finally functions, because accessors and overloads use the names, fields and
     * constructor set up before them. The compiling class is saved at entry and restored at the
     * end. The class stays pushed on the compiler stack while its members compile, and the frame
     * checks around that require every push inside to be matched by a pop.
     */
    public void compile(ClassWriter cw)
    {
        Compiler compiler = getCompiler();
        setClassWriter(cw);
        // Saved so that the caller's compiling class is put back when this class is done; the
        // function saved here is restored after each compiled function.
        ClassDef saveCompilingClass = compiler.getCompilingClass();
        FunctionDef saveCompilingFunction = compiler.getCompilingFunction();
        compiler.setCompilingClass(this);
        // The language code picks which superclass and interface names go to the writer below; any
        // code other than 1, 2, 4, 5, 6 or 7 throws UndefinedException.
        int language = compiler.getLanguage();
        Stack stack = compiler.getStack();

        Attributes classAttributes = getAttributes();
        boolean isEnum = isEnum();
        boolean isException = isException();
        boolean isInterface = isInterface();
        boolean isStatic = classAttributes.isStatic();

        // Trace.
        if (compiler.TRACE())
        {
            compiler.trace("Compile class: " + getName() + " (" + ObjectFunction.toString(getLocation()) + ")");
        }

        // Coverage.
        boolean testCoverage = classAttributes.getTest();
        ClassDef coverageClass = null;
        // For a test class, coverage flags of its own and inherited functions are cleared first. A
        // coverage name of "no.coverage" turns coverage off for this compile, and any other name
        // must resolve through findRequiredClass; that class's flags are cleared too, so
        // endCoverage can later report its untested functions against this test.
        if (testCoverage)
        {
            beginCoverage();
            String coverageClassName = classAttributes.getTestCoverage();
            if (coverageClassName != null)
            {
                if (StringOperator.equal(coverageClassName, "no.coverage"))
                {
                    testCoverage = false;
                }
                else
                {
                    coverageClass = compiler.findRequiredClass(coverageClassName, getLocation());
                }
            }
            if (coverageClass != null)
            {
                coverageClass.beginCoverage();
            }
        }

        // Create class.
        cw.setDocText(getDocText());
        // qualifiedTarget is memoized, so the name written here is whatever was computed for the
        // current language unless docTarget cleared it.
        cw.setQualifiedName(qualifiedTarget());
        cw.setDeclaration(getDeclaration());
        cw.setAnnotations(getAnnotations());

        // When bootstrapping Java, all classes other than the main class are made internal.
        if (compiler.getBootstrap() && compiler.getGenerateJava() && !classAttributes.getMain())
        {
            // setInternal changes the class's own attributes, so every later internal check in
            // this method (constant fields, property fields, accessors and methods) treats the
            // class as internal.
            classAttributes.setInternal(true);
        }

        // Add default constructor, if necessary.
        FunctionDef constructor = getConstructor();
        // A default constructor is synthesized only when none is declared, the class is not an
        // enum, interface or static class, and it is an exception or the target is Objective C or
        // Swift. It has no parameters and empty attributes; it is appended to the function list
        // and registered as the constructor, so the initializer step below also applies to it.
        if (constructor == null &&
            !isEnum &&
            !isInterface &&
            !isStatic &&
            (isException || compiler.getGenerateOC() || compiler.getGenerateSwift()))
        {
            FunctionDef f = createConstructor(classAttributes,
                (!compiler.getGenerateOC() && !compiler.getGenerateSwift()
                    ? "Default constructor."
                    : "Default initializer."), // docText
                true, // isConstructor
                "new", // name
                "void", // typeName
                this, // myClass
                getLocation(), // location
                new Attributes(), // attributes
                compiler, // compiler
                Type.VOID, // type
                new CodeParameterList().withCompiler(compiler).withLocation(getLocation()));
            getFunctionList().add(f);
            setConstructor(f);
            constructor = f;
        }

        // Add constructor body initializer function, if necessary.
        if (constructor != null)
        {
            // Whenever a constructor exists, an internal initializer named by
            // compiler.newInitMethod() is appended with a copy of the constructor's parameters.
            // Its skipCompile flag makes the function loop below pass it over, so that loop emits
            // no method from it.
            FunctionDef initFunction = createInitializer(
                classAttributes, // classAttributes
                true, // skipCompile
                compiler.newInitMethod(), // name
                "void", // typeName
                this, // myClass
                getLocation(), // location
                new Attributes(), // attributes
                compiler, // compiler
                Type.VOID, // type
                constructor.getParameters().copyWithContext());
            initFunction.getAttributes().setInternal(true);
            getFunctionList().add(initFunction);
        }

        // Super and interfaces
        cw.setBaseDepth(baseDepth());
        // superClass resolves and caches the superclass on first use; a non-null result tells the
        // writer to call the superclass initializer.
        ClassDef superClass = superClass();
        if (superClass != null)
        {
            cw.setCallSuperInit(true);
        }
        switch (language)
        {
        case 5: // JavaScript
            {
                cw.setSuperName(getJsSuperclass());
                cw.setInterfaces(getJsInterfaces());
                break;
            }
        case 1: // C++
            {
                cw.setSuperName(getCppSuperclass());
                cw.setInterfaces(getCppInterfaces());
                break;
            }
        case 2: // C#
            {
                cw.setSuperName(getCsSuperclass());
                cw.setInterfaces(getCsInterfaces());
                break;
            }
        case 4: // Java
            {
                cw.setSuperName(getJavaSuperclass());
                cw.setInterfaces(getJavaInterfaces());
                break;
            }
        case 6: // Objective C
            {
                cw.setSuperName(getOcSuperclass());
                cw.setInterfaces(getOcInterfaces());
                break;
            }
        case 7: // Swift
            {
                cw.setSuperName(getSwiftSuperclass());
                cw.setInterfaces(getSwiftInterfaces());
                break;
            }
        default: throw new com.sap.xscript.core.UndefinedException();
        }

        // Add XScript interfaces.
        com.sap.xscript.data.StringList xsInterface_list = getXsImplements();
        int xsInterface_count = xsInterface_list.length();
        for (int xsInterface_index = 0; xsInterface_index < xsInterface_count; xsInterface_index++)
        {
            String xsInterface = xsInterface_list.get(xsInterface_index);
            ClassDef ic = compiler.findRequiredClass(xsInterface, getLocation());

            // Duplicates are not checked.
            cw.getInterfaces().add(ic.qualifiedTarget());
        }

        // If list, create accessor functions.
        if (classAttributes.isList())
        {
            ListClass.compile(this, cw);
        }

        // If map, create accessor functions.
        if (classAttributes.isMap())
        {
            MapClass.compile(this, cw);
        }

        // If set, create accessor functions.
        if (classAttributes.isSet())
        {
            SetClass.compile(this, cw);
        }

        // Class attributes.
        cw.setEnum(isEnum);
        if (isEnum)
        {
            cw.setEnumBase(getEnumBase());
            cw.setOpenEnumeration(getAttributes().getOpenEnumeration());
        }
        cw.setMain(isMain());
        cw.setAbstract(classAttributes.isAbstract());
        cw.setFinal(classAttributes.isFinal());
        cw.setStatic(classAttributes.isStatic());
        // Internal is written only when the class is internal and the target is not Java with
        // javaDotInternal; in that Java case qualifiedTarget places internal classes in an
        // "internal." package instead.
        cw.setInternal(classAttributes.isInternal() &&
            (!compiler.getGenerateJava() ||
             !compiler.getJavaDotInternal()));
        cw.setException(isException);
        cw.setExceptionBase(isExceptionBase());
        cw.setInterface(isInterface);
        cw.setExample(classAttributes.getExample());

        // Add class verbatim code to class.
        VerbatimTokenList vt_list = getVerbatimList();
        int vt_count = vt_list.length();
        for (int vt_index = 0; vt_index < vt_count; vt_index++)
        {
            VerbatimToken vt = vt_list.get(vt_index);
            VerbatimCode vc = createVerbatimCode(
                vt.getLocation(), // location
                vt.getLanguage(), // language
                vt.getText(), // text
                compiler);
            cw.getVerbatimCode().add(vc);
        }

        // Check stack frames.
        stack.checkFramesBefore(/* +0 vars */0, getLocation());
        // Push the class onto the stack.
        stack.pushClass(this);

        // Renaming happens before any member is emitted, so the constants, fields and accessors
        // below are written under the short names. Old names are kept with setOriginalName, and
        // findConstant, findFunctionMustBe, findPropertyMustBe, getPropertyGetter and
        // getPropertySetter also match on them, so source references by the old name still
        // resolve.
        if (compiler.MINIFY_TS())
        {
            // Shorten field and method names.
            boolean hasVerbatimNonXS = false;
            // Check for methods with verbatim or non-XS code first.
            {
                // checkNonVerbatimXS runs on every function, while the short-circuit OR stops
                // asking hasVerbatimNonXS once one function has reported true; a single such
                // function turns off all renaming below.
                FunctionDefList fnList = getFunctionList();
                int fnCount = fnList.length();
                for (int fnIndex = 0; fnIndex < fnCount; fnIndex++)
                {
                    FunctionDef fn = fnList.get(fnIndex);
                    fn.checkNonVerbatimXS();
                    hasVerbatimNonXS = hasVerbatimNonXS || fn.hasVerbatimNonXS();
                }
            }

            // Only do private field renaming if there are NO non-XS methods in the class.
            if (!hasVerbatimNonXS)
            {
                // Rename private member variable names.
                ShortNameGenerator minifier = ShortNameGenerator.forFields(compiler, this /*classDef*/);
                {
                    // Loop through the properties, renaming only private field names.
                    {
                        PropertyDefList p_list = getPropertyList();
                        int p_count = p_list.length();
                        for (int p_index = 0; p_index < p_count; p_index++)
                        {
                            PropertyDef p = p_list.get(p_index);
                            // Only private properties stored as plain fields get a new field name
                            // in this pass; their property name stays as it is.
                            if (p.isField() &&
                                p.getAttributes().isPrivate())
                            {
                                p.setField(minifier.generate());
                            }
                        }

                    }
                }

                // Rename private constant names (if present).
                if (getConstantList().length() > 0)
                {
                    minifier = ShortNameGenerator.forConstants(compiler, this /*classDef*/);
                    {
                        ConstantDefList c_list = getConstantList();
                        int c_count = c_list.length();
                        for (int c_index = 0; c_index < c_count; c_index++)
                        {
                            ConstantDef c = c_list.get(c_index);
                            // Only private constants are renamed; public and internal constants
                            // keep the names other classes refer to.
                            if (c.getAttributes().isPrivate())
                            {
                                // Constants are "minified" in a slightly different/advanced way, by a replacement of constant references with a literal
                                c.setOriginalName(c.getName());
                                c.setName(minifier.generate());
                            }
                        }
                    }
                }

                // Rename property fields, and the names of private properties.
                if (getPropertyList().length() > 0)
                {
                    // Every property, private or not, gets a fresh field name with a trailing
                    // underscore, replacing any name given in the field pass above. Only private
                    // properties also change their own name, keeping the old one as the original
                    // name. Example: a generated name n gives field "n_" and, for a private
                    // property, the name "n".
                    minifier = ShortNameGenerator.forProperties(compiler, this /*classDef*/);
                    {
                        PropertyDefList p_list = getPropertyList();
                        int p_count = p_list.length();
                        for (int p_index = 0; p_index < p_count; p_index++)
                        {
                            PropertyDef p = p_list.get(p_index);
                            String newName = minifier.generate();
                            p.setField(newName + "_");
                            if (p.getAttributes().isPrivate())
                            {
                                p.setOriginalName(p.getName());
                                p.setName(newName);
                            }
                        }
                    }
                }

                // Rename functions (private only).
                if (getFunctionList().length() > 0)
                {
                    minifier = ShortNameGenerator.forFunctions(compiler, this /*classDef*/);
                    {
                        FunctionDefList f_list = getFunctionList();
                        int f_count = f_list.length();
                        for (int f_index = 0; f_index < f_count; f_index++)
                        {
                            FunctionDef f = f_list.get(f_index);
                            // Constructors, non-private functions and property accessors keep
                            // their names; only the remaining private functions are renamed.
                            if (!f.isConstructor() &&
                                f.getAttributes().isPrivate() &&
                                f.getForProperty() == null)
                            {
                                f.setOriginalName(f.getName());
                                f.setName(minifier.generate());
                            }
                        }
                    }
                }
            }
        }

        // Add members to class writer.
        cw.setMembers(getMemberList());

        // Compile constants.
        ConstantDefList constList = getConstantList();
        // Each constant's value tokens are parsed into a Value. A value that is not a
        // ConstantValue is a syntax error reported at the first value token, and no field is
        // written for it.
        int constCount = constList.length();
        for (int constIndex = 0; constIndex < constCount; constIndex++)
        {
            ConstantDef constant = constList.get(constIndex);
            Attributes constantAtts = constant.getAttributes();
            if (compiler.TRACE())
            {
                compiler.trace("Compile constant: " + constant.getName() + " (" + ObjectFunction.toString(getLocation()) + ")");
            }
            // Constants must have values.
            constant.setValue(createValueParser(compiler).parseAll(constant.getValueTokens()));
            Value cv = constant.getValue();
            if (cv instanceof ConstantValue)
            {
                ConstantValue constValue = (ConstantValue)cv;

                // IF the constant value is private AND the minification option is enabled,
                // AND the constant value's type is one of the small "pass through" constants,
                // THEN do not create a field for this constant.
                if (!constantAtts.isPrivate() ||
                    !compiler.MINIFY_TS() ||
                    !constant.getType().minifyConstantWithLiteral())
                {
                    // Change the constant's type to the specified type, if any.
                    constant.setValue(constValue.fixType(constant.getType()));
                    if (compiler.TRACE() &&
                        constValue.getType() != Type.STRING &&
                        constValue.getType() != Type.BINARY)
                    {
                        compiler.trace("Final constant: " + constValue.getText() + " :: " + ObjectFunction.toString(constValue.getType()));
                    }
                    // Create the field.
                    Field field = cw.newConstantField(
                        compiler.targetField(constant.getName()), // fieldName
                        constant.getType(), // fieldType
                        constant.getValue());
                    field.setDocText(constant.getDocText());
                    field.setPrivate(constantAtts.isPrivate());
                    // && binds tighter than ||, so the field is internal when the constant is
                    // internal, or when it is public in an internal class and the target is Swift.
                    // Property fields, accessors and methods below use the same rule.
                    field.setInternal(constantAtts.isInternal() ||
                        constantAtts.isPublic() &&
                        classAttributes.isInternal() &&
                        compiler.getGenerateSwift());
                }
            }
            else
            {
                compiler.syntaxError(
                    getCompiler().getErrorMessages().valueIsNotConstant(),
                    constant.getValueTokens().get(0).getLocation());
            }
        }

        // Only concrete classes check inherited abstract properties. For each abstract one from
        // basePropertyList, findProperty from this class yielding that same base declaration means
        // no class in between overrides it, which is a type error reported at this class's
        // location.
        if (!classAttributes.isAbstract())
        {
            // All abstract properties from the base class must be overridden.
            PropertyDefList bp_list = basePropertyList();
            int bp_count = bp_list.length();
            for (int bp_index = 0; bp_index < bp_count; bp_index++)
            {
                PropertyDef bp = bp_list.get(bp_index);
                if (bp.getAttributes().isAbstract())
                {
                    PropertyDef overridingProperty = findProperty(bp.getName());
                    if (overridingProperty != null &&
                        NullableObject.hasValue(overridingProperty, bp))
                    {
                        compiler.typeError(
                            compiler.getErrorMessages().missingAbstractOverride(
                                "property",
                                overridingProperty.getName(),
                                bp.getLocation().toString()),
                            getLocation());
                    }
                }
            }
        }

        // Compile properties.
        PropertyDefList prop_list = getPropertyList();
        int prop_count = prop_list.length();
        for (int prop_index = 0; prop_index < prop_count; prop_index++)
        {
            PropertyDef prop = prop_list.get(prop_index);
            Attributes propertyAtts = prop.getAttributes();
            // Properties marked noCompile get neither a field nor accessors.
            if (propertyAtts.getNoCompile())
            {
                continue;
            }
            // Interface properties count as abstract, so their field is built with createField and
            // is not added to the writer.
            boolean isAbstract = propertyAtts.isAbstract() || isInterface;
            boolean staticProp = propertyAtts.isStatic();
            boolean isReadonly = propertyAtts.isReadonly();
            boolean threadLocal = propertyAtts.getThreadLocal();
            boolean weakReference = propertyAtts.getWeakReference();

            // If the getter and setter are source methods in the file, then do nothing.
            if (prop.getGetter() == null &&
                prop.getSetter() == null)
            {
                // Parse the value, if any.
                if (prop.getValueTokens() != null)
                {
                    // The thread-local initializer is parsed with 'this' pushed on the compiler
                    // stack, and the pop right after parsing keeps the frame balanced for the
                    // checks at the end of compile.
                    if (threadLocal)
                    {
                        stack.pushThis();
                    }

                    Value iv = createValueParser(compiler).parseAll(NullableObject.getValue(
                        prop.getValueTokens()));

                    if (threadLocal)
                    {
                        stack.popThis();
                    }

                    // convertArgument coerces the parsed initializer to the property type before
                    // it is stored as the property value.
                    prop.setValue(TypeConversion.convertArgument(
                        prop.getType(), // type
                        iv));
                }

                // If the type is basic and non-null, but there is no initial value,
                // then initialize it as per XScript.
                if (prop.getValue() == null &&
                    prop.getType().isBasic() &&
                    !prop.getType().isNullable())
                {
                    prop.setValue(prop.getType().defaultValue(compiler, prop.getLocation()));
                }

                // Create the property's field.
                Type fieldType = threadLocal ? compiler.coreClassType("ThreadLocal", prop.getLocation()) : prop.getType();
                Value fieldInit = threadLocal ? compiler.coreClassType("ThreadLocal", prop.getLocation()).newInstance0(compiler, prop.getLocation()) : prop.getValue();

                // Abstract and interface properties get a detached Field from createField, static
                // ones a static field in cw, and all others an instance field in cw. Volatile,
                // lock, privacy and weak-reference settings below apply to whichever Field
                // results.
                Field propField = isAbstract ? createField(
                    prop.getField(), // name
                    fieldType)  :
                    (staticProp ? cw.newStaticField(
                        prop.getField(), // name
                        fieldType, // type
                        fieldInit)  :
                        cw.newInstanceField(
                            prop.getField(), // name
                            fieldType, // type
                            fieldInit));

                // Mark atomic field as volatile or with an assoc object sync lock.
                if (propertyAtts.isAtomic())
                {
                    // Volatile is used only for Java and C#; other targets, and the C# types
                    // excluded below, get a lock named after the field plus "_lock", for example
                    // "count_" gets "count_lock". Clearing isField then sends the property through
                    // the private-field branch and the generated accessors, which take over the
                    // lock.
                    boolean useVolatile = compiler.getGenerateJava() || compiler.getGenerateCS();

                    // C# has a limited set of types that can be bound by the volatile attribute
                    if (useVolatile && compiler.getGenerateCS())
                    {
                        Type pt = prop.getType();
                        if (pt.isBasic() && pt.isNullable())
                        {
                            // C# does not allow for basic nullable types under volatile
                            useVolatile = false;
                        }
                        else if (pt == Type.LONG || pt == Type.DOUBLE || pt == Type.DECIMAL || pt == Type.INTEGER)
                        {
                            // C# does not allow for 64-bit types or Integer under volatile either
                            useVolatile = false;
                        }
                    }

                    if (useVolatile)
                    {
                        propField.setVolatile(true);
                    }
                    else
                    {
                        propField.setAtomicLock(propField.getName() + "_lock");
                        prop
                            .setField(false);
                    }
                }

                // In Swift, a non-abstract field with no initializer whose type is a non-nullable
                // class, exception, object or function type is flagged with setSwiftBang.
                if (!isAbstract &&
                    compiler.getGenerateSwift() &&
                    fieldInit == null &&
                    !fieldType.isNullable() &&
                    (fieldType.isClass() ||
                        fieldType.isException() ||
                        fieldType.isObject() ||
                        fieldType.isFunction()))
                {
                    propField.setSwiftBang(true);
                }

                // Only plain-field properties on C#, Java and Swift expose the field itself with
                // the property's privacy, readonly and final flags, and final is dropped when the
                // field is private. Every other property hides its field and is reached through
                // the getter and setter generated below.
                if (prop.isField() &&
                    (compiler.getGenerateCS() ||
                     compiler.getGenerateJava() ||
                     compiler.getGenerateSwift()))
                {
                    propField.setPrivate(propertyAtts.isPrivate());
                    propField.setInternal(propertyAtts.isInternal() ||
                        propertyAtts.isPublic() &&
                        classAttributes.isInternal() &&
                        compiler.getGenerateSwift());
                    // Mark field as readonly.
                    propField.setReadonly(propertyAtts.isReadonly());
                    // Mark field as final.
                    propField.setFinal(propertyAtts.isFinal() && !propField.isPrivate());
                }
                else
                {
                    // Always private.
                    propField.setPrivate(true);
                }

                // Mark field as having weak reference.
                propField.setWeakReference(weakReference);

                // Create the getter.
                prop.inheritDocText(this);
                // A plain-field property gets no accessors; its doc text goes on the field only in
                // Swift and only when it is not empty.
                if (prop.isField())
                {
                    String docText = prop.getDocText();
                    // Only Swift puts doc comments on fields.
                    if (compiler.getGenerateSwift() &&
                        docText.length() != 0)
                    {
                        propField.setDocText(docText);
                    }
                }
                else
                {
                    // The getter is named by compiler.targetGetter and is final unless abstract or
                    // static. It is marked inline for Swift, but thread-local and checked getters
                    // turn inlining off below; the atomic lock and mutex settings come from the
                    // field and the property attributes.
                    MethodWriter getMethod = cw.newMethod(compiler.targetGetter(prop)).withReturnType(prop.getType());
                    getMethod.setDocText(prop.getDocText());
                    getMethod.setLocation(prop.getLocation());
                    getMethod.setGetterMethod(true);
                    getMethod.setInInterface(isInterface);
                    getMethod.setAbstract(isAbstract);
                    getMethod.setFinal(!isAbstract && !staticProp);
                    getMethod.setInline(compiler.getGenerateSwift());
                    getMethod.setStatic(staticProp);
                    getMethod.setPrivate(propertyAtts.isPrivate());
                    getMethod.setInternal(propertyAtts.isInternal() ||
                        propertyAtts.isPublic() &&
                        classAttributes.isInternal() &&
                        compiler.getGenerateSwift());
                    getMethod.setAtomicLock(propField.getAtomicLock());
                    getMethod.optionalMutex = propertyAtts.optionalMutex;
                    getMethod.setInstanceLock(propertyAtts.getInstanceLock());
                    getMethod.setStaticLock(propertyAtts.getStaticLock());
                    getMethod.setWeakReference(propertyAtts.getWeakReference());

                    // Create the method body.
                    getMethod.setBody(createBlock(
                        prop.getLocation(), // location
                        new StatementList(),
                        compiler));

                    // Create the return statement.
                    Value returnValue = staticProp ? getType().getStatic(fieldType, prop.getField()).withCompiler(compiler).withLocation(prop.getLocation()) : getType().getThis().withCompiler(compiler).withLocation(prop.getLocation()).getField(fieldType, prop.getField()).withCompiler(compiler).withLocation(
                        prop.getLocation());
                    // Thread-local getter: a local "value" holds the ThreadLocal's get(). When an
                    // initial value exists, a null local receives that value and is stored back
                    // with set, so each thread initializes on its first read. A non-nullable basic
                    // type without an initializer uses its default value, and a non-nullable
                    // non-basic type without one is a type error.
                    if (threadLocal)
                    {
                        getMethod.setInline(false);
                        LocalVariable localVar = createLocalVariable("value", prop.getLocation(), compiler, Type.NULLABLE_OBJECT, returnValue.invoke0(Type.NULLABLE_OBJECT, "get" /*native name*/));
                        LetStatement localLet = createLetStatement(true /*noThrows*/, localVar, prop.getLocation(), compiler);
                        localVar.isModified().setValue(true);

                        Value initValue = prop.getValue();
                        if (initValue == null)
                        {
                            if (!prop.getType().isNullable())
                            {
                                if (prop.getType().isBasic())
                                {
                                    initValue = prop.getType().defaultValue(compiler, prop.getLocation());
                                }
                                else
                                {
                                    compiler.typeError(
                                        compiler.getErrorMessages().threadLocalNull(prop.getType().getName()),
                                        prop.getLocation());
                                }
                            }
                        }

                        if (initValue != null)
                        {
                            NullableObject.getValue(getMethod.getBody()).getStatements().add(localLet);

                            // Lazily initialize the thread-local value.
                            IfStatement lazyInit = createIfStatement(
                                localVar.nullCheck(),
                                true, // noThrows
                                prop.getLocation(),
                                createBlock(prop.getLocation(), new StatementList()
                                        .addThis(createValueStatement(true, prop.getLocation(), compiler, localVar.assign(initValue.typeCast(Type.OBJECT))))
                                        .addThis(createValueStatement(true, prop.getLocation(), compiler, returnValue.invoke1(Type.VOID, "set" /*native name*/, localVar))),
                                    compiler),
                                compiler);
                            NullableObject.getValue(getMethod.getBody()).getStatements().add(lazyInit);
                            returnValue = localVar.typeCast(prop.getType());
                        }
                        else
                        {
                            // Without an initial value the let statement and lazy set are not
                            // emitted; the getter returns the get() call itself, cast to the
                            // property type.
                            returnValue =
                                NullableObject.getValue(localVar.getValue()).typeCast(prop.getType());
                        }
                    }
                    // A non-basic, non-nullable property with no initializer and no thread-local
                    // storage has no value until something assigns it, so its getter wraps the
                    // read in CheckProperty.isDefined(owner, name, value). owner is the class
                    // literal for static properties and 'this' otherwise. Fast properties or fast
                    // classes in Swift use a BangValue instead of the check.
                    if (!fieldType.isBasic() &&
                        !fieldType.isNullable() &&
                        prop.getValueTokens() == null &&
                        !threadLocal)
                    {
                        // Check for undefined value on getter.
                        getMethod.setInline(false);
                        ClassType checkProperty = compiler.findRequiredClass("CheckProperty", prop.getLocation()).getType();
                        // The original name is used when minification renamed the property, so the
                        // check names the property as written in the source; a static property "x"
                        // is checked as "x (static)".
                        String checkName = StringDefault.ifNull(prop.getOriginalName(), prop.getName());
                        // Static properties are marked in the checked name.
                        Value propertyName =
                            StringLiteral.withText(checkName + (staticProp ? " (static)" : "")).withContext(returnValue);
                        Value owner = staticProp ? createVerbatimValue(
                            createClassObject(
                                prop.getLocation(), // location
                                compiler, // compiler
                                Type.OBJECT, // type
                                getType()).classLiteral(),
                            Type.OBJECT).withContext(returnValue)  :
                            createThisValue(getType()).withContext(returnValue);
                        // Omit checks on fast properties or classes in Swift.
                        if ((prop.getAttributes().isFast() || getAttributes().isFast()) &&
                            compiler.getGenerateSwift())
                        {
                            returnValue = createBangValue(
                                returnValue).withContext(returnValue);
                        }
                        else
                        {
                            returnValue = checkProperty.invoke3(
                                compiler,
                                prop.getLocation(),
                                fieldType, // resultType
                                "isDefined", // name
                                owner,
                                propertyName,
                                returnValue);
                            // Non-Swift targets cast the checked result back to the field type.
                            if (!compiler.getGenerateSwift())
                            {
                                returnValue = returnValue.simpleCast(fieldType);
                            }
                        }
                    }
                    Statement returnField = createReturnStatement(
                        true, // noThrows
                        returnValue).withCompiler(compiler).withLocation(prop.getLocation());
                    NullableObject.getValue(getMethod.getBody()).getStatements().add(returnField);

                    // Check to see if the property has already been defined on any of the
                    // superclasses.  If so, then this property must override.
                    if (superClass != null)
                    {
                        PropertyDef scProp = superClass.findPropertyMustBe(
                            prop.getName(), // propName
                            !staticProp, // mustBeInstance
                            staticProp); // mustBeStatic
                        if (scProp != null)
                        {
                            getMethod.setOverride(true);
                            if (!staticProp &&
                                !scProp.getAttributes().isAbstract())
                            {
                                compiler.syntaxError(
                                    compiler.getErrorMessages().expectedGetAccessor(
                                        superClass.getName(),
                                        scProp.getLocation()),
                                    prop.getLocation());
                            }
                        }
                        else if (staticProp)
                        {
                            scProp = superClass.findPropertyMustBe(
                                prop.getName(), // propName
                                true, // mustBeInstance
                                false); // mustBeStatic
                            if (scProp != null &&
                                compiler.getGenerateCS())
                            {
                                getMethod.setOverride(true);
                            }
                        }
                    }
                    else if (isExceptionBase() &&
                        compiler.getGenerateCS() &&
                        StringOperator.equal(prop.getName(), "message"))
                    {
                        // The C# exception base overrides the message accessor.
                        getMethod.setOverride(true);
                    }

                    // Create the setter.
                    if (!isReadonly &&
                        (!compiler.getGenerateJS() ||
                         !isInterface))
                    {
                        MethodWriter setMethod = cw.newMethod(compiler.targetSetter(prop)).withReturnType(Type.VOID);
                        setMethod.setDocText(prop.getDocText());
                        setMethod.setLocation(prop.getLocation());
                        setMethod.setSetterMethod(true);
                        getMethod.setLinkToSetter(setMethod);

                        // Create the method parameter.
                        CodeParameter valueParam = createCodeParameter(
                            "value", // name
                            prop.getTypeName(), // typeName
                            prop.getLocation(), // location
                            compiler, // compiler
                            prop.getType());
                        setMethod.getParameters().add(valueParam);
                        setMethod.setInInterface(isInterface);
                        setMethod.setAbstract(isAbstract);
                        setMethod.setFinal(!isAbstract && !staticProp);
                        setMethod.setInline(compiler.getGenerateSwift());
                        setMethod.setStatic(staticProp);
                        setMethod.setPrivate(propertyAtts.isPrivate());
                        setMethod.setInternal(propertyAtts.isInternal() ||
                            propertyAtts.isPublic() &&
                            classAttributes.isInternal() &&
                            compiler.getGenerateSwift());

                        setMethod.setAtomicLock(propField.getAtomicLock());
                        setMethod.optionalMutex = propertyAtts.optionalMutex;
                        setMethod.setInstanceLock(propertyAtts.getInstanceLock());
                        setMethod.setStaticLock(propertyAtts.getStaticLock());

                        // Create the method body.
                        setMethod.setBody(createBlock(
                            prop.getLocation(), // location
                            new StatementList(),
                            compiler));

                        // Create the statement.
                        Value assignLeft = (staticProp ?
                            getType().getStatic(fieldType, prop.getField()).withCompiler(compiler).withLocation(prop.getLocation()) :
                            getType().getThis().withCompiler(compiler).withLocation(prop.getLocation()).getField(
                                fieldType,
                                prop.getField()).withCompiler(compiler).withLocation(prop.getLocation()));
                        // Thread-local properties store through the ThreadLocal's set with the
                        // value cast to a nullable object; all others assign the field directly.
                        ValueStatement assignField = threadLocal
                            ? createBareValueStatement(true /*noThrows*/, assignLeft.invoke1(Type.VOID, "set" /*native name*/, valueParam.typeCast(Type.NULLABLE_OBJECT)))
                            : createBareValueStatement(true /*noThrows*/, assignLeft.assign(valueParam));
                        // withCompiler and withLocation configure the statement in place, and
                        // Ignore.valueOf_any discards their return value before the statement is
                        // added to the body.
                        Ignore.valueOf_any(assignField.withCompiler(compiler).withLocation(prop.getLocation()));
                        NullableObject.getValue(setMethod.getBody()).getStatements().add(assignField);
                    }
                }
            }
        }

        // The same abstract check as for properties; baseFunctionList(false, false) leaves out
        // static functions and deeper functions already redeclared nearer this class.
        if (!classAttributes.isAbstract())
        {
            // All abstract methods from the superclasses must be overridden.
            FunctionDefList bf_list = baseFunctionList(false, false);
            int bf_count = bf_list.length();
            for (int bf_index = 0; bf_index < bf_count; bf_index++)
            {
                FunctionDef bf = bf_list.get(bf_index);
                if (bf.getAttributes().isAbstract())
                {
                    FunctionDef overridingFunction = findFunction(bf.getName());
                    if (overridingFunction != null &&
                        NullableObject.hasValue(overridingFunction, bf))
                    {
                        compiler.typeError(
                            compiler.getErrorMessages().missingAbstractOverride(
                                "function",
                                overridingFunction.getName(),
                                bf.getLocation().toString()),
                            getLocation());
                    }
                }
            }
        }

        // Compile functions.
        MethodWriterMap setterMap = new MethodWriterMap();

        FunctionDefList functionList = getFunctionList();
        // Compiling a function may append more functions to the list. Each round compiles the
        // index range from functionStart up to the count read at its start, then repeats only for
        // the entries added, until a round adds none. Example: 10 functions, and compiling adds 2,
        // so a second round compiles indices 10 and 11.
        for (int functionStart = 0; /*nothing*/; /*nothing*/)
        {
            int oldCount = functionList.length(); // always refresh in case compilers extend the list

            // On the first pass, compile property setters.  On the second pass,
            // compile getters and all other functions.
            // Only for existing functions.
            for (int pass = 1; pass <= 2; pass++)
            {
                boolean setterPass = pass == 1;
                boolean methodPass = pass == 2;

                // Both passes cover the same index range, so each function is visited twice and
                // the checks below choose the pass on which it is compiled.
                for (int i = functionStart; i < oldCount; i++)
                {
                    FunctionDef fn = functionList.get(i);
                    Attributes functionAtts = fn.getAttributes();
                    boolean staticFunc = functionAtts.isStatic();

                    // Do not compile out-of-band functions.
                    if (functionAtts.getNoCompile())
                    {
                        continue;
                    }

                    // Compile function.
                    compiler.setCompilingFunction(fn);
                    if (!fn.getSkipCompile())
                    {
                        fn.inheritDocText(this);

                        // Property accessors: setters are compiled on the first pass,
                        // so that getters can be linked to them.
                        PropertyDef forProperty = fn.getForProperty();
                        if (forProperty != null)
                        {
                            if (forProperty.getAttributes().getNoCompile())
                            {
                                continue;
                            }
                            forProperty.inheritDocText(this);
                            String forPropDocText = fn.getDocText();
                            if (forPropDocText.length() == 0)
                            {
                                fn.setDocText(forProperty.getDocText());
                            }
                            // A property's getter is compiled on the second pass and any other
                            // accessor of that property on the first; functions that belong to no
                            // property are compiled only on the second pass.
                            if (NullableObject.hasValue(forProperty.getGetter(), fn) ?
                                setterPass : !setterPass)
                            {
                                continue;
                            }
                        }
                        else
                        {
                            if (!methodPass)
                            {
                                continue;
                            }
                        }

                        // Privacy, internal and constructor flags are saved because the
                        // initializer path below changes them; they are put back once the method
                        // has been compiled.
                        boolean newInit = false;
                        boolean savePrivate = functionAtts.isPrivate();
                        boolean saveInternal = functionAtts.isInternal();
                        boolean saveConstructor = fn.isConstructor();

                        // Every target except JavaScript gets overloads for optional parameters.
                        // Each overload takes the first minActuals parameters, and its body is a
                        // token list calling the full function with the remaining default value
                        // tokens. Example: f(a, b = 1, c = 2) gives f(a) calling this.f(a, 1, 2)
                        // and f(a, b) calling this.f(a, b, 2), after which f itself is compiled
                        // with all three parameters.
                        if (!compiler.getGenerateJS())
                        {
                            // Remember all the parameters of this function.
                            fn.setAllParameters(fn.getParameters());

                            // Save the parameters and body tokens, which are replaced
                            // while compiling the overloads below.
                            CodeParameterList saveParameters = fn.getParameters();
                            TokenList saveBodyTokens = fn.getBodyTokens();

                            String thisOrStatic = staticFunc ? getName() : "this";
                            String callName = fn.getName();

                            int minActuals = fn.minActuals();
                            int maxActuals = fn.maxActuals();

                            // Swift, and C# with optional arguments, need no overloads
                            // for optional parameters.
                            if (compiler.getGenerateSwift() ||
                                compiler.getGenerateCS() && compiler.CS_OPTIONAL_ARGUMENTS())
                            {
                                // With minActuals equal to maxActuals the overload loop below runs
                                // only if addFirstPass is set.
                                minActuals = maxActuals;
                            }

                            boolean addFirstPass = false;
                            boolean addLastPass = false;

                            // A function named "new" is compiled as the initializer method, and
                            // overload bodies call that initializer. On Objective C and C++ with
                            // no optional parameters, one extra overload taking every parameter is
                            // produced, so that new(...) still calls the initializer.
                            if (StringOperator.equal(callName, "new"))
                            {
                                callName = compiler.newInitMethod();
                                newInit = true;
                                // For Objective C and C++, also generate a new() overload
                                // that calls the initializer with all parameters.
                                addFirstPass = (compiler.getGenerateOC() || compiler.getGenerateCPP()) && minActuals == maxActuals;
                            }

                            // addFirstPass is cleared after each iteration, so it forces at most
                            // one extra iteration; other iterations run while minActuals <
                            // maxActuals, and a last pass ends through the break below.
                            for (; addFirstPass || minActuals < maxActuals; addFirstPass = false) // first pass only once
                            {
                                // The first and last extra passes take every parameter, and
                                // ordinary passes take the first minActuals; each parameter is
                                // copied with its prefix cleared before being set on the function.
                                CodeParameterList fromParameters = addFirstPass || addLastPass ? saveParameters : saveParameters.slice(/*start*/0, /*end*/minActuals).forFunction(fn);
                                CodeParameterList toParameters = new CodeParameterList().withCompiler(compiler).withLocation(fn.getLocation()).forFunction(fn);
                                int param_count = fromParameters.length();
                                for (int param_index = 0; param_index < param_count; param_index++)
                                {
                                    CodeParameter param = fromParameters.get(param_index);
                                    param = param.copy();
                                    param.setPrefix(null);
                                    toParameters.add(param);
                                }
                                fn.setParameters(toParameters);
                                // Body of the function is the call to the full function,
                                // with the optional invocation.
                                TokenList newBodyTokens = new TokenList().withCompiler(compiler);
                                fn.setBodyTokens(newBodyTokens);
                                // Non-void functions forward the result with a leading return.
                                if (fn.getType() != Type.VOID)
                                {
                                    newBodyTokens.add(createToken(fn.getLocation(), "return", /*type*/4));
                                }
                                String dotCallName = thisOrStatic + "." + callName;
                                // For Java, C# and Swift, constructor overloads call this(...),
                                // and allowThisCall is switched on so that body compiles; it is
                                // switched off after the loop.
                                if (fn.isConstructor() &&
                                    (compiler.getGenerateJava() ||
                                     compiler.getGenerateCS() ||
                                     compiler.getGenerateSwift()))
                                {
                                    // Constructor overloads call this(...).
                                    dotCallName = "this";
                                    compiler.setAllowThisCall(true);
                                }
                                newBodyTokens.add(createToken(fn.getLocation(), dotCallName, /*type*/4));
                                newBodyTokens.add(createToken(fn.getLocation(), "(", /*type*/9));
                                {
                                    // myMin is minActuals on ordinary passes and maxActuals on the
                                    // last pass. The first myMin parameters are passed by name and
                                    // the rest by their default value tokens, separated by commas.
                                    int myMin = addLastPass ? maxActuals : minActuals;
                                    // Add the exact parameters that are required.
                                    {
                                        for (int fixedIndex = 0; fixedIndex < myMin; fixedIndex++)
                                        {
                                            CodeParameter fixedParam = saveParameters.get(fixedIndex);
                                            if (fixedIndex > 0)
                                            {
                                                newBodyTokens.add(createToken(fn.getLocation(), ",", /*type*/9));
                                            }
                                            newBodyTokens.add(createToken(fn.getLocation(), fixedParam.getName(), /*type*/4));
                                        }
                                    }
                                    // Add the default values of the parameters that are optional
                                    // on this pass.
                                    {
                                        for (int optionalIndex = myMin; optionalIndex < maxActuals; optionalIndex++)
                                        {
                                            CodeParameter optionalParam = saveParameters.get(optionalIndex);
                                            if (optionalIndex > 0)
                                            {
                                                newBodyTokens.add(createToken(fn.getLocation(), ",", /*type*/9));
                                            }
                                            // NullableObject.getValue expects the parameter to
                                            // carry value tokens; every parameter at or past
                                            // minActuals is treated as having a default.
                                            newBodyTokens.addAll(NullableObject.getValue(optionalParam.getValueTokens()));
                                        }
                                    }
                                }
                                newBodyTokens.add(createToken(fn.getLocation(), ")", /*type*/9));
                                newBodyTokens.add(createToken(fn.getLocation(), ";", /*type*/9));
                                // Instance or static method.
                                MethodWriter ow = fn.isConstructor() ? cw.newConstructor().withParameters(fn.getParameters())  :
                                    cw.newMethod(fn.targetName()).withParameters(fn.getParameters()).withReturnType(fn.getType());
                                ow.setOverloadFor(fn);
                                ow.setAsyncAttributes(fn.getAttributes());
                                ow.setDocText(fn.getDocText());
                                if (fn.isConstructor())
                                {
                                    ow.setConvenience(true);
                                    SwiftConstructor.checkOverride(this, fn, ow);
                                }
                                ow.setAnnotations(fn.getAnnotations());
                                ow.setLocation(fn.getLocation());
                                ow.setInInterface(isInterface);
                                ow.setPrivate(functionAtts.isPrivate());
                                ow.setInternal(functionAtts.isInternal() ||
                                    functionAtts.isPublic() &&
                                    classAttributes.isInternal() &&
                                    compiler.getGenerateSwift());
                                ow.setFinal(!fn.isConstructor() &&
                                    (classAttributes.isFinal() || functionAtts.isFinal()));
                                ow.setStatic(staticFunc);
                                // Constructors, property accessors and initializers are not
                                // marked as overriding here.
                                if (superClass != null &&
                                    !fn.isConstructor() &&
                                    forProperty == null &&
                                    !newInit)
                                {
                                    FunctionDef inherited = superClass.findFunction(fn.getName());
                                    if (inherited != null &&
                                        compiler.getGenerateSwift() &&
                                        functionAtts.getSwiftName() == null &&
                                        inherited.getAttributes().getSwiftName() != null)
                                    {
                                        functionAtts.setSwiftName(inherited.getAttributes().getSwiftName());
                                        functionAtts.setSwiftLabels(inherited.getAttributes().getSwiftLabels());
                                    }
                                    ow.setOverride(inherited != null);
                                }
                                // Compile without prefixing redefined parameters.
                                fn.setAvoidPrefixingRedefinedParameters(true);
                                if (compiler.TRACE())
                                {
                                    compiler.trace("Begin overload: " + fn.getName() + " (# parameters = " + IntFunction.toString(minActuals) + ")");
                                }
                                if (isInterface)
                                {
                                    ow.setAbstract(true);
                                }

                                // fn.compile works on the replaced parameter list and token body,
                                // which is why both are restored after the loop.
                                fn.compile(ow);

                                if (compiler.TRACE())
                                {
                                    compiler.trace("End overload: " + fn.getName() + " (# parameters = " + IntFunction.toString(minActuals) + ")");
                                }
                                fn.setAvoidPrefixingRedefinedParameters(false);

                                // Example: an Objective C initializer with min 2 and max 3
                                // parameters. After the 2-parameter overload, minActuals + 1
                                // equals maxActuals, so addLastPass is set and one more overload
                                // with all 3 parameters calling the initializer follows, then the
                                // loop breaks. Java, C# and Swift stop without that last overload.
                                if (addLastPass)
                                {
                                    // The last pass is done.
                                    break;
                                }
                                if (newInit && minActuals + 1 == maxActuals)
                                {
                                    // Java, C# and Swift get no further overloads
                                    // for initializers.
                                    if (compiler.getGenerateJava() ||
                                        compiler.getGenerateCS() ||
                                        compiler.getGenerateSwift())
                                    {
                                        break;
                                    }
                                    // Add a last overload with all parameters.
                                    addLastPass = true;
                                }
                                else
                                {
                                    // Otherwise, just bump minActuals.
                                    minActuals++;
                                }
                            }

                            // Clear the remembered parameters.
                            fn.setAllParameters(null);

                            // Restore the actual parameters for normal compilation.
                            // Also restore the function bodyTokens, which got stomped by
                            // the last call to compile().
                            fn.setParameters(saveParameters);
                            // The body tokens were replaced by every overload pass, so the saved
                            // tokens are put back before the real method compiles.
                            fn.setBodyTokens(saveBodyTokens);

                            // Turn off the trick for allowing this() calls.
                            compiler.setAllowThisCall(false);
                        }

                        // Java, C# and Swift use constructors rather than initializers.
                        if (newInit &&
                            (compiler.getGenerateJava() ||
                             compiler.getGenerateCS() ||
                             compiler.getGenerateSwift()))
                        {
                            newInit = false;
                        }

                        // On the remaining targets a "new" function becomes a public,
                        // non-internal, non-constructor method with the initializer name; its
                        // privacy and constructor flags are put back after it compiles.
                        if (newInit)
                        {
                            fn.setName(compiler.newInitMethod());
                            fn.setConstructor(false);
                            functionAtts.setPrivate(false);
                            functionAtts.setInternal(false);
                        }

                        {
                            // Generate the method itself.
                            MethodWriter mw = fn.isConstructor() ? cw.newConstructor().withParameters(fn.getParameters())  :
                                cw.newMethod(fn.targetName()).withParameters(fn.getParameters()).withReturnType(fn.getType());
                            mw.setDocText(fn.getDocText());
                            mw.setAnnotations(fn.getAnnotations());
                            mw.setLocation(fn.getLocation());
                            mw.setInInterface(isInterface);
                            mw.setConstructor(fn.isConstructor());
                            mw.setPrivate(functionAtts.isPrivate());
                            mw.setInternal(functionAtts.isInternal() ||
                                functionAtts.isPublic() &&
                                classAttributes.isInternal() &&
                                compiler.getGenerateSwift());
                            mw.setAbstract(functionAtts.isAbstract());
                            mw.setFinal(!fn.isConstructor() &&
                                (classAttributes.isFinal() || functionAtts.isFinal()));
                            mw.setInline(functionAtts.isInline());
                            mw.setStatic(staticFunc);
                            mw.setAsyncAttributes(functionAtts);
                            SwiftConstructor.checkOverride(this, fn, mw);
                            mw.setJavaWrappers(fn.getUseJavaWrappers());
                            mw.optionalMutex = functionAtts.optionalMutex;
                            mw.setInstanceLock(functionAtts.getInstanceLock());
                            mw.setStaticLock(functionAtts.getStaticLock());
                            mw.setAutoRelease(functionAtts.getAutoRelease());

                            // The trace attribute applies only to Objective C. With traceTest
                            // enabled, test functions and the run function of a test class are
                            // traced as well, under the name package.class.function.
                            boolean trace = functionAtts.getTrace() &&
                                compiler.getGenerateOC();
                            if (compiler.getTraceTest() &&
                                (functionAtts.getTest() ||
                                 classAttributes.getTest() &&
                                 StringOperator.equal(fn.getName(), "run")))
                            {
                                trace = true;
                            }
                            if (trace)
                            {
                                mw.setTraceName(getPackageName() + "." + getName() + "." + fn.getName());
                            }

                            // Check for overridden functions.
                            if (!fn.isConstructor() && !newInit)
                            {
                                if ((StringOperator.equal(fn.getName(), "equals") && !mw.isStatic() && !compiler.getGenerateSwift()) ||
                                    (StringOperator.equal(fn.getName(), "hashCode") && !mw.isStatic() && !compiler.getGenerateSwift()) ||
                                    (StringOperator.equal(fn.getName(), "toString") && !mw.isStatic() && (!compiler.getGenerateSwift() || (!StringOperator.equal(getName(), "ObjectBase") && !StringOperator.equal(getName(), "ExceptionBase")))))
                                {
                                    mw.setOverride(true);
                                }
                                else if (superClass != null)
                                {
                                    if (forProperty != null)
                                    {
                                        mw.setOverride(superClass.findProperty(forProperty.getName()) != null);
                                    }
                                    else
                                    {
                                        FunctionDef superFunction = superClass.findFunction(fn.getName());
                                        if (superFunction != null &&
                                            StringOperator.notEqual(mw.getName(), compiler.newInitMethod()))
                                        {
                                            mw.setOverride(true);
                                            String oldParamTypes = superFunction.getParameters().toStringTypesOnly();
                                            Type oldReturnType = superFunction.getType();
                                            String newParamTypes = fn.getParameters().toStringTypesOnly();
                                            Type newReturnType = fn.getType();
                                            // oneIsInstance is true when either side is an
                                            // instance function, and bothAreStatic is true when
                                            // both sides are static. The mismatch error below
                                            // therefore fires unless both are static, when the
                                            // parameter types or return types differ or one side
                                            // is static and the other is not. Example: instance
                                            // f(int) over instance f(string) is reported, and so
                                            // is static f(int) over instance f(int).
                                            boolean oneIsInstance = !staticFunc || !superFunction.getAttributes().isStatic();
                                            boolean bothAreStatic = staticFunc && superFunction.getAttributes().isStatic();
                                            if (((StringOperator.notEqual(oldParamTypes, newParamTypes) || (oldReturnType != newReturnType) || (oneIsInstance && (staticFunc != superFunction.getAttributes().isStatic()))) &&
                                                !bothAreStatic))
                                            {
                                                compiler.typeError(compiler.getErrorMessages().mismatchedFunctionOverride(
                                                        fn.getName(),
                                                        superFunction.getAttributes().isStatic(), // staticOld
                                                        superFunction.getParameters(), // oldParams
                                                        superFunction.getType(), // oldType
                                                        staticFunc, // staticNew
                                                        fn.getParameters(), // newParams
                                                        fn.getType(), // newType
                                                        superFunction.getLocation()),
                                                    fn.getLocation());
                                            }
                                            // When both sides are static, C# drops the override
                                            // for any parameter difference. Swift drops it only
                                            // when the parameter types and the return type both
                                            // differ.
                                            if (bothAreStatic)
                                            {
                                                // Example of the C# rule: static g(int) over static
                                                // g(string) keeps no override mark, while static
                                                // g(int) over static g(int) keeps it.
                                                if (compiler.getGenerateCS() &&
                                                    StringOperator.notEqual(oldParamTypes, newParamTypes))
                                                {
                                                    mw.setOverride(false);
                                                }
                                                if (compiler.getGenerateSwift() &&
                                                    StringOperator.notEqual(oldParamTypes, newParamTypes) &&
                                                    oldReturnType != newReturnType)
                                                {
                                                    mw.setOverride(false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Mark getter and setter.
                            if (forProperty != null)
                            {
                                // The getter is linked to the setter writer stored on the first
                                // pass; the map yields whatever is stored under the property name,
                                // and only accessors other than the getter are compiled on the
                                // first pass.
                                if (NullableObject.hasValue(forProperty.getGetter(), fn))
                                {
                                    mw.setGetterMethod(true);
                                    mw.setLinkToSetter(setterMap.get(forProperty.getName()));
                                }
                                else if (NullableObject.hasValue(forProperty.getSetter(), fn))
                                {
                                    mw.setSetterMethod(true);
                                }
                                if (setterPass && mw.getSetterMethod())
                                {
                                    setterMap.set(forProperty.getName(), mw);
                                }
                            }
                            else if (!mw.isConstructor() &&
                                StringOperator.notEqual(mw.getName(), "_init"))
                            {
                                mw.setCatchAll(classAttributes.getCatchAll());
                            }

                            // Compile the method.
                            if (StringOperator.equal(getName(), "Ignore"))
                            {
                                fn.setCheckReferences(false);
                            }
                            fn.compile(mw);
                        }
                        functionAtts.setPrivate(savePrivate);
                        functionAtts.setInternal(saveInternal);
                        fn.setConstructor(saveConstructor);
                        compiler.setCompilingFunction(saveCompilingFunction);
                    }
                }
            }

            // Has the number of function definitions increased due to compilation?
            // If so, loop to compile those new definitions as well.
            int newCount = getFunctionList().length();
            if (oldCount == newCount)
            {
                break;
            }
            functionStart = oldCount;
        }

        // Pop the class from the stack.
        stack.popClass();
        // Paranoid check that we popped all the expressions from our stack frame.
        stack.checkFramesAfter(/* +0 vars */0, getLocation());

        // Do the test coverage if we have a coverage class.
        if (testCoverage)
        {
            Ignore.valueOf_any(findFunction("new")); // marks new() as covered
            endCoverage(this);
            if (coverageClass != null)
            {
                coverageClass.endCoverage(this);
            }
        }

        // The compiling function is left null and the compiling class saved at entry is restored.
        compiler.setCompilingFunction(null);
        compiler.setCompilingClass(saveCompilingClass);
    }

    /**
     * Switches the compiler's language and all six target flags to the given code (the same codes
     * compile uses), clears the memoized package target name and this class's qualified target,
     * and recomputes qualifiedTarget so the returned name follows the new language. The compiler
     * stays switched after the call.
     */
    public String docTarget(int language)
    {
        // Switch the target language.
        Compiler compiler = getCompiler();
        compiler.setLanguage(language);
        compiler.setGenerateJava(language == 4);
        compiler.setGenerateCPP(language == 1);
        compiler.setGenerateCS(language == 2);
        compiler.setGenerateJS(language == 5);
        compiler.setGenerateOC(language == 6);
        compiler.setGenerateSwift(language == 7);
        NullableObject.getValue(getMyPackage()).setMyTargetName(null);
        setMyQualifiedTarget(null);
        // Call qualified target to fill in the memoization.
        return qualifiedTarget();
    }

    /**
     * Reports a type error, located at testClass, for each own function not marked covered.
     * Property accessors, private or internal functions, names starting with "_", "new",
     * "dealloc", the initializer name, and "run" when this class is itself a test are exempt.
     */
    public void endCoverage(ClassDef testClass)
    {
        Compiler compiler = getCompiler();
        FunctionDefList f_list = getAllTestables();
        int f_count = f_list.length();
        for (int f_index = 0; f_index < f_count; f_index++)
        {
            FunctionDef f = f_list.get(f_index);
            Attributes attributes = f.getAttributes();
            if (!f.hasCoverage() &&
                f.getForProperty() == null &&
                !attributes.isPrivate() &&
                !attributes.isInternal() &&
                !StringFunction.startsWith(f.getName(), "_") &&
                StringOperator.notEqual(f.getName(), "new") &&
                StringOperator.notEqual(f.getName(), "dealloc") &&
                StringOperator.notEqual(f.getName(), compiler.newInitMethod()) &&
                !(StringOperator.equal(f.getName(), "run") && getAttributes().getTest()))
            {
                compiler.typeError(
                    compiler.getErrorMessages().missingTestCoverageForFunction(f.getName(), getName(), testClass.getName()),
                    testClass.getLocation());
            }
        }
    }

    /**
     * Writes the class as declaration text: attribute tags, modifiers, kind keyword, name, enum
     * base, superclass and interfaces, then aliases, members, constructors, constants, properties
     * and functions inside braces. Private constructors, constants, properties and functions are
     * left out, as are functions with the initializer name. Sorting reorders the class's own lists
     * in place, so later passes over them see name order.
     */
    public void export(CharBuffer code)
    {
        Compiler compiler = getCompiler();

        // Sort elements.
        ConstantNameComparer.sort(getConstantList());
        PropertyNameComparer.sort(getPropertyList());
        FunctionNameComparer.sort(getFunctionList());

        //
        // Class definition.
        //

        Attributes attributes = getAttributes();
        code.append("\n");
        if (compiler.getGenerateHTML())
        {
            getLocation().export(code, 0);
        }
        DocText.export(compiler, code, getDocText(), false);
        if (attributes.getObsolete())
        {
            code.append("@obsolete ");
        }
        // The visibility tags exclude each other: internal wins over hidden, and @public is
        // written when neither is set.
        if (attributes.isInternal())
        {
            code.append("@internal ");
        }
        else if (attributes.isHidden())
        {
            code.append("@hidden ");
        }
        else
        {
            code.append("@public ");
        }
        if (attributes.getCatchAll())
        {
            code.append("@catchAll ");
        }
        if (attributes.getFatal())
        {
            code.append("@fatal ");
        }
        if (attributes.isGeneric())
        {
            code.append("@generic ");
        }
        if (attributes.isList())
        {
            code.append("@list ");
        }
        if (attributes.isMap())
        {
            code.append("@map ");
        }
        if (attributes.isSet())
        {
            code.append("@set ");
        }
        String swiftName = getAttributes().getSwiftName();
        if (swiftName != null)
        {
            code.append(CharBuffer.join3("@swiftName ", swiftName, " "));
        }
        // Interfaces are abstract by nature, so "abstract" is written only for classes.
        if (attributes.isAbstract() && !isInterface())
        {
            code.append("abstract ");
        }
        if (attributes.isStatic())
        {
            code.append("static ");
        }
        // The kind keyword goes by precedence: enum, then exception, then interface, then class.
        if (isEnum())
        {
            code.append("enum ");
        }
        else if (isException())
        {
            code.append("exception ");
        }
        else if (isInterface())
        {
            code.append("interface ");
        }
        else
        {
            code.append("class ");
        }
        code.append(getName());
        if (isEnum())
        {
            code.append(" : " + getEnumBase().getName());
        }
        if (getType().getSuperType() != null)
        {
            ClassType s = NullableObject.getValue(getType().getSuperType());
            code.append(" extends ");
            code.append(s.getName());
        }
        // Interfaces list their parents after "extends", other kinds after "implements". The whole
        // implementsChain is written, so parents of listed interfaces appear too, and the
        // emptiness test looks only at the directly declared names.
        if (getXsImplements().length() != 0)
        {
            code.append(isInterface() ? " extends " : " implements ");
            {
                String comma = "";
                ClassDefList ic_list = implementsChain();
                int ic_count = ic_list.length();
                for (int ic_index = 0; ic_index < ic_count; ic_index++)
                {
                    ClassDef ic = ic_list.get(ic_index);
                    code.append(comma);
                    code.append(ic.getName());
                    comma = ", ";
                }
            }
        }
        code.append("\n{\n");
        // Aliases.
        {
            AliasDefList a_list = getAliasList();
            int a_count = a_list.length();
            for (int a_index = 0; a_index < a_count; a_index++)
            {
                AliasDef a = a_list.get(a_index);
                DocText.gap(compiler, code);
                a.export(code);
            }
        }
        // Members.
        {
            MemberDefList m_list = getMemberList();
            int m_count = m_list.length();
            for (int m_index = 0; m_index < m_count; m_index++)
            {
                MemberDef m = m_list.get(m_index);
                DocText.gap(compiler, code);
                m.export(code);
            }
        }
        // Constructors.
        {
            FunctionDefList f_list = getFunctionList();
            int f_count = f_list.length();
            for (int f_index = 0; f_index < f_count; f_index++)
            {
                FunctionDef f = f_list.get(f_index);
                if (!f.getAttributes().isPrivate() &&
                    f.isConstructor())
                {
                    DocText.gap(compiler, code);
                    f.export(code);
                }
            }
        }
        // Constants.
        {
            ConstantDefList c_list = getConstantList();
            int c_count = c_list.length();
            for (int c_index = 0; c_index < c_count; c_index++)
            {
                ConstantDef c = c_list.get(c_index);
                if (!c.getAttributes().isPrivate())
                {
                    DocText.gap(compiler, code);
                    c.export(code);
                }
            }
        }
        // Properties.
        {
            PropertyDefList p_list = getPropertyList();
            int p_count = p_list.length();
            for (int p_index = 0; p_index < p_count; p_index++)
            {
                PropertyDef p = p_list.get(p_index);
                if (!p.getAttributes().isPrivate())
                {
                    DocText.gap(compiler, code);
                    p.export(code);
                }
            }
        }
        // Functions.
        {
            FunctionDefList fn_list = getFunctionList();
            int fn_count = fn_list.length();
            for (int fn_index = 0; fn_index < fn_count; fn_index++)
            {
                FunctionDef fn = fn_list.get(fn_index);
                if (!fn.getAttributes().isPrivate() && !fn.isConstructor() &&
                    StringOperator.notEqual(fn.getName(), compiler.newInitMethod()))
                {
                    DocText.gap(compiler, code);
                    fn.export(code);
                }
            }
        }
        code.append("}\n");
    }

    /**
     * Linear search of this class's aliases only; the first exact name match wins and null means
     * none.
     */
    public AliasDef findAlias(String name)
    {
        AliasDefList a_list = getAliasList();
        int a_count = a_list.length();
        for (int a_index = 0; a_index < a_count; a_index++)
        {
            AliasDef a = a_list.get(a_index);
            if (StringOperator.equal(a.getName(), name))
            {
                return a;
            }
        }
        return null;
    }

    /**
     * Matches the current name or the name kept before minification, so renamed constants still
     * resolve by their source name; the first match wins.
     */
    public ConstantDef findConstant(String name)
    {
        ConstantDefList c_list = getConstantList();
        int c_count = c_list.length();
        for (int c_index = 0; c_index < c_count; c_index++)
        {
            ConstantDef c = c_list.get(c_index);
            if (StringOperator.equal(c.getName(), name) ||
                NullableString.hasValue(c.getOriginalName(), name))
            {
                return c;
            }
        }
        return null;
    }

    /**
     * Looks up a function of either static-ness, with the side effects of findFunctionMustBe.
     */
    public FunctionDef findFunction(String name)
    {
        return findFunctionMustBe(name, /*mustBeInstance*/false, /*mustBeStatic*/false);
    }

    /**
     * Searches own functions in list order, skipping property accessors and, on request, functions
     * of the wrong static-ness; the first whose name or original name matches wins. A hit is more
     * than a lookup: it marks the function covered unless coverage checking is off, and if the
     * function may throw, it flags the compiler and the current stack function as throwing.
     * Otherwise the superclass is searched recursively, then each interface found in the class
     * map, and unknown interface names are skipped.
     */
    public FunctionDef findFunctionMustBe(String name, boolean mustBeInstance, boolean mustBeStatic)
    {
        Compiler compiler = getCompiler();
        FunctionDefList f_list = getFunctionList();
        int f_count = f_list.length();
        for (int f_index = 0; f_index < f_count; f_index++)
        {
            FunctionDef f = f_list.get(f_index);
            boolean isStatic = f.getAttributes().isStatic();
            if ((mustBeInstance && isStatic) ||
                (mustBeStatic && !isStatic))
            {
                continue;
            }
            if (f.getForProperty() == null &&
                (StringOperator.equal(f.getName(), name) ||
                 NullableString.hasValue(f.getOriginalName(), name)))
            {
                // Mark the function as covered for test coverage.
                if (!f.getCompiler().getNotCheckingCoverage())
                {
                    f.setCoverage(true);
                    f.setGlobalCoverage(true);
                }
                // Mark the expression as maybe throwing because the function might throw.
                if (!f.getAttributes().getNoThrows())
                {
                    compiler.setSomeExpressionThrows(true);
                    FunctionDef cf = compiler.getStack().currentFunction();
                    if (cf != null)
                    {
                        cf.setSomeStatementThrows(true);
                    }
                }
                // Return the function.
                return f;
            }
        }

        // A non-null superclass name means superClass resolves it through findRequiredClass, so
        // getValue receives a class here.
        if (getSuperName() != null)
        {
            // Superclass.
            {
                FunctionDef f = NullableObject.getValue(superClass()).findFunctionMustBe(name, // name
                    mustBeInstance, // mustBeInstance
                    mustBeStatic); // mustBeStatic
                if (f != null)
                {
                    return f;
                }
            }
        }

        com.sap.xscript.data.StringList icName_list = getXsImplements();
        int icName_count = icName_list.length();
        for (int icName_index = 0; icName_index < icName_count; icName_index++)
        {
            String icName = icName_list.get(icName_index);
            ClassDef ic = getCompiler().getClassMap().get(icName);
            if (ic != null)
            {
                // Interfaces.
                {
                    FunctionDef f = ic.findFunctionMustBe(name, // name
                        mustBeInstance, // mustBeInstance
                        mustBeStatic); // mustBeStatic
                    if (f != null)
                    {
                        return f;
                    }
                }
            }
        }
        return null;
    }

    public MemberDef findMember(String name)
    {
        MemberDefList m_list = getMemberList();
        int m_count = m_list.length();
        for (int m_index = 0; m_index < m_count; m_index++)
        {
            MemberDef m = m_list.get(m_index);
            if (StringOperator.equal(m.getName(), name))
            {
                return m;
            }
        }
        return null;
    }

    public PropertyDef findProperty(String name)
    {
        return findPropertyMustBe(name, /*mustBeInstance*/false, /*mustBeStatic*/false);
    }

    /**
     * Scans all own properties, keeping the last match of each static-ness, and prefers the
     * instance match over the static one. Only when neither exists are the superclass and then the
     * interfaces in the class map searched, in that order.
     */
    public PropertyDef findPropertyMustBe(String name, boolean mustBeInstance, boolean mustBeStatic)
    {
        PropertyDef instance_p = null;
        PropertyDef static_p = null;
        {
            PropertyDefList p_list = getPropertyList();
            int p_count = p_list.length();
            for (int p_index = 0; p_index < p_count; p_index++)
            {
                PropertyDef p = p_list.get(p_index);
                boolean isStatic = p.getAttributes().isStatic();
                if ((mustBeInstance && isStatic) ||
                    (mustBeStatic && !isStatic))
                {
                    continue;
                }
                if (StringOperator.equal(p.getName(), name) ||
                    NullableString.hasValue(p.getOriginalName(), name))
                {
                    if (p.getAttributes().isStatic())
                    {
                        static_p = p;
                    }
                    else
                    {
                        instance_p = p;
                    }
                }
            }
        }
        // Prefer instance over static.
        PropertyDef result = instance_p;
        if (result == null)
        {
            result = static_p;
        }
        if (result != null)
        {
            return result;
        }

        if (getSuperName() != null)
        {
            // Superclass.
            {
                PropertyDef p = NullableObject.getValue(superClass()).findPropertyMustBe(name, // name
                    mustBeInstance, // mustBeInstance
                    mustBeStatic); // mustBeStatic
                if (p != null)
                {
                    return p;
                }
            }
        }

        com.sap.xscript.data.StringList icName_list = getXsImplements();
        int icName_count = icName_list.length();
        for (int icName_index = 0; icName_index < icName_count; icName_index++)
        {
            String icName = icName_list.get(icName_index);
            ClassDef ic = getCompiler().getClassMap().get(icName);
            if (ic != null)
            {
                // Interfaces.
                {
                    PropertyDef p = ic.findPropertyMustBe(name, // name
                        mustBeInstance, // mustBeInstance
                        mustBeStatic); // mustBeStatic
                    if (p != null)
                    {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Read through CheckProperty.isDefined with this object and the property name, like the other
     * checked getters here, unlike the plain getters that return their field as is.
     */
    public final AliasDefList getAliasList()
    {
        return CheckProperty.isDefined(this, "aliasList", aliasList_);
    }

    /**
     * Own functions first, then inherited ones with statics included and redeclared deeper
     * functions left out.
     */
    public FunctionDefList getAllFunctions()
    {
        FunctionDefList list = new FunctionDefList();
        list.addAll(getFunctionList());
        list.addAll(baseFunctionList(/*allowDuplicates*/false, /*includeStatic*/true));
        return list;
    }

    /**
     * Own properties first, then the inherited ones that basePropertyList keeps.
     */
    public PropertyDefList getAllProperties()
    {
        PropertyDefList list = new PropertyDefList();
        list.addAll(getPropertyList());
        list.addAll(basePropertyList());
        return list;
    }

    /**
     * A copy of the own function list only, so endCoverage never reports inherited functions.
     */
    public FunctionDefList getAllTestables()
    {
        FunctionDefList list = new FunctionDefList();
        list.addAll(getFunctionList());
        return list;
    }

    /**
     * Counts superclasses; a root exception that is not itself the exception base counts one
     * implicit base. Example: a root exception gives 1, and a class whose superclass is a plain
     * root class gives 1 + 0 = 1.
     */
    public int getAncestorCount()
    {
        ClassDef sc = superClass();
        if (sc == null)
        {
            // Exceptions inherit from a base exception,
            // unless the exception is itself a base exception.
            if (isException() && !isExceptionBase())
            {
                return 1;
            }
            return 0;
        }
        return 1 + sc.getAncestorCount();
    }

    public final com.sap.xscript.data.StringList getAnnotations()
    {
        return annotations_;
    }

    public final int getArrowCount()
    {
        return arrowCount_;
    }

    public final ClassDef getArrowParentClass()
    {
        return arrowParentClass_;
    }

    public final Attributes getAttributes()
    {
        return CheckProperty.isDefined(this, "attributes", attributes_);
    }

    public final ClassWriter getClassWriter()
    {
        return CheckProperty.isDefined(this, "classWriter", classWriter_);
    }

    public final Compiler getCompiler()
    {
        return CheckProperty.isDefined(this, "compiler", compiler_);
    }

    public final ConstantDefList getConstantList()
    {
        return CheckProperty.isDefined(this, "constantList", constantList_);
    }

    public final FunctionDef getConstructor()
    {
        return constructor_;
    }

    public final com.sap.xscript.data.StringList getCppInterfaces()
    {
        return cppInterfaces_;
    }

    public final String getCppSuperclass()
    {
        return cppSuperclass_;
    }

    public final com.sap.xscript.data.StringList getCsInterfaces()
    {
        return csInterfaces_;
    }

    public final String getCsSuperclass()
    {
        return csSuperclass_;
    }

    public final String getDeclaration()
    {
        return declaration_;
    }

    public final String getDocText()
    {
        return docText_;
    }

    public final Type getEnumBase()
    {
        return CheckProperty.isDefined(this, "enumBase", enumBase_);
    }

    public final int getForFunCount()
    {
        return forFunCount_;
    }

    public final FunctionDefList getFunctionList()
    {
        return CheckProperty.isDefined(this, "functionList", functionList_);
    }

    public final com.sap.xscript.data.StringList getJavaInterfaces()
    {
        return javaInterfaces_;
    }

    public final String getJavaSuperclass()
    {
        return javaSuperclass_;
    }

    public final com.sap.xscript.data.StringList getJsInterfaces()
    {
        return jsInterfaces_;
    }

    public final String getJsSuperclass()
    {
        return jsSuperclass_;
    }

    /**
     * Other methods use this location for errors, verbatim code and synthesized members, so it
     * must be set before compile.
     */
    public final Location getLocation()
    {
        return CheckProperty.isDefined(this, "location", location_);
    }

    public final MemberDefList getMemberList()
    {
        return memberList_;
    }

    public final PackageDef getMyPackage()
    {
        return myPackage_;
    }

    public final String getMyQualifiedName()
    {
        return myQualifiedName_;
    }

    public final String getMyQualifiedTarget()
    {
        return myQualifiedTarget_;
    }

    public final ClassDef getMySuperclass()
    {
        return mySuperclass_;
    }

    public final String getMyTargetName()
    {
        return myTargetName_;
    }

    public final String getName()
    {
        return name_;
    }

    public final ClassDefList getNestedClasses()
    {
        return nestedClasses_;
    }

    public final int getNestingLevel()
    {
        return nestingLevel_;
    }

    public final com.sap.xscript.data.StringList getOcInterfaces()
    {
        return ocInterfaces_;
    }

    public final String getOcSuperclass()
    {
        return ocSuperclass_;
    }

    /**
     * Classifies f against every inherited function, with duplicates and statics kept. The result
     * is 2 when a same-named base function has identical parameter types as given by
     * toStringTypesOnly, 1 when same-named ones exist but all differ, and 0 when none exist.
     * Example: f(int) here with base f(int) and f(string) gives 2.
     */
    public int getOverrideType(FunctionDef f)
    {
        String name = f.getName();
        String oldParamTypes = f.getParameters().toStringTypesOnly();
        FunctionDefList baseList = baseFunctionList(/*allowDuplicates*/true, /*includeStatic*/true);
        boolean matchedOld = false;
        boolean matchedNew = false;
        int g_count = baseList.length();
        for (int g_index = 0; g_index < g_count; g_index++)
        {
            FunctionDef g = baseList.get(g_index);
            if (StringOperator.equal(g.getName(), name))
            {
                String newParamTypes = g.getParameters().toStringTypesOnly();
                if (StringOperator.equal(oldParamTypes, newParamTypes))
                {
                    matchedOld = true;
                }
                else
                {
                    matchedNew = true;
                }
            }
        }
        if (matchedOld)
        {
            return 2;
        }
        if (matchedNew)
        {
            return 1;
        }
        return 0;
    }

    public final String getPackageName()
    {
        return packageName_;
    }

    /**
     * Finds an accessor belonging to the property named propName (current or original name) whose
     * own name equals funcName. Without a match it reports undefinedFunction at location and
     * throws UndefinedException, so it never returns null.
     */
    public FunctionDef getPropertyGetter(String propName, String funcName, Location location)
    {
        FunctionDefList f_list = getFunctionList();
        int f_count = f_list.length();
        for (int f_index = 0; f_index < f_count; f_index++)
        {
            FunctionDef f = f_list.get(f_index);
            PropertyDef p = f.getForProperty();
            if (p != null &&
                (StringOperator.equal(p.getName(), propName) ||
                 NullableString.hasValue(p.getOriginalName(), propName)) &&
                StringOperator.equal(f.getName(), funcName))
            {
                return f;
            }
        }
        getCompiler().typeError(
            getCompiler().getErrorMessages().undefinedFunction("getter for " + propName),
            location);
        throw new UndefinedException();
    }

    public final PropertyDefList getPropertyList()
    {
        return CheckProperty.isDefined(this, "propertyList", propertyList_);
    }

    /**
     * Same search as getPropertyGetter, reporting "setter for" plus the property name when nothing
     * matches, then throwing UndefinedException.
     */
    public FunctionDef getPropertySetter(String propName, String funcName, Location location)
    {
        FunctionDefList f_list = getFunctionList();
        int f_count = f_list.length();
        for (int f_index = 0; f_index < f_count; f_index++)
        {
            FunctionDef f = f_list.get(f_index);
            PropertyDef p = f.getForProperty();
            if (p != null &&
                (StringOperator.equal(p.getName(), propName) ||
                 NullableString.hasValue(p.getOriginalName(), propName)) &&
                StringOperator.equal(f.getName(), funcName))
            {
                return f;
            }
        }
        getCompiler().typeError(
            getCompiler().getErrorMessages().undefinedFunction("setter for " + propName),
            location);
        throw new UndefinedException();
    }

    public final boolean getSkipCompile()
    {
        return skipCompile_;
    }

    /**
     * Finds a static function by name through the full lookup chain and reports undefinedFunction
     * with the qualified name, such as "Foo.bar", when none exists.
     */
    public FunctionDef getStaticFunction(String name, Location location)
    {
        FunctionDef f = findFunctionMustBe(name, /*mustBeInstance*/false, /*mustBeStatic*/true);
        if (f == null)
        {
            String qname = CharBuffer.join3(getName(), ".", name);
            getCompiler().typeError(
                getCompiler().getErrorMessages().undefinedFunction(qname),
                location);
        }
        return NullableObject.getValue(f);
    }

    public final String getSuperName()
    {
        return superName_;
    }

    public final com.sap.xscript.data.StringList getSwiftInterfaces()
    {
        return swiftInterfaces_;
    }

    public final String getSwiftSuperclass()
    {
        return swiftSuperclass_;
    }

    public final com.sap.xscript.data.StringList getTemplateArgs()
    {
        return templateArgs_;
    }

    public final int getTemplateCallCount()
    {
        return templateCallCount_;
    }

    public final int getTemplateCallCountWithGenericList()
    {
        return templateCallCountWithGenericList_;
    }

    public final String getTemplateName()
    {
        return templateName_;
    }

    public final ClassType getType()
    {
        return CheckProperty.isDefined(this, "type", type_);
    }

    public final VerbatimTokenList getVerbatimList()
    {
        return CheckProperty.isDefined(this, "verbatimList", verbatimList_);
    }

    public final com.sap.xscript.data.StringList getXsImplements()
    {
        return xsImplements_;
    }

    public final boolean hasNoDocumentation()
    {
        return hasNoDocumentation_;
    }

    /**
     * Depth-first: each declared interface is followed by its own chain. Repeated ancestors are
     * not removed, and every name must resolve through findRequiredClass.
     */
    public ClassDefList implementsChain()
    {
        Compiler compiler = getCompiler();
        ClassDefList list = new ClassDefList();
        com.sap.xscript.data.StringList iname_list = getXsImplements();
        int iname_count = iname_list.length();
        for (int iname_index = 0; iname_index < iname_count; iname_index++)
        {
            String iname = iname_list.get(iname_index);
            ClassDef ic = compiler.findRequiredClass(iname, getLocation());
            list.add(ic);
            list.addAll(ic.implementsChain());
        }
        return list;
    }

    public final boolean isArrow()
    {
        return isArrow_;
    }

    public final boolean isCompiled()
    {
        return isCompiled_;
    }

    public final boolean isEnum()
    {
        return isEnum_;
    }

    public final boolean isException()
    {
        return isException_;
    }

    public final boolean isExceptionBase()
    {
        return isExceptionBase_;
    }

    public final boolean isGenericList()
    {
        return isGenericList_;
    }

    public final boolean isImported()
    {
        return isImported_;
    }

    public final boolean isInterface()
    {
        return isInterface_;
    }

    /**
     * Read from the attributes, so setting main there is enough to change the result.
     */
    public boolean isMain()
    {
        return getAttributes().getMain();
    }

    public final boolean isMixinTemplate()
    {
        return isMixinTemplate_;
    }

    public final boolean isPrepared()
    {
        return isPrepared_;
    }

    public final boolean isTemplate()
    {
        return isTemplate_;
    }

    public boolean isTest()
    {
        return getAttributes().getTest();
    }

    /**
     * Enums and ordinary classes both yield "class"; exceptions take precedence over interfaces.
     */
    public String kindKeyword()
    {
        if (isException())
        {
            return "exception";
        }
        else if (isInterface())
        {
            return "interface";
        }
        return "class";
    }

    /**
     * Swift tries an explicit swiftName, then the Swift rename map, then, for a non-fatal
     * exception ending in "Exception", replaces that nine-character suffix with "Error", for
     * example ParseException becomes ParseError. After that every target tries the general rename
     * map and finally maps the "$" of nested class names.
     */
    public String mappedName()
    {
        Compiler compiler = getCompiler();
        boolean swift = compiler.getGenerateSwift();

        if (swift)
        {
            // If there's a swiftName, rely on that.
            String swiftName = getAttributes().getSwiftName();
            if (swiftName != null)
            {
                return swiftName;
            }

            // Otherwise, if there is a renamed class, then use it.
            String swiftRenamed = compiler.getSwiftRenames().get(getName());
            if (swiftRenamed != null)
            {
                return swiftRenamed;
            }

            // Otherwise, for a non-fatal exception whose name ends in "Exception",
            // replace that suffix with "Error".
            if (isException() &&
                !getAttributes().getFatal() &&
                StringFunction.endsWith(getName(), "Exception"))
            {
                return CharBuffer.join2(
                    StringFunction.slice(getName(), 0, /*end*/-9), "Error");
            }
        }

        // If there is a renamed class, then use it.
        String renamed = compiler.getRenameClasses().get(getName());
        if (renamed != null)
        {
            return renamed;
        }

        // Example: "Outer$Inner" becomes "Outer.Inner" for targets with nested classes and
        // "Outer_Inner" otherwise. In Swift, everything before the first dot is looked up in the
        // class map and replaced by that class's targetName, so "A$B$C" becomes A's target name
        // plus ".B.C".
        if (compiler.getTargetNestedClasses())
        {
            // A nested class in XScript is represented as a $ in the class name.
            // For targets with nested classes, change $ to . (dot) so that they
            // look and act like real nested classes.
            String targetName = StringFunction.replaceAll(getName(), "$", ".");
            if (swift)
            {
                // Additionally, the Swift qualify name for a nested class should
                // be based on the mapped name of the parent class.
                int dot = StringFunction.indexOf(targetName, ".");
                if (dot != -1)
                {
                    String namePrefix = StringFunction.slice(targetName, 0, /*end*/dot + 0);
                    String nameSuffix = StringFunction.slice(targetName, dot + 1);
                    ClassDef parentClass = compiler.getClassMap().get(namePrefix);
                    if (parentClass != null)
                    {
                        targetName = parentClass.targetName() + "." + nameSuffix;
                    }
                }
            }
            return targetName;
        }
        else
        {
            // Just replace all $ with _, because nested classes are
            // not used for this target.
            return StringFunction.replaceAll(getName(), "$", "_");
        }
    }

    /**
     * Memoized: a name that already contains a dot is used as is, otherwise the package name and a
     * dot are put in front. The package must be set when the name has no dot.
     */
    public String qualifiedName()
    {
        if (getMyQualifiedName() == null)
        {
            // Protect against qualified names already being passed in
            // as base classes.
            if (StringFunction.indexOf(getName(), ".") != -1)
            {
                setMyQualifiedName(getName());
            }
            else
            {
                setMyQualifiedName(NullableObject.getValue(getMyPackage()).getName() + "." + getName());
            }
        }
        return NullableString.getValue(getMyQualifiedName());
    }

    /**
     * Memoized per class until docTarget clears it. The package target name is followed by "::"
     * for C++, by "." and optionally "Internal." for internal C# classes, by "." and optionally
     * "internal." for internal Java classes, and by nothing for other languages. Example: Java,
     * package target "com.x", internal class Foo with javaDotInternal gives "com.x.internal.Foo".
     */
    public String qualifiedTarget()
    {
        if (getMyQualifiedTarget() == null)
        {
            Compiler compiler = getCompiler();
            int language = compiler.getLanguage();
            String targetPackage = NullableObject.getValue(getMyPackage()).targetName();
            String prefix = targetPackage;
            switch (language)
            {
            case 1: // C++
                {
                    // Use C++ namespaces, which are separated by ::.
                    prefix = prefix + "::";
                    break;
                }
            case 2: // C#
                {
                    // Use dot as in Java.
                    prefix = prefix + ".";
                    // For non-public classes, optionally wrap up inside an internal package.
                    if (compiler.getCsDotInternal() && getAttributes().isInternal())
                    {
                        prefix = prefix + "Internal.";
                    }
                    break;
                }
            case 4: // Java
                {
                    // Use dot as in Java.
                    prefix = prefix + ".";
                    // For non-public classes, optionally wrap up inside an internal package.
                    if (compiler.getJavaDotInternal() && getAttributes().isInternal())
                    {
                        prefix = prefix + "internal.";
                    }
                    break;
                }
            default:
                {
                    // Other languages use the package target name without a separator.
                    break;
                }
            }
            setMyQualifiedTarget(prefix + mappedName());
        }
        return NullableString.getValue(getMyQualifiedTarget());
    }

    public final void setAliasList(AliasDefList value)
    {
        aliasList_ = value;
    }

    public final void setAnnotations(com.sap.xscript.data.StringList value)
    {
        annotations_ = value;
    }

    public final void setArrow(boolean value)
    {
        isArrow_ = value;
    }

    public final void setArrowCount(int value)
    {
        arrowCount_ = value;
    }

    public final void setArrowParentClass(ClassDef value)
    {
        arrowParentClass_ = value;
    }

    public final void setAttributes(Attributes value)
    {
        attributes_ = value;
    }

    public final void setClassWriter(ClassWriter value)
    {
        classWriter_ = value;
    }

    public final void setCompiled(boolean value)
    {
        isCompiled_ = value;
    }

    public final void setCompiler(Compiler value)
    {
        compiler_ = value;
    }

    public final void setConstantList(ConstantDefList value)
    {
        constantList_ = value;
    }

    public final void setConstructor(FunctionDef value)
    {
        constructor_ = value;
    }

    public final void setCppInterfaces(com.sap.xscript.data.StringList value)
    {
        cppInterfaces_ = value;
    }

    public final void setCppSuperclass(String value)
    {
        cppSuperclass_ = value;
    }

    public final void setCsInterfaces(com.sap.xscript.data.StringList value)
    {
        csInterfaces_ = value;
    }

    public final void setCsSuperclass(String value)
    {
        csSuperclass_ = value;
    }

    public final void setDeclaration(String value)
    {
        declaration_ = value;
    }

    public final void setDocText(String value)
    {
        docText_ = value;
    }

    public final void setEnum(boolean value)
    {
        isEnum_ = value;
    }

    public final void setEnumBase(Type value)
    {
        enumBase_ = value;
    }

    public final void setException(boolean value)
    {
        isException_ = value;
    }

    public final void setExceptionBase(boolean value)
    {
        isExceptionBase_ = value;
    }

    public final void setForFunCount(int value)
    {
        forFunCount_ = value;
    }

    public final void setFunctionList(FunctionDefList value)
    {
        functionList_ = value;
    }

    public final void setGenericList(boolean value)
    {
        isGenericList_ = value;
    }

    public final void setImported(boolean value)
    {
        isImported_ = value;
    }

    public final void setInterface(boolean value)
    {
        isInterface_ = value;
    }

    public final void setJavaInterfaces(com.sap.xscript.data.StringList value)
    {
        javaInterfaces_ = value;
    }

    public final void setJavaSuperclass(String value)
    {
        javaSuperclass_ = value;
    }

    public final void setJsInterfaces(com.sap.xscript.data.StringList value)
    {
        jsInterfaces_ = value;
    }

    public final void setJsSuperclass(String value)
    {
        jsSuperclass_ = value;
    }

    public final void setLocation(Location value)
    {
        location_ = value;
    }

    public final void setMemberList(MemberDefList value)
    {
        memberList_ = value;
    }

    public final void setMixinTemplate(boolean value)
    {
        isMixinTemplate_ = value;
    }

    public final void setMyPackage(PackageDef value)
    {
        myPackage_ = value;
    }

    public final void setMyQualifiedName(String value)
    {
        myQualifiedName_ = value;
    }

    public final void setMyQualifiedTarget(String value)
    {
        myQualifiedTarget_ = value;
    }

    public final void setMySuperclass(ClassDef value)
    {
        mySuperclass_ = value;
    }

    public final void setMyTargetName(String value)
    {
        myTargetName_ = value;
    }

    public final void setName(String value)
    {
        name_ = value;
    }

    public final void setNestedClasses(ClassDefList value)
    {
        nestedClasses_ = value;
    }

    public final void setNestingLevel(int value)
    {
        nestingLevel_ = value;
    }

    public final void setNoDocumentation(boolean value)
    {
        hasNoDocumentation_ = value;
    }

    public final void setOcInterfaces(com.sap.xscript.data.StringList value)
    {
        ocInterfaces_ = value;
    }

    public final void setOcSuperclass(String value)
    {
        ocSuperclass_ = value;
    }

    public final void setPackageName(String value)
    {
        packageName_ = value;
    }

    public final void setPrepared(boolean value)
    {
        isPrepared_ = value;
    }

    public final void setPropertyList(PropertyDefList value)
    {
        propertyList_ = value;
    }

    public final void setSkipCompile(boolean value)
    {
        skipCompile_ = value;
    }

    public final void setSuperName(String value)
    {
        superName_ = value;
    }

    public final void setSwiftInterfaces(com.sap.xscript.data.StringList value)
    {
        swiftInterfaces_ = value;
    }

    public final void setSwiftSuperclass(String value)
    {
        swiftSuperclass_ = value;
    }

    public final void setTemplate(boolean value)
    {
        isTemplate_ = value;
    }

    public final void setTemplateArgs(com.sap.xscript.data.StringList value)
    {
        templateArgs_ = value;
    }

    public final void setTemplateCallCount(int value)
    {
        templateCallCount_ = value;
    }

    public final void setTemplateCallCountWithGenericList(int value)
    {
        templateCallCountWithGenericList_ = value;
    }

    public final void setTemplateName(String value)
    {
        templateName_ = value;
    }

    public final void setType(ClassType value)
    {
        type_ = value;
    }

    public final void setVerbatimList(VerbatimTokenList value)
    {
        verbatimList_ = value;
    }

    public final void setXsImplements(com.sap.xscript.data.StringList value)
    {
        xsImplements_ = value;
    }

    /**
     * The superclass chain nearest first, followed by this class's own implementsChain; interfaces
     * declared on superclasses are not added.
     */
    public ClassDefList superAndInterfaces()
    {
        ClassDefList list = new ClassDefList();
        list.addAll(superChain());
        list.addAll(implementsChain());
        return list;
    }

    /**
     * Walks superClass links nearest first. With no superclass it returns the shared
     * ClassDefList.empty, not a new list.
     */
    public ClassDefList superChain()
    {
        ClassDef sc = superClass();
        if (sc == null)
        {
            return ClassDefList.empty;
        }
        ClassDefList list = new ClassDefList();
        while (sc != null)
        {
            ClassDef base = NullableObject.getValue(sc);
            list.add(base);
            sc = base.superClass();
        }
        return list;
    }

    /**
     * Resolves the superclass name through findRequiredClass on first use and caches it; a null
     * super name means no superclass.
     */
    public ClassDef superClass()
    {
        ClassDef sc = getMySuperclass();
        if (sc == null)
        {
            if (getSuperName() == null)
            {
                return null;
            }
            sc = getCompiler().findRequiredClass(NullableString.getValue(getSuperName()), getLocation());
            setMySuperclass(sc);
        }
        return sc;
    }

    /**
     * Memoized: Swift uses the full qualified target, other targets only the mapped name.
     */
    public String targetName()
    {
        if (getMyTargetName() == null)
        {
            Compiler compiler = getCompiler();
            // Swift uses the qualified target as the target name.
            if (compiler.getGenerateSwift())
            {
                setMyTargetName(qualifiedTarget());
            }
            else
            {
                setMyTargetName(mappedName());
            }
        }
        return NullableString.getValue(getMyTargetName());
    }

    /**
     * Builds the token list for the statement "this.<name>();", all tokens placed at this class's
     * location.
     */
    public TokenList thisCallNoParameters(FunctionDef fun)
    {
        Token nameToken = createToken(getLocation(), "this." + fun.getName(), /*type*/4);
        Token lpToken = createToken(getLocation(), "(", /*type*/9);
        Token rpToken = createToken(getLocation(), ")", /*type*/9);
        Token semiToken = createToken(getLocation(), ";", /*type*/9);
        TokenList tokens = new TokenList().withCompiler(getCompiler());
        tokens.add(nameToken);
        tokens.add(lpToken);
        tokens.add(rpToken);
        tokens.add(semiToken);
        return tokens;
    }

    /**
     * Builds a constructor FunctionDef; compile uses it for the synthesized default constructor.
     */
    private static FunctionDef createConstructor(Attributes classAttributes, String docText, boolean isConstructor, String name, String typeName, ClassDef myClass, Location location, Attributes attributes, Compiler compiler, Type type, CodeParameterList parameters)
    {
        FunctionDef x = new FunctionDef();
        x.setClassAttributes(classAttributes);
        x.setDocText(docText);
        x.setConstructor(isConstructor);
        x.setName(name);
        x.setTypeName(typeName);
        x.setMyClass(myClass);
        x.setLocation(location);
        x.setAttributes(attributes);
        x.setCompiler(compiler);
        x.setType(type);
        x.setParameters(parameters);
        return x;
    }

    /**
     * Builds the initializer FunctionDef; its skipCompile flag keeps the function loop in compile
     * from emitting it.
     */
    private static FunctionDef createInitializer(Attributes classAttributes, boolean skipCompile, String name, String typeName, ClassDef myClass, Location location, Attributes attributes, Compiler compiler, Type type, CodeParameterList parameters)
    {
        FunctionDef x = new FunctionDef();
        x.setClassAttributes(classAttributes);
        x.setSkipCompile(skipCompile);
        x.setName(name);
        x.setTypeName(typeName);
        x.setMyClass(myClass);
        x.setLocation(location);
        x.setAttributes(attributes);
        x.setCompiler(compiler);
        x.setType(type);
        x.setParameters(parameters);
        return x;
    }

    private static VerbatimCode createVerbatimCode(Location location, String language, String text, Compiler compiler)
    {
        VerbatimCode x = new VerbatimCode();
        x.setLocation(location);
        x.setLanguage(language);
        x.setText(text);
        x.setCompiler(compiler);
        return x;
    }

    private static ValueParser createValueParser(Compiler compiler)
    {
        ValueParser x = new ValueParser();
        x.setCompiler(compiler);
        return x;
    }

    /**
     * A field that is not registered with any ClassWriter; compile uses it for abstract and
     * interface properties.
     */
    private static Field createField(String name, Type type)
    {
        Field x = new Field();
        x.setName(name);
        x.setType(type);
        return x;
    }

    private static Block createBlock(Location location, StatementList statements, Compiler compiler)
    {
        Block x = new Block();
        x.setLocation(location);
        x.setStatements(statements);
        x.setCompiler(compiler);
        return x;
    }

    private static LocalVariable createLocalVariable(String name, Location location, Compiler compiler, Type type, Value value)
    {
        LocalVariable x = new LocalVariable();
        x.setName(name);
        x.setLocation(location);
        x.setCompiler(compiler);
        x.setType(type);
        x.setValue(value);
        return x;
    }

    private static LetStatement createLetStatement(boolean noThrows, LocalVariable variable, Location location, Compiler compiler)
    {
        LetStatement x = new LetStatement();
        x.setNoThrows(noThrows);
        x.setVariable(variable);
        x.setLocation(location);
        x.setCompiler(compiler);
        return x;
    }

    private static IfStatement createIfStatement(Value test, boolean noThrows, Location location, Statement whenTrue, Compiler compiler)
    {
        IfStatement x = new IfStatement();
        x.setTest(test);
        x.setNoThrows(noThrows);
        x.setLocation(location);
        x.setWhenTrue(whenTrue);
        x.setCompiler(compiler);
        return x;
    }

    private static ValueStatement createValueStatement(boolean noThrows, Location location, Compiler compiler, Value value)
    {
        ValueStatement x = new ValueStatement();
        x.setNoThrows(noThrows);
        x.setLocation(location);
        x.setCompiler(compiler);
        x.setValue(value);
        return x;
    }

    private static VerbatimValue createVerbatimValue(String text, Type type)
    {
        VerbatimValue x = new VerbatimValue();
        x.setText(text);
        x.setType(type);
        return x;
    }

    private static ClassObject createClassObject(Location location, Compiler compiler, Type type, ClassType classType)
    {
        ClassObject x = new ClassObject();
        x.setLocation(location);
        x.setCompiler(compiler);
        x.setType(type);
        x.setClassType(classType);
        return x;
    }

    private static ThisValue createThisValue(Type type)
    {
        ThisValue x = new ThisValue();
        x.setType(type);
        return x;
    }

    private static BangValue createBangValue(Value value)
    {
        BangValue x = new BangValue();
        x.setValue(value);
        return x;
    }

    private static ReturnStatement createReturnStatement(boolean noThrows, Value value)
    {
        ReturnStatement x = new ReturnStatement();
        x.setNoThrows(noThrows);
        x.setValue(value);
        return x;
    }

    private static CodeParameter createCodeParameter(String name, String typeName, Location location, Compiler compiler, Type type)
    {
        CodeParameter x = new CodeParameter();
        x.setName(name);
        x.setTypeName(typeName);
        x.setLocation(location);
        x.setCompiler(compiler);
        x.setType(type);
        return x;
    }

    /**
     * Unlike createValueStatement, sets no location or compiler; the caller sets them afterwards
     * with withCompiler and withLocation.
     */
    private static ValueStatement createBareValueStatement(boolean noThrows, Value value)
    {
        ValueStatement x = new ValueStatement();
        x.setNoThrows(noThrows);
        x.setValue(value);
        return x;
    }

    private static Token createToken(Location location, String text, int type)
    {
        Token x = new Token();
        x.setLocation(location);
        x.setText(text);
        x.setType(type);
        return x;
    }

    private ClassDefList nestedClasses_ = new ClassDefList();

    private AliasDefList aliasList_;

    /**
     * Defaults to the shared MemberDefList.empty until setMemberList replaces it.
     */
    private MemberDefList memberList_ = MemberDefList.empty;

    private FunctionDefList functionList_;

    private com.sap.xscript.data.StringList xsImplements_ = new com.sap.xscript.data.StringList();

    /**
     * Cache for superClass; null until the superclass name is first resolved.
     */
    private ClassDef mySuperclass_;

    private PropertyDefList propertyList_;

    private ConstantDefList constantList_;

    private boolean hasNoDocumentation_;

    private String templateName_;

    /**
     * Set by the parser or by compile when it synthesizes a default constructor; null means none
     * exists yet.
     */
    private FunctionDef constructor_;

    private String javaSuperclass_;

    private String jsSuperclass_;

    private String cppSuperclass_;

    private String csSuperclass_;

    private String ocSuperclass_;

    private String swiftSuperclass_;

    /**
     * Cache for qualifiedName; null until first computed.
     */
    private String myQualifiedName_;

    private String packageName_;

    /**
     * Starts empty; mappedName, qualifiedName and the lookups of other classes all go by this
     * name.
     */
    private String name_ = "";

    private Location location_;

    private String declaration_;

    private String docText_ = "";

    private VerbatimTokenList verbatimList_;

    private com.sap.xscript.data.StringList annotations_ = new com.sap.xscript.data.StringList();

    /**
     * Null when the class has no superclass; findFunctionMustBe and findPropertyMustBe test it
     * before walking up.
     */
    private String superName_;

    /**
     * Defaults to the shared StringList.empty until setTemplateArgs replaces it.
     */
    private com.sap.xscript.data.StringList templateArgs_ = com.sap.xscript.data.StringList.empty;

    private Type enumBase_;

    private Attributes attributes_;

    private boolean skipCompile_;

    private boolean isCompiled_;

    private com.sap.xscript.data.StringList javaInterfaces_ = new com.sap.xscript.data.StringList();

    private com.sap.xscript.data.StringList jsInterfaces_ = new com.sap.xscript.data.StringList();

    private com.sap.xscript.data.StringList cppInterfaces_ = new com.sap.xscript.data.StringList();

    private com.sap.xscript.data.StringList csInterfaces_ = new com.sap.xscript.data.StringList();

    private com.sap.xscript.data.StringList ocInterfaces_ = new com.sap.xscript.data.StringList();

    private com.sap.xscript.data.StringList swiftInterfaces_ = new com.sap.xscript.data.StringList();

    private int forFunCount_;

    /**
     * Cache for qualifiedTarget; docTarget sets it back to null so the next call recomputes it for
     * the new language.
     */
    private String myQualifiedTarget_;

    /**
     * Cache for targetName; null until first computed.
     */
    private String myTargetName_;

    private ClassDef arrowParentClass_;

    private boolean isPrepared_;

    private int nestingLevel_;

    private boolean isTemplate_;

    private ClassType type_;

    /**
     * Set at the start of compile to the writer being filled.
     */
    private ClassWriter classWriter_;

    private boolean isEnum_;

    private boolean isException_;

    private boolean isExceptionBase_;

    private boolean isImported_;

    private PackageDef myPackage_;

    private Compiler compiler_;

    private boolean isArrow_;

    private int arrowCount_;

    private int templateCallCount_;

    private int templateCallCountWithGenericList_;

    private boolean isGenericList_;

    private boolean isInterface_;

    private boolean isMixinTemplate_;
}
