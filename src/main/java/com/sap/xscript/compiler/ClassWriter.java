/*
 * Turns one class, as gathered by the compiler (fields, methods, enumeration members, verbatim
 * snippets and nested classes), into source text for C#, Java, TypeScript, Objective-C, C++ or
 * Swift; write() picks the writer for the language. Most writers first emit the nested classes,
 * then the declaration, enumeration support, verbatim code, fields, an optional entry point and
 * the methods. Writing a method can add methods and fields to this same writer, so methods are
 * written in rounds until the list stops growing. Fields added that late go into a block that
 * replaces a placeholder put right after the opening brace. A top-level class ends as a file under
 * the output directory (TypeScript and Swift only with one file per class), a nested class leaves
 * its text in its buffer for the outer class, and C++ and Objective-C headers go to the parent
 * package writer.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemEnvironment;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.StringList;
import com.sap.xscript.file.FileManager;

public class ClassWriter extends CodeWriter
{
    /**
     * The C++ entry point is a static main() without parameters: it runs run() on a new instance
     * and flushes the debug console, or passes an exception from run() to the debug console.
     * writeCPP adds the free function main() that calls it.
     */
    public void cppMain()
    {
        // The method is registered through newMethod before its body exists, so it is already in
        // getMethods() when writeCPP sorts and writes the methods; writeCPP calls this only for a
        // class marked as main.
        Compiler compiler = getCompiler();
        MethodWriter mw = newMethod("main");
        mw.setStatic(true);
        ClassDef cls = NullableObject.getValue(getClassType().getDefinition());
        Location location = cls.getLocation();
        // The class must declare an instance run(). If none is found, a type error naming the
        // class and "run" is reported at the class location; the generated body below calls
        // app->run() either way.
        FunctionDef run = cls.findFunctionMustBe("run", true, false);
        if (run == null)
            compiler.typeError(compiler.getErrorMessages().noInstanceFunction(cls.getName(), "run"), location);
        // The debug console's dotted qualified name is turned into C++ scope form, so a name such
        // as a.b.Console becomes a::b::Console in the generated flush() and mainException() calls.
        String debugConsole = StringFunction.replaceAll(compiler.debugConsole().qualifiedTarget(), ".", "::");
        String myTarget = getClassType().cppName();
        CharBuffer code = new CharBuffer();
        // The local variable gets the class's pointer type (cppName) and the new expression uses
        // the plain class name (cppNameNoPtr), because in C++ new yields a pointer.
        code.append(CharBuffer.join4(myTarget, " app = new ", getClassType().cppNameNoPtr(), "();\n"));
        code.append("try\n");
        code.append("{\n");
        code.append("    app->run();\n");
        code.append(CharBuffer.join3("    ", debugConsole, "::flush();\n"));
        code.append("}\n");
        // The caught type is whatever C++ name Type.EXCEPTION has, so only exceptions of that type
        // reach mainException(); anything else leaves main().
        code.append(CharBuffer.join3("catch (", Type.EXCEPTION.cppName(), " _mex_)\n"));
        code.append("{\n");
        code.append(CharBuffer.join3("    ", debugConsole, "::mainException(_mex_);\n"));
        code.append("}\n");
        // The whole body is one verbatim statement tagged "cpp", wrapped in a block at the class
        // location so the MethodWriter emits it as the body of main(); csMain, javaMain and
        // swiftMain end the same way with their own language tag.
        VerbatimCode vc = createVerbatimCode(location, "cpp", code.toString(), compiler);
        mw.setBody(createBlock(location, new StatementList().addThis(vc), compiler));
    }

    /**
     * Builds the static C# entry point with a string[] args parameter. Its body creates the
     * application object, copies args into its Arguments property when the class has an
     * "arguments" property, calls Run(), flushes the debug console, and passes any
     * System.Exception to the console's MainException.
     */
    public void csMain()
    {
        Compiler compiler = getCompiler();
        // The method name comes from the XS_MAIN environment variable and falls back to "Main"
        // when it is not set.
        String main = SystemEnvironment.getString("XS_MAIN", "Main");
        MethodWriter mw = newMethod(main);
        mw.setStatic(true);
        ClassDef cls = NullableObject.getValue(getClassType().getDefinition());
        Location location = cls.getLocation();
        FunctionDef run = cls.findFunctionMustBe("run", true, false);
        if (run == null)
            compiler.typeError(compiler.getErrorMessages().noInstanceFunction(cls.getName(), "run"), location);
        // The property is looked up only by name; its type and whether it is writable are not
        // checked here, unlike in swiftMain.
        PropertyDef arguments = cls.findProperty("arguments");
        String debugConsole = compiler.debugConsole().qualifiedTarget();
        // The StringList data class type supplies the C# name of the list the arguments are copied
        // into.
        ClassType stringList = compiler.dataClassType("StringList", location);
        VerbatimType stringArray = createVerbatimType("string[]");
        // A verbatim type prints its text unchanged, so the parameter is declared with the literal
        // C# type string[].
        CodeParameter argsParam = createParameter("args", location, compiler, stringArray);
        mw.getParameters().add(argsParam);
        CharBuffer code = new CharBuffer();
        // Unlike cppMain, the class is named by getName() both as the variable's type and in the
        // constructor call, because C# class references need no pointer type.
        code.append(CharBuffer.join4(getName(), " app = new ", getName(), "();\n"));
        if (arguments != null)
        {
            code.append(CharBuffer.join4(stringList.csName(),
                " arguments = new ", stringList.csName(), "();\n"));
            code.append("foreach (string arg in args)\n");
            code.append("{\n");
            code.append("    arguments.Add(arg);\n");
            code.append("}\n");
            // The generated code assigns through the C# property form Arguments, while javaMain
            // calls setArguments().
            code.append("app.Arguments = arguments;\n");
        }
        code.append("try\n");
        code.append("{\n");
        code.append("    app.Run();\n");
        code.append(CharBuffer.join3("    ", debugConsole, ".Flush();\n"));
        code.append("}\n");
        code.append("catch (System.Exception _mex_)\n");
        code.append("{\n");
        code.append(CharBuffer.join3("    ", debugConsole, ".MainException(_mex_);\n"));
        code.append("}\n");
        VerbatimCode vc = createVerbatimCode(location, "cs", code.toString(), compiler);
        mw.setBody(createBlock(location, new StatementList().addThis(vc), compiler));
    }

    public void jsMain()
    {
    }

    /**
     * Same shape as csMain for Java: a static method taking java.lang.String[] args, filling a
     * StringList through setArguments() when an "arguments" property exists, then run(), flush()
     * and mainException() for a caught RuntimeException.
     */
    public void javaMain()
    {
        Compiler compiler = getCompiler();
        // With the "android" compile option the method is named xs_main instead of main, so it is
        // not the usual Java entry point and has to be called by name.
        boolean xs_main = compiler.getCompileOptions().has("android");
        MethodWriter mw = newMethod(xs_main ? "xs_main" : "main");
        mw.setStatic(true);
        ClassDef cls = NullableObject.getValue(getClassType().getDefinition());
        Location location = cls.getLocation();
        FunctionDef run = cls.findFunctionMustBe("run", true, false);
        if (run == null)
            compiler.typeError(compiler.getErrorMessages().noInstanceFunction(cls.getName(), "run"), location);
        PropertyDef arguments = cls.findProperty("arguments");
        String debugConsole = compiler.debugConsole().qualifiedTarget();
        ClassType stringList = compiler.dataClassType("StringList", location);
        VerbatimType stringArray = createVerbatimType("java.lang.String[]");
        CodeParameter argsParam = createParameter("args", location, compiler, stringArray);
        mw.getParameters().add(argsParam);
        CharBuffer code = new CharBuffer();
        code.append(CharBuffer.join4(getName(), " app = new ", getName(), "();\n"));
        if (arguments != null)
        {
            code.append(CharBuffer.join4(stringList.javaName(),
                " arguments = new ", stringList.javaName(), "();\n"));
            code.append("for (String arg : args)\n");
            code.append("{\n");
            code.append("    arguments.add(arg);\n");
            code.append("}\n");
            code.append("app.setArguments(arguments);\n");
        }
        code.append("try\n");
        code.append("{\n");
        code.append("    app.run();\n");
        code.append(CharBuffer.join3("    ", debugConsole, ".flush();\n"));
        code.append("}\n");
        // Only java.lang.RuntimeException and its subclasses are caught; errors and other
        // throwables leave the method.
        code.append("catch (java.lang.RuntimeException _mex_)\n");
        code.append("{\n");
        code.append(CharBuffer.join3("    ", debugConsole, ".mainException(_mex_);\n"));
        code.append("}\n");
        VerbatimCode vc = createVerbatimCode(location, "java", code.toString(), compiler);
        mw.setBody(createBlock(location, new StatementList().addThis(vc), compiler));
    }

    /**
     * Builds a static Swift main(args:) that creates the application object, refills its argument
     * list in place when allowed, and runs it inside do/catch, flushing the debug console on
     * success and passing a thrown error to mainException.
     */
    public void swiftMain()
    {
        Compiler compiler = getCompiler();
        MethodWriter mw = newMethod("main");
        mw.setStatic(true);
        ClassDef cls = NullableObject.getValue(getClassType().getDefinition());
        Location location = cls.getLocation();
        FunctionDef run = cls.findFunctionMustBe("run", true, false);
        if (run == null)
            compiler.typeError(compiler.getErrorMessages().noInstanceFunction(cls.getName(), "run"), location);
        PropertyDef arguments = cls.findProperty("arguments");
        String debugConsole = compiler.debugConsole().qualifiedTarget();
        ClassType stringList = compiler.dataClassType("StringList", location);
        // The verbatim type text carries a default value, so the parameter can be left out when
        // main is called.
        VerbatimType stringArray = createVerbatimType("[String] = []");
        CodeParameter argsParam = createParameter("args", location, compiler, stringArray);
        mw.getParameters().add(argsParam);
        CharBuffer code = new CharBuffer();
        code.append(CharBuffer.join5("let app: ", getName(), " = ", getName(), "();\n"));
        if (arguments != null)
        {
            // Arguments are copied only when the "arguments" property is not readonly and its
            // non-nullable type is the very StringList class type (an identity check); otherwise
            // args are ignored.
            if (!arguments.getAttributes().isReadonly() && arguments.getType().notNullable() == stringList)
            {
                // When the property has a getter function, the list is read by calling it;
                // otherwise the property's field is read directly.
                FunctionDef getter = arguments.getGetter();
                if (getter != null)
                    code.append(CharBuffer.join5("let arguments : ", stringList.swiftName(), " = app.", getter.getName(), "();\n"));
                else
                    code.append(CharBuffer.join5("let arguments : ", stringList.swiftName(), " = app.", arguments.getField(), ";\n"));
                // The list already held by the application object is cleared and refilled in place
                // rather than replaced, so the application sees the command-line arguments in its
                // own list instance.
                code.append("arguments.removeAll();\n");
                code.append("for arg in args\n");
                code.append("{\n");
                code.append("    arguments.append(arg);\n");
                code.append("}\n");
            }
        }
        code.append("do\n");
        code.append("{\n");
        // Swift needs try on a throwing call; the do/catch binds any error to _error_ for
        // mainException.
        code.append("    try app.run();\n");
        code.append(CharBuffer.join3("    ", debugConsole, ".flush();\n"));
        code.append("}\n");
        code.append("catch let _error_\n");
        code.append("{\n");
        code.append(CharBuffer.join3("    ", debugConsole, ".mainException(_error_);\n"));
        code.append("}\n");
        VerbatimCode vc = createVerbatimCode(location, "swift", code.toString(), compiler);
        mw.setBody(createBlock(location, new StatementList().addThis(vc), compiler));
    }

    /**
     * Creates a constant field and adds it both to the general field list, which the language
     * writers walk, and to the constant list that hasConstantField searches. If it is called while
     * methods are being written, the field falls after the field count the writers took earlier
     * and is emitted in the block that replaces the placeholder.
     */
    public Field newConstantField(String name, Type type, Value value)
    {
        Field f = createConstantField(true, name, type, value);
        getFields().add(f);
        getConstantFields().add(f);
        return f;
    }

    /**
     * Creates a constructor named "new" with no parameters, a void return type and the no-throws
     * flag set, adds it to the method list so the method loops write it, and records it as the
     * class's constructor.
     */
    public MethodWriter newConstructor()
    {
        MethodWriter mw = createConstructor(this, true, "new", getLanguage(), getCompiler(),
            new CodeParameterList().withCompiler(getCompiler()).withLocation(Compiler.INTERNAL_LOCATION), Type.VOID);
        getMethods().add(mw);
        setConstructor(mw);
        mw.setConstructor(true);
        return mw;
    }

    /**
     * Same as newConstantField but for an instance field: it goes into the general field list and
     * into the instance field list that findOptionalMutex scans.
     */
    public Field newInstanceField(String name, Type type, Value value)
    {
        Field f = createInstanceField(true, name, type, value);
        getFields().add(f);
        getInstanceFields().add(f);
        return f;
    }

    /**
     * Creates a void method without parameters owned by this writer; because it is appended to
     * getMethods(), one made during method writing is picked up in the next round of the writers'
     * loops.
     */
    public MethodWriter newMethod(String name)
    {
        MethodWriter mw = createMethod(this, name, getLanguage(), getCompiler(),
            new CodeParameterList().withCompiler(getCompiler()).withLocation(Compiler.INTERNAL_LOCATION), Type.VOID);
        getMethods().add(mw);
        return mw;
    }

    /**
     * Same as newConstantField but for a static field, which goes into the general and the static
     * field lists.
     */
    public Field newStaticField(String name, Type type, Value value)
    {
        Field f = createStaticField(true, name, type, value);
        getFields().add(f);
        getStaticFields().add(f);
        return f;
    }

    /**
     * Builds the C# modifier prefix. For example an internal final class gives "internal sealed ",
     * and a public abstract class gives "public abstract "; abstract is left off interfaces
     * because C# interfaces take no such modifier.
     */
    public String csAccess()
    {
        CharBuffer access = new CharBuffer();
        if (!isInternal())
            access.append("public ");
        else
            access.append("internal ");
        if (isAbstract() && !isInterface())
            access.append("abstract ");
        if (isFinal())
            access.append("sealed ");
        if (isStatic())
            access.append("static ");
        return access.toString();
    }

    /**
     * Builds the Java modifier prefix. An internal class gets no access word, so it is
     * package-private in Java; an abstract non-interface class, or any static class, gets
     * "abstract ", so a public static class yields "public abstract ".
     */
    public String javaAccess()
    {
        CharBuffer access = new CharBuffer();
        if (!isInternal())
            access.append("public ");
        if ((isAbstract() && !isInterface()) || isStatic())
            access.append("abstract ");
        return access.toString();
    }

    /**
     * Builds the TypeScript prefix: "export " only for a non-internal top-level class, since
     * nested classes are written as static members of the outer class; abstract follows the same
     * rule as javaAccess.
     */
    public String jsAccess()
    {
        CharBuffer access = new CharBuffer();
        if (!isInternal() && getNestingLevel() == 0)
            access.append("export ");
        if ((isAbstract() && !isInterface()) || isStatic())
            access.append("abstract ");
        return access.toString();
    }

    /**
     * Builds the Swift prefix. A public class that may be subclassed (not final, enum, interface
     * or static) is "open", which in Swift allows subclassing outside the module; other public
     * classes are "public", internal ones "internal", and final adds "final ", so a public final
     * class gives "public final ".
     */
    public String swiftAccess()
    {
        CharBuffer access = new CharBuffer();
        if (!isInternal())
        {
            if (!isFinal() && !isEnum() && !isInterface() && !isStatic())
                access.append("open ");
            else
                access.append("public ");
        }
        else
            access.append("internal ");
        if (isFinal())
            access.append("final ");
        return access.toString();
    }

    public boolean ocFields(VerbatimCode code)
    {
        String text = code.getText();
        if (StringFunction.includes(text, "@public") || StringFunction.includes(text, "@private") || StringFunction.includes(text, "@protected"))
            return true;
        return false;
    }

    /**
     * Picks a target writer by priority: the first writer whose condition is true, else the third.
     * writeOC passes the private, internal and public writers in that order, so a member that is
     * both private and internal goes to the private writer.
     */
    public CodeWriter chooseOC(boolean cond1, CodeWriter code1, boolean cond2, CodeWriter code2, CodeWriter code3)
    {
        if (cond1)
            return code1;
        if (cond2)
            return code2;
        return code3;
    }

    /**
     * Finds the instance field that belongs to an optional-mutex group name and remembers the
     * result in the optionalMutex fields. A null name returns null without touching the remembered
     * state.
     */
    public String findOptionalMutex(String name)
    {
        if (name == null)
            return null;
        // When the remembered group name matches, the remembered field is returned without
        // scanning the fields again.
        if (NullableString.hasValue(optionalMutexName, name))
            return optionalMutexField;
        // The name is lowered once; each field name is lowered and stripped below, so "Color"
        // matches a field "_color_".
        String lowerName = StringFunction.toLowerCase(name);
        FieldList field_list = getInstanceFields(); final int field_count = field_list.length();
        for (int field_index = 0; field_index < field_count; ++field_index)
        {
        Field field = field_list.get(field_index);
            // compare case-insensitively, ignoring leading and trailing underscores of the field name
            String fieldStem = StringFunction.removeSuffix(StringFunction.removePrefix(StringFunction.toLowerCase(field.getName()), "_"), "_");
            if (StringOperator.equal(lowerName, fieldStem))
            {
                // The enable-flag name is the field name with the group name replaced by name +
                // "Enabled"; for name "color" and field "_color" it is "_colorEnabled". The
                // replacement is case-sensitive, so when the cases differ the field name is kept
                // as it is.
                optionalMutexEnabled = StringFunction.replaceFirst(field.getName(), name, CharBuffer.join2(name, "Enabled"));
                optionalMutexField = field.getName();
                optionalMutexName = name;
                return field.getName();
            }
        }
        // On no match the remembered field and name are cleared, while optionalMutexEnabled keeps
        // its last value.
        optionalMutexField = null;
        optionalMutexName = null;
        return null;
    }

    /**
     * Exact, case-sensitive search of the constant fields only; instance and static fields with
     * the same name do not count.
     */
    public boolean hasConstantField(String name)
    {
        FieldList field_list = getConstantFields(); final int field_count = field_list.length();
        for (int field_index = 0; field_index < field_count; ++field_index)
        {
        Field field = field_list.get(field_index);
            if (StringOperator.equal(field.getName(), name))
                return true;
        }
        return false;
    }

    /**
     * Dispatches on the writer's language code to the matching writer; a code without a case here
     * throws UndefinedException.
     */
    public void write()
    {
        switch (getLanguage())
        {
        case 2:
            writeCS();
            break;
        case 4:
            writeJava();
            break;
        case 5:
            writeJS();
            break;
        case 6:
            writeOC();
            break;
        case 1:
            writeCPP();
            break;
        case 7:
            writeSwift();
            break;
        default:
            throw new UndefinedException();
        }
    }

    public void writeCS()
    {
        // Nested classes are written first, each with the compiler's writing class switched to it
        // and back, so their finished text is ready when it is appended near the end of this body.
        Compiler compiler = getCompiler();
        if (compiler.getTargetNestedClasses())
            for (ClassWriter nested : getNestedClasses())
            {
                compiler.setWritingClass(nested);
                nested.writeCS();
                compiler.setWritingClass(this);
            }

        String classAccess = csAccess();
        // A dotted target name marks a class nested in another, which changes the indentation, the
        // namespace wrapper and the declared name below.
        String myTarget = targetClass(getName());
        boolean isEnum = isEnum();
        boolean openEnumeration = getOpenEnumeration();
        // A string-based enumeration cannot be a C# enum, so it is written as a class with one
        // shared instance for each member.
        boolean stringEnum = isEnum && getEnumBase() == Type.STRING;
        boolean isInterface = isInterface();
        String addExtends = "";
        String addImplements = "";
        String superName = getSuperName();
        ClassType superType = getClassType().getSuperType();
        // Base selection order: enumeration (string equality interface or numeric base type),
        // explicit super name, super class type, then System.Exception for an exception class;
        // later choices apply only when earlier ones do not.
        if (isEnum)
        {
            if (stringEnum)
                addExtends = CharBuffer.join3(" : System.IEquatable<", myTarget, ">");
            else
                addExtends = CharBuffer.join2(" : ", getEnumBase().csName());
        }
        else if (superName != null)
            addExtends = CharBuffer.join2(" : ", superName);
        else if (superType != null)
            addExtends = CharBuffer.join2(" : ", superType.csName());
        else if (isException())
            addExtends = " : System.Exception";
        // Interfaces follow the base after a comma, or start the base list with " : " when no base
        // was chosen.
        if (getInterfaces().length() != 0)
        {
            if (addExtends.length() == 0)
                addImplements = CharBuffer.join2(" : ", getInterfaces().join(", "));
            else
                addImplements = CharBuffer.join2(", ", getInterfaces().join(", "));
        }
        boolean isNested = StringFunction.includes(myTarget, ".");
        if (isNested)
        {
            // A nested class declares only its last name segment and is indented one level per
            // nesting step plus one for the namespace; for nesting level 1 that is 8 spaces.
            myTarget = StringFunction.afterLast(myTarget, ".");
            gap();
            setIndent(4 * (getNestingLevel() + 1));
        }
        else
        {
            if (compiler.getGenerateVersion())
            {
                writeln(CharBuffer.join4("//# ", Compiler.getProduct(), " ", Compiler.version));
                gap();
            }
            writeln("#nullable enable");
            writeln("#pragma warning disable CS8618"); // "Non-nullable field must contain a non-null value when exiting constructor"
            gap();
            writeln(CharBuffer.join2("namespace ", getTargetPackage()));
            begin();
        }
        // String enumerations become classes, so the enum keyword is kept only for numeric bases.
        String enumOrClass = isEnum && !stringEnum ? "enum" : isInterface ? "interface" : "class";
        CSDocGenerator.generateClassDoc(this);
        StringList annotation_list = getAnnotations(); final int annotation_count = annotation_list.length();
        for (int annotation_index = 0; annotation_index < annotation_count; ++annotation_index)
        {
        String annotation = annotation_list.get(annotation_index);
            writeln(annotation);
        }
        String declaration = getDeclaration();
        // A declaration given for the class replaces the generated line; its single quotes become
        // double quotes, so 'x' is written as "x".
        if (declaration != null)
            writeln(StringFunction.replaceAll(declaration, "'", "\""));
        else
            writeln(CharBuffer.join6(classAccess, enumOrClass, " ", myTarget, addExtends, addImplements));
        begin();
        // Placeholder just inside the class brace; at the end it is replaced by the fields that
        // were added while methods were written, or by nothing.
        append("\b<MORE>\b");
        if (isException())
        {
            // An exception class gets a protected constructor that passes message and cause to
            // System.Exception.
            writeln(CharBuffer.join3("protected ", myTarget, "(string? message, System.Exception? cause) : base(message, cause)"));
            begin();
            end();
        }
        VerbatimCodeList vc_list = getVerbatimCode(); final int vc_count = vc_list.length();
        for (int vc_index = 0; vc_index < vc_count; ++vc_index)
        {
        VerbatimCode vc = vc_list.get(vc_index);
            gap();
            vc.write(this);
        }
        if (isEnum)
        {
            if (stringEnum)
            {
                String enumBase = getEnumBase().csName();
                MemberDefList member_list = getMembers(); final int member_count = member_list.length();
                for (int member_index = 0; member_index < member_count; ++member_index)
                {
                MemberDef member = member_list.get(member_index);
                    String memberName = compiler.targetMember(member);
                    String memberValue = member.getValue().csCode();
                    // For each member a shared instance and a constant holding its raw value are
                    // written; a member Red of class Color yields Color.Red and Color._Red.
                    writeln(CharBuffer.join9("public static readonly ", myTarget, " ", memberName, " = new ", myTarget, "(", memberValue, ");"));
                    writeln(CharBuffer.join7("public const ", enumBase, " _", memberName, " = ", memberValue, ";"));
                }
                gap();
                // The private value field and private constructor mean instances come only from
                // the shared members or from the conversion operator below.
                writeln(CharBuffer.join3("private ", enumBase, " value;"));
                gap();
                writeln(CharBuffer.join5("private ", myTarget, "(", enumBase, " value)"));
                begin();
                writeln("this.value = value;");
                end();
                gap();
                writeln(CharBuffer.join4("public static explicit operator string(", myTarget, " ", " value)"));
                begin();
                writeln("return value.value;");
                end();
                gap();
                // Converting a raw value returns the matching shared member; an unknown value
                // gives a new instance for an open enumeration and otherwise an ArgumentException
                // whose message reads like Color.Of(value).
                writeln(CharBuffer.join5("public static explicit operator ", myTarget, "(", enumBase, " value)"));
                begin();
                writeln("switch (value)");
                writeln("{");
                MemberDefList case_member_list = getMembers(); final int case_member_count = case_member_list.length();
                for (int case_member_index = 0; case_member_index < case_member_count; ++case_member_index)
                {
                MemberDef case_member = case_member_list.get(case_member_index);
                    writeln(CharBuffer.join3("    case ", case_member.getValue().csCode(), ":"));
                    writeln(CharBuffer.join5("        return ", myTarget, ".", compiler.targetMember(case_member), ";"));
                }
                writeln("    default:");
                if (openEnumeration)
                    writeln(CharBuffer.join3("        return new ", myTarget, "(value);"));
                else
                    writeln(CharBuffer.join5("        throw new System.ArgumentException(", StringLiteral.csQuoteDouble(CharBuffer.join2(myTarget, ".Of(")), " + value + ", StringLiteral.csQuoteDouble(")"), ");"));
                writeln("}");
                end();
                gap();
                writeln("public override bool Equals(object? obj)");
                begin();
                writeln(CharBuffer.join3("return obj is ", myTarget, " other && Equals(other);"));
                end();
                gap();
                writeln(CharBuffer.join3("public bool Equals(", myTarget, "? other)"));
                begin();
                writeln("return this == other;");
                end();
                gap();
                writeln("public override int GetHashCode()");
                begin();
                writeln("return value.GetHashCode();");
                end();
                gap();
                writeln("public override string ToString()");
                begin();
                writeln("return value;");
                end();
            }
            else
            {
                // A numeric enumeration lists its members with commas, and the last one has none:
                // for three members i reaches n on the third, which gets no comma.
                final int n = getMembers().length();
                int i = 0;
                MemberDefList member_list = getMembers(); final int member_count = member_list.length();
                for (int member_index = 0; member_index < member_count; ++member_index)
                {
                MemberDef member = member_list.get(member_index);
                    ++i;
                    writeln(CharBuffer.join4(compiler.targetMember(member), " = ", member.getValue().csCode(), i == n ? "" : ","));
                }
            }
        }
        // Number of fields before any method is written; fields beyond this index were added
        // during method writing and are emitted in the placeholder block.
        final int countFields = getFields().length();
        // The compiler's extra-constant flag is on while fields and methods are written, switched
        // off just while the initializer of a field whose value is not a ConstantValue is
        // rendered.
        compiler.setExtraConstantFields(true);
        FieldList field_list = getFields(); final int field_count = field_list.length();
        for (int field_index = 0; field_index < field_count; ++field_index)
        {
        Field field = field_list.get(field_index);
            String atomicLock = field.getAtomicLock();
            // A field with an atomic lock gets a separate lock object, static when the field is
            // static, declared just before it.
            if (atomicLock != null)
            {
                gap();
                writeln(CharBuffer.join5("private ", field.isStatic() ? "static " : "", "object ", atomicLock, " = new object();"));
            }
            String csInit = "";
            Value value = field.getValue();
            if (value != null)
            {
                compiler.setExtraConstantFields(!(value instanceof ConstantValue));
                csInit = CharBuffer.join2(" = ", value.csCode());
                compiler.setExtraConstantFields(true);
            }
            String fieldAccess = field.csAccess();
            String csType = field.getType().csName();
            gap();
            CSDocGenerator.generateFieldDoc(this, field, field.getName());
            writeln(CharBuffer.join6(fieldAccess, csType, " ", field.getName(), csInit, ";"));
        }
        int startAt = 0;
        // The entry point is added before sorting, so it is ordered and written like any other
        // method.
        if (isMain())
            csMain();
        MethodWriterComparer.sort(getMethods());
        // Writing a method can append new methods; each round writes only the methods beyond the
        // previous count and stops when a round adds none.
        for ( ; ; )
        {
            final int oldCount = getMethods().length();
            for (int i = startAt; i < oldCount; ++i)
            {
                MethodWriter mw = getMethods().get(i);
                // Setter methods are skipped, and so are overriding methods of an interface.
                if (!mw.getSetterMethod() && (!mw.isOverride() || !isInterface))
                {
                    // Methods sit two levels deeper than the class line, one for the namespace and
                    // one for the class, so a top-level class's methods are indented 8 spaces.
                    mw.setIndent(4 * (getNestingLevel() + 2));
                    mw.write();
                    gap();
                    append(mw.getCode());
                }
            }
            final int newCount = getMethods().length();
            if (oldCount == newCount)
                break;
            startAt = oldCount;
        }
        // The late fields are written with the flag off.
        compiler.setExtraConstantFields(false);
        // The late-field writer is indented 8 spaces, the depth of members of a top-level class
        // inside its namespace.
        CodeWriter more = getChild().withIndent(8);
        FieldList moreFields = getFields().slice(countFields, getFields().length()); final int moreFieldCount = moreFields.length();
        for (int moreFieldIndex = 0; moreFieldIndex < moreFieldCount; ++moreFieldIndex)
        {
        Field moreField = moreFields.get(moreFieldIndex);
            // Late fields are written with their initializer; a late field is expected to have a
            // value.
            String moreCsInit = CharBuffer.join2(" = ", NullableObject.getValue(moreField.getValue()).csCode());
            String moreFieldAccess = moreField.csAccess();
            String moreCsType = moreField.getType().csName();
            more.writeln(CharBuffer.join6(moreFieldAccess, moreCsType, " ", moreField.getName(), moreCsInit, ";"));
        }
        // Nested class text, already finished in the first step, goes at the end of this class
        // body.
        if (compiler.getTargetNestedClasses())
            for (ClassWriter nestedClass : getNestedClasses())
            {
                String nestedCode = nestedClass.getCode();
                append(nestedCode);
            }
        end();
        // Only a top-level class opened the namespace block, so only it closes a second brace.
        if (!isNested)
            end();
        String moreText = more.getCode();
        // A non-empty late-field block gets a trailing newline to separate it from what follows
        // the placeholder.
        if (moreText.length() != 0)
            moreText = CharBuffer.join2(moreText, "\n");
        String text = StringFunction.replaceFirst(getCode(), "\b<MORE>\b", moreText);
        // A nested class keeps its final text in its buffer and writes no file; the outer class
        // appends that text.
        if (compiler.getTargetNestedClasses() && getNestingLevel() != 0)
        {
            getBuffer().clear();
            getBuffer().append(text);
            return;
        }
        // With public and internal output split, internal classes go below "/internal" and the
        // others below "/public".
        String piPath = "";
        if (compiler.getPublicAndInternal())
            piPath = isInternal() ? "/internal" : "/public";
        // The file path mirrors the qualified name; for output directory out, split output, an
        // internal class a.b.C gives out/internal/a/b/C.cs.
        String file = FileManager.resolveName(CharBuffer.join5(getCompiler().getOutputDir(), piPath, "/", StringFunction.replaceAll(getQualifiedName(), ".", "/"), ".cs"));
        if (compiler.VERBOSE())
            compiler.writing(file);
        createFile(file, text);
        if (isExample())
            compiler.getExampleFiles().add(file);
    }

    /**
     * Writes the class as TypeScript. Nested classes become static class expressions on the outer
     * class, enumerations become classes with shared instances and an of() lookup, and
     * non-constant static initializers are wrapped in lazy properties. The text replaces this
     * writer's buffer and goes to a file only with one file per class.
     */
    public void writeJS()
    {
        Compiler compiler = getCompiler();
        if (compiler.getTargetNestedClasses())
            for (ClassWriter nested : getNestedClasses())
            {
                compiler.setWritingClass(nested);
                nested.writeJS();
                compiler.setWritingClass(this);
            }

        // TypeScript has no namespace block, so the class is indented one level per nesting step
        // only.
        setIndent(4 * getNestingLevel());
        // In minified output optional spaces vanish and the extends/implements clauses stay on the
        // declaration line instead of starting an indented new line.
        final String optSpace = compiler.MINIFY_TS() ? "" : " ";
        String classAccess = jsAccess();
        boolean isEnum = isEnum();
        boolean openEnumeration = getOpenEnumeration();
        boolean isInterface = isInterface();
        String addExtends = "";
        String addImplements = "";
        String superName = getSuperName();
        ClassType superType = getClassType().getSuperType();
        final String newlineIndent = compiler.MINIFY_TS() ? " " : "\n    ";
        if (superName != null)
            addExtends = CharBuffer.join3(newlineIndent, "extends ", superName);
        else if (superType != null)
            addExtends = CharBuffer.join3(newlineIndent, "extends ", superType.jsName());
        else if (isExceptionBase())
            addExtends = CharBuffer.join2(newlineIndent, "extends Error");
        if (getInterfaces().length() != 0)
            addImplements = CharBuffer.join4(newlineIndent, isInterface ? "extends" : "implements", " ", getInterfaces().join(CharBuffer.join2(",", optSpace)));
        String staticInner = "";
        String myTarget = targetClass(getName());
        boolean isNested = StringFunction.includes(myTarget, ".");
        if (isNested)
            staticInner = "static ";
        gap();
        String enumOrClass = isInterface ? "interface" : "class";
        StringList annotation_list = getAnnotations(); final int annotation_count = annotation_list.length();
        for (int annotation_index = 0; annotation_index < annotation_count; ++annotation_index)
        {
        String annotation = annotation_list.get(annotation_index);
            writeln(annotation);
        }
        String declaration = getDeclaration();
        if (declaration != null)
            writeln(declaration);
        else if (isNested)
        {
            myTarget = StringFunction.afterLast(myTarget, ".");
            // A nested class is written as a static property holding a class expression, for
            // example static Inner = class extends Base.
            writeln(CharBuffer.join7(classAccess, "static ", myTarget, " = ", enumOrClass, addExtends, addImplements));
        }
        else
            writeln(CharBuffer.join7(classAccess, staticInner, enumOrClass, " ", myTarget, addExtends, addImplements));
        begin();
        append("\b<MORE>\b");
        if (!isException() && isExceptionBase())
        {
            // exception base classes extend Error; nothing more is emitted for them here
        }
        // Every enumeration, open or closed, becomes a class: one static readonly shared instance
        // per member, a private raw value, a value getter and a static of() lookup.
        if (isEnum)
        {
            String enumBase = getEnumBase().jsName();
            MemberDefList member_list = getMembers(); final int member_count = member_list.length();
            for (int member_index = 0; member_index < member_count; ++member_index)
            {
            MemberDef member = member_list.get(member_index);
                String memberName = compiler.targetMember(member);
                String memberValue = member.getValue().jsCode();
                writeln(CharBuffer.join2(CharBuffer.join5("static readonly ", memberName, ":", optSpace, myTarget), CharBuffer.join5(" = new ", myTarget, "(", memberValue, ");")));
            }
            gap();
            writeln(CharBuffer.join3("private _value: ", enumBase, ";"));
            gap();
            writeln(CharBuffer.join3("private constructor(value: ", enumBase, ")"));
            begin();
            writeln("this._value = value;");
            end();
            gap();
            writeln(CharBuffer.join2("get value(): ", enumBase));
            begin();
            writeln("return this._value;");
            end();
            gap();
            writeln(CharBuffer.join4("static of(value: ", enumBase, "): ", myTarget));
            begin();
            // Long-based enumerations are matched with an if/else chain calling equalTo on the
            // value; other bases use a switch on the raw value.
            if (getEnumBase() != Type.LONG)
            {
                writeln("switch (value)");
                writeln("{");
                MemberDefList case_member_list = getMembers(); final int case_member_count = case_member_list.length();
                for (int case_member_index = 0; case_member_index < case_member_count; ++case_member_index)
                {
                MemberDef case_member = case_member_list.get(case_member_index);
                    writeln(CharBuffer.join3("  case ", case_member.getValue().jsCode(), ":"));
                    writeln(CharBuffer.join5("    return ", myTarget, ".", compiler.targetMember(case_member), ";"));
                }
                writeln("  default:");
                // An unknown raw value gives a new instance for an open enumeration and otherwise
                // throws an Error whose message reads like Color.of(value).
                if (openEnumeration)
                    writeln(CharBuffer.join3("    return new ", myTarget, "(value);"));
                else
                    writeln(CharBuffer.join5("    throw new Error(", StringLiteral.jsQuoteDouble(CharBuffer.join2(myTarget, ".of(")), " + value + ", StringLiteral.jsQuoteDouble(")"), ");"));
                writeln("}");
            }
            else
            {
                boolean first = true;
                MemberDefList if_member_list = getMembers(); final int if_member_count = if_member_list.length();
                for (int if_member_index = 0; if_member_index < if_member_count; ++if_member_index)
                {
                MemberDef if_member = if_member_list.get(if_member_index);
                    writeln(CharBuffer.join4(first ? "" : "else ", "if (value.equalTo(", if_member.getValue().jsCode(), "))"));
                    begin();
                    writeln(CharBuffer.join5("return ", myTarget, ".", compiler.targetMember(if_member), ";"));
                    end();
                    first = false;
                }
                writeln("else");
                begin();
                if (openEnumeration)
                    writeln(CharBuffer.join3("return new ", myTarget, "(value);"));
                else
                    writeln(CharBuffer.join5("throw new Error(", StringLiteral.jsQuoteDouble(CharBuffer.join2(myTarget, ".of(")), " + value + ", StringLiteral.jsQuoteDouble(")"), ");"));
                end();
            }
            end();
        }
        VerbatimCodeList vc_list = getVerbatimCode(); final int vc_count = vc_list.length();
        for (int vc_index = 0; vc_index < vc_count; ++vc_index)
        {
        VerbatimCode vc = vc_list.get(vc_index);
            gap();
            vc.write(this);
        }
        final int countFields = getFields().length();
        compiler.setExtraConstantFields(true);
        FieldList field_list = getFields(); final int field_count = field_list.length();
        for (int field_index = 0; field_index < field_count; ++field_index)
        {
        Field field = field_list.get(field_index);
            String jsInit = "";
            final Value value = field.getValue();
            final String jsType = field.getType().jsName();
            final String fieldAccess = field.jsAccess();
            boolean skipType = false;
            if (value != null)
            {
                compiler.setExtraConstantFields(!(value instanceof ConstantValue));
                String valueCode = value.jsCode();
                compiler.setExtraConstantFields(true);
                // A static field whose value is neither a ConstantValue nor null is not
                // initialized at load time: a private LazyProperty holds a function computing the
                // value, and a getter and setter in the field's name read and write it through
                // that property. The continue skips the plain field declaration.
                if (field.isStatic() && !(value instanceof ConstantValue) && !(value instanceof NullValue))
                {
                    final String lazyPropertyClassName = CharBuffer.join2(Type.XSCRIPT_TS_MODULE_PREFIX, "LazyProperty");
                    valueCode = CharBuffer.join7("new ", lazyPropertyClassName, "<", jsType, ">(() => ", valueCode, ")");
                    gap();
                    writeln(CharBuffer.join2(CharBuffer.join6("private static lazy_", field.getName(), ":", optSpace, lazyPropertyClassName, "<"), CharBuffer.join7(jsType, ">", optSpace, "=", optSpace, valueCode, ";")));
                    gap();
                    JavaDocGenerator.generateFieldDoc(this, field, field.getName());
                    writeln(CharBuffer.join2(CharBuffer.join5(fieldAccess, "get ", field.getName(), "():", optSpace), CharBuffer.join6(jsType, " { return ", myTarget, ".lazy_", field.getName(), ".getValue(); }")));
                    gap();
                    writeln(CharBuffer.join2(CharBuffer.join6(fieldAccess, "set ", field.getName(), "(newValue:", optSpace, jsType), CharBuffer.join6(")", " { ", myTarget, ".lazy_", field.getName(), ".setValue(newValue); }")));
                    continue;
                }
                jsInit = CharBuffer.join4(optSpace, "=", optSpace, valueCode);
                // In minified output the type annotation is dropped when the value's type equals
                // the field type and neither is null or nullable, since TypeScript then infers it.
                if (compiler.MINIFY_TS() && value.getType() == field.getType() && !value.isNull() && !value.getType().isNullable())
                    skipType = true;
            }
            // A field with no initializer gets null when its type is nullable and otherwise
            // undefined cast to its type, which satisfies TypeScript's check that fields are
            // assigned.
            if (jsInit.length() == 0)
            {
                if (field.getType().isNullable())
                    jsInit = CharBuffer.join4(optSpace, "=", optSpace, "null");
                else
                    jsInit = CharBuffer.join5(optSpace, "=", optSpace, "undefined as unknown as ", jsType);
            }
            gap();
            JavaDocGenerator.generateFieldDoc(this, field, field.getName());
            writeln(CharBuffer.join5(fieldAccess, field.getName(), skipType ? "" : CharBuffer.join3(":", optSpace, jsType), jsInit, ";"));
        }
        if (isMain())
            jsMain();
        // Methods are grouped as accessors first, then constructors, then the rest, each group
        // sorted on its own, so accessors always come first whatever the sort order of other
        // methods.
        MethodWriterList methods1 = new MethodWriterList();
        MethodWriterList methods2 = new MethodWriterList();
        MethodWriterList methods3 = new MethodWriterList();
        MethodWriterList mw_list = getMethods(); final int mw_count = mw_list.length();
        for (int mw_index = 0; mw_index < mw_count; ++mw_index)
        {
        MethodWriter mw = mw_list.get(mw_index);
            if (mw.getGetterMethod() || mw.getSetterMethod())
                methods1.add(mw);
            else if (mw.isConstructor())
                methods2.add(mw);
            else
                methods3.add(mw);
        }
        MethodWriterComparer.sort(methods1);
        MethodWriterComparer.sort(methods2);
        MethodWriterComparer.sort(methods3);
        MethodWriterList methods = new MethodWriterList();
        methods.addAll(methods1);
        methods.addAll(methods2);
        methods.addAll(methods3);
        // Before each round the class gets a fresh empty method list, so methods added while a
        // round is written collect there and become the next round; the loop ends when a round
        // adds none, leaving the method list empty.
        while (methods.length() != 0)
        {
            setMethods(new MethodWriterList());
            final int methodCount = methods.length();
            for (int methodIndex = 0; methodIndex < methodCount; ++methodIndex)
            {
                MethodWriter method = methods.get(methodIndex);
                // Methods are one level deeper than the class line.
                method.setIndent(4 * (getNestingLevel() + 1));
                method.write();
                gap();
                append(method.getCode());
            }
            methods = getMethods();
        }
        compiler.setExtraConstantFields(false);
        CodeWriter more = getChild().withIndent(4);
        FieldList moreFields = getFields().slice(countFields, getFields().length()); final int moreFieldCount = moreFields.length();
        for (int moreFieldIndex = 0; moreFieldIndex < moreFieldCount; ++moreFieldIndex)
        {
        Field moreField = moreFields.get(moreFieldIndex);
            String moreJsInit = CharBuffer.join2(" = ", NullableObject.getValue(moreField.getValue()).jsCode());
            String moreFieldAccess = moreField.jsAccess();
            String moreJsType = moreField.getType().jsName();
            JavaDocGenerator.generateFieldDoc(this, moreField, moreField.getName());
            writeln(CharBuffer.join7(moreFieldAccess, moreField.getName(), ":", optSpace, moreJsType, moreJsInit, ";"));
        }
        if (compiler.getTargetNestedClasses())
            for (ClassWriter nestedClass : getNestedClasses())
            {
                String nestedCode = nestedClass.getCode();
                append(nestedCode);
            }
        end();
        String moreText = more.getCode();
        if (moreText.length() != 0)
            moreText = CharBuffer.join2(moreText, "\n");
        // The buffer is replaced by the text with the placeholder filled, so getCode() returns the
        // finished class to the outer class or to whatever reads this writer later.
        String jsCode = StringFunction.replaceFirst(getCode(), "\b<MORE>\b", moreText);
        getBuffer().clear();
        getBuffer().append(jsCode);
        if (compiler.getTargetNestedClasses() && getNestingLevel() != 0)
            return;
        String piPath = "";
        if (compiler.getPublicAndInternal())
            piPath = isInternal() ? "/internal" : "/public";
        // Without one file per class nothing is written here and the class text stays in the
        // buffer.
        if (compiler.getFilePerClass())
        {
            // For out and qualified name a.b.C the file is out/a/b/C.ts, with /public or /internal
            // inserted when output is split.
            String tsFile = FileManager.resolveName(CharBuffer.join5(getCompiler().getOutputDir(), piPath, "/", StringFunction.replaceAll(getQualifiedName(), ".", "/"), ".ts"));
            if (compiler.VERBOSE())
                compiler.writing(tsFile);
            createFile(tsFile, jsCode);
            if (isExample())
                compiler.getExampleFiles().add(tsFile);
        }
    }

    /**
     * Writes the class as Java source: nested classes as static member classes, closed
     * enumerations as Java enums, open ones as classes with shared instances, then fields, the
     * optional entry point and the methods. A top-level class becomes a .java file that is passed
     * through Sonar.transform and, for examples or android, through OneTrueBraceStyle.
     */
    public void writeJava()
    {
        Compiler compiler = getCompiler();
        if (compiler.getTargetNestedClasses())
            for (ClassWriter nested : getNestedClasses())
            {
                compiler.setWritingClass(nested);
                nested.writeJava();
                compiler.setWritingClass(this);
            }

        // Java has no namespace block, so the class is indented one level per nesting step and its
        // methods one more.
        setIndent(4 * getNestingLevel());
        String classAccess = javaAccess();
        boolean isEnum = isEnum();
        boolean openEnumeration = getOpenEnumeration();
        boolean isInterface = isInterface();
        String addExtends = "";
        String addImplements = "";
        String superName = getSuperName();
        ClassType superType = getClassType().getSuperType();
        // Base selection order: explicit super name, super class type, then RuntimeException for
        // an exception base class.
        if (superName != null)
            addExtends = CharBuffer.join2("\n    extends ", superName);
        else if (superType != null)
            addExtends = CharBuffer.join2("\n    extends ", superType.javaName());
        else if (isExceptionBase())
            addExtends = "\n    extends java.lang.RuntimeException";
        if (getInterfaces().length() != 0)
            addImplements = CharBuffer.join4("\n    ", isInterface ? "extends" : "implements", " ", getInterfaces().join(", "));
        String staticInner = "";
        String myTarget = targetClass(getName());
        boolean isNested = StringFunction.includes(myTarget, ".");
        if (isNested)
        {
            // A nested class declares its last name segment and is static, so it needs no outer
            // instance.
            myTarget = StringFunction.afterLast(myTarget, ".");
            staticInner = "static ";
            gap();
        }
        else
        {
            if (compiler.getGenerateVersion())
            {
                writeln(CharBuffer.join4("//# ", Compiler.getProduct(), " ", Compiler.version));
                gap();
            }
            writeln(CharBuffer.join3("package ", getTargetPackage(), ";"));
            gap();
            // When examples are generated and import packages were gathered, each package other
            // than this class's own is imported with a wildcard in sorted order, followed by a
            // blank line only if one was written.
            if (compiler.getGenerateExamples() && compiler.getJavaExampleImports().size() != 0)
            {
                boolean someImported = false;
                StringList importedPackages = compiler.getJavaExampleImports().values();
                importedPackages.sort();
                final int packageCount = importedPackages.length();
                for (int packageIndex = 0; packageIndex < packageCount; ++packageIndex)
                {
                    String packageName = importedPackages.get(packageIndex);
                    if (StringOperator.notEqual(packageName, getTargetPackage()))
                    {
                        writeln(CharBuffer.join3("import ", packageName, ".*;"));
                        someImported = true;
                    }
                }
                if (someImported)
                    gap();
            }
        }       
        // A closed enumeration is a Java enum; an open one must accept values outside its members,
        // so it is a class.
        String enumOrClass = isEnum && !openEnumeration ? "enum" : isInterface ? "interface" : "class";
        StringList annotation_list = getAnnotations(); final int annotation_count = annotation_list.length();
        for (int annotation_index = 0; annotation_index < annotation_count; ++annotation_index)
        {
        String annotation = annotation_list.get(annotation_index);
            writeln(annotation);
        }
        JavaDocGenerator.generateClassDoc(this);
        String declaration = getDeclaration();
        if (declaration != null)
            writeln(declaration);
        else
            writeln(CharBuffer.join7(classAccess, staticInner, enumOrClass, " ", myTarget, addExtends, addImplements));
        begin();
        append("\b<MORE>\b");
        // Exception classes and exception bases get a protected constructor passing message and
        // cause to the superclass.
        if (isException() || isExceptionBase())
        {
            writeln(CharBuffer.join3("protected ", myTarget, "(/*@Nullable*/ java.lang.String message, /*@Nullable*/ java.lang.Throwable cause)"));
            begin();
            writeln("super(message, cause);");
            end();
        }
        if (isEnum)
        {
            String enumBase = getEnumBase().javaName();
            final int n = getMembers().length();
            int i = 0;
            MemberDefList member_list = getMembers(); final int member_count = member_list.length();
            for (int member_index = 0; member_index < member_count; ++member_index)
            {
            MemberDef member = member_list.get(member_index);
                ++i;
                String memberName = compiler.targetMember(member);
                String memberValue = member.getValue().javaCode();
                // An open enumeration writes a shared instance and a raw-value constant for each
                // member; a closed one writes enum constants such as RED("red"), ending the list
                // with a semicolon after the last.
                if (openEnumeration)
                {
                    writeln(CharBuffer.join9("public static final ", myTarget, " ", memberName, " = new ", myTarget, "(", memberValue, ");"));
                    writeln(CharBuffer.join7("public static final ", enumBase, " _", memberName, " = ", memberValue, ";"));
                }
                else
                    writeln(CharBuffer.join5(memberName, "(", memberValue, ")", i == n ? ";" : ","));
            }
            // The not-null annotation on the raw value is written only for string-based
            // enumerations, the only base here that is a reference type.
            String notNullArg = getEnumBase() == Type.STRING ? "/*@NotNull*/ " : "";
            gap();
            writeln(CharBuffer.join3("private ", enumBase, " value;"));
            gap();
            writeln(CharBuffer.join6("private ", myTarget, "(", notNullArg, enumBase, " value)"));
            begin();
            writeln("this.value = value;");
            end();
            gap();
            writeln(CharBuffer.join3("public ", enumBase, " value()"));
            begin();
            writeln("return this.value;");
            end();
            gap();
            writeln(CharBuffer.join6("public static /*@NotNull*/ ", myTarget, " of(", notNullArg, enumBase, " value)"));
            begin();
            // Java's switch does not accept long values, so long-based enumerations use an if/else
            // chain with ==.
            if (getEnumBase() != Type.LONG)
            {
                writeln("switch (value)");
                writeln("{");
                MemberDefList case_member_list = getMembers(); final int case_member_count = case_member_list.length();
                for (int case_member_index = 0; case_member_index < case_member_count; ++case_member_index)
                {
                MemberDef case_member = case_member_list.get(case_member_index);
                    writeln(CharBuffer.join3("    case ", case_member.getValue().javaCode(), ":"));
                    writeln(CharBuffer.join5("        return ", myTarget, ".", compiler.targetMember(case_member), ";"));
                }
                writeln("    default:");
                if (openEnumeration)
                    writeln(CharBuffer.join3("        return new ", myTarget, "(value);"));
                else
                    writeln(CharBuffer.join5("        throw new java.lang.IllegalArgumentException(", StringLiteral.javaQuoteDouble(CharBuffer.join2(myTarget, ".of(")), " + value + ", StringLiteral.javaQuoteDouble(")"), ");"));
                writeln("}");
            }
            else
            {
                boolean first = true;
                MemberDefList if_member_list = getMembers(); final int if_member_count = if_member_list.length();
                for (int if_member_index = 0; if_member_index < if_member_count; ++if_member_index)
                {
                MemberDef if_member = if_member_list.get(if_member_index);
                    writeln(CharBuffer.join4(first ? "" : "else ", "if (value == ", if_member.getValue().javaCode(), ")"));
                    begin();
                    writeln(CharBuffer.join5("return ", myTarget, ".", compiler.targetMember(if_member), ";"));
                    end();
                    first = false;
                }
                writeln("else");
                begin();
                if (openEnumeration)
                    writeln(CharBuffer.join3("return new ", myTarget, "(value);"));
                else
                    writeln(CharBuffer.join5("throw new java.lang.IllegalArgumentException(", StringLiteral.javaQuoteDouble(CharBuffer.join2(myTarget, ".of(")), " + value + ", StringLiteral.javaQuoteDouble(")"), ");"));
                end();
            }
            end();
        }
        VerbatimCodeList vc_list = getVerbatimCode(); final int vc_count = vc_list.length();
        for (int vc_index = 0; vc_index < vc_count; ++vc_index)
        {
        VerbatimCode vc = vc_list.get(vc_index);
            gap();
            vc.write(this);
        }
        final int countFields = getFields().length();
        compiler.setExtraConstantFields(true);
        FieldList field_list = getFields(); final int field_count = field_list.length();
        for (int field_index = 0; field_index < field_count; ++field_index)
        {
        Field field = field_list.get(field_index);
            String javaInit = "";
            Value value = field.getValue();
            if (value != null)
            {
                compiler.setExtraConstantFields(!(value instanceof ConstantValue));
                javaInit = CharBuffer.join2(" = ", value.javaCode());
                compiler.setExtraConstantFields(true);
            }
            String fieldAccess = field.javaAccess();
            // Field types carry the nullability annotations, unlike the simple javaName used for
            // enumeration bases.
            String javaType = field.getType().javaNameWithNullabilityAnnotations();
            gap();
            JavaDocGenerator.generateFieldDoc(this, field, field.getName());
            writeln(CharBuffer.join6(fieldAccess, javaType, " ", field.getName(), javaInit, ";"));
        }
        int startAt = 0;
        if (isMain())
        {
            javaMain();
            // The qualified name of the main class is handed to the compiler after its entry point
            // is added.
            compiler.setJavaMainClass(getQualifiedName());
        }
        MethodWriterComparer.sort(getMethods());
        for ( ; ; )
        {
            final int oldCount = getMethods().length();
            for (int i = startAt; i < oldCount; ++i)
            {
                MethodWriter mw = getMethods().get(i);
                mw.setIndent(4 * (getNestingLevel() + 1));
                mw.write();
                gap();
                append(mw.getCode());
            }
            final int newCount = getMethods().length();
            if (oldCount == newCount)
                break;
            startAt = oldCount;
        }
        compiler.setExtraConstantFields(false);
        // Late fields are indented 4 spaces, one level inside a top-level class.
        CodeWriter more = getChild().withIndent(4);
        FieldList moreFields = getFields().slice(countFields, getFields().length()); final int moreFieldCount = moreFields.length();
        for (int moreFieldIndex = 0; moreFieldIndex < moreFieldCount; ++moreFieldIndex)
        {
        Field moreField = moreFields.get(moreFieldIndex);
            String moreJavaInit = CharBuffer.join2(" = ", NullableObject.getValue(moreField.getValue()).javaCode());
            String moreFieldAccess = moreField.javaAccess();
            String moreJavaType = moreField.getType().javaNameWithNullabilityAnnotations();
            JavaDocGenerator.generateFieldDoc(this, moreField, moreField.getName());
            more.writeln(CharBuffer.join6(moreFieldAccess, moreJavaType, " ", moreField.getName(), moreJavaInit, ";"));
        }
        if (compiler.getTargetNestedClasses())
            for (ClassWriter nestedClass : getNestedClasses())
            {
                String nestedCode = nestedClass.getCode();
                append(nestedCode);
            }
        end();
        String moreText = more.getCode();
        if (moreText.length() != 0)
            moreText = CharBuffer.join2(moreText, "\n");
        String text = StringFunction.replaceFirst(getCode(), "\b<MORE>\b", moreText);
        // A nested class keeps its finished text in its buffer and writes no file; the outer class
        // appends it.
        if (compiler.getTargetNestedClasses() && getNestingLevel() != 0)
        {
            getBuffer().clear();
            getBuffer().append(text);
            return;
        }
        String piPath = "";
        if (compiler.getPublicAndInternal())
            piPath = isInternal() ? "/internal" : "/public";
        String file = FileManager.resolveName(CharBuffer.join5(getCompiler().getOutputDir(), piPath, "/", StringFunction.replaceAll(getQualifiedName(), ".", "/"), ".java"));
        if (compiler.VERBOSE())
            compiler.writing(file);
        // The text goes through Sonar.transform first; the brace-style transform is added only
        // when examples are generated or the android option is set.
        text = Sonar.transform(text);
        if (!compiler.getGenerateExamples() && !compiler.getCompileOptions().has("android"))
            createFile(file, text);
        else
            createFile(file, OneTrueBraceStyle.transform(text));
        if (isExample())
            compiler.getExampleFiles().add(file);
    }

    /**
     * Writes the class declaration, in the package namespace, to the package writer's header, as
     * writeOC does, and the static field and method definitions to <class>.cpp, which the package
     * writer takes into the package's .cpp. A class without a superclass derives from xs_object, as
     * the C++ type names xs_object_ptr and <class>_ptr call for. A nested class is declared inside
     * its outer class, as writeJava does, and its definitions are named Outer::Inner::name.
     */
    public void writeCPP()
    {
        Compiler compiler = getCompiler();
        if (compiler.getTargetNestedClasses())
            for (ClassWriter nested : getNestedClasses())
            {
                compiler.setWritingClass(nested);
                nested.writeCPP();
                compiler.setWritingClass(this);
            }

        // A class counts as nested here only when nested classes are written inside their outer
        // class.
        boolean isNested = compiler.getTargetNestedClasses() && getNestingLevel() != 0;
        int indent = 4 * (getNestingLevel() + 1);
        // Separate writers collect the header, its field and method declarations, and the
        // implementation's fields and methods, so each part can be assembled in a fixed order at
        // the end whatever order the members are met in.
        CodeWriter hpp = getChild().withIndent(isNested ? indent : 0);
        CodeWriter hpp_fields = getChild().withIndent(indent + 4);
        CodeWriter hpp_methods = getChild().withIndent(indent + 4);
        CodeWriter cpp = getChild();
        CodeWriter cpp_fields = getChild().withIndent(4);
        CodeWriter cpp_methods = getChild();
        boolean isInterface = isInterface();
        // An enum on a number base is a scoped C++ enum on that base, as C# writes an enum.
        boolean isEnum = isEnum() && getEnumBase() != Type.STRING;
        String cppClass = StringFunction.replaceAll(targetClass(getName()), ".", "::");
        String myTarget = StringFunction.afterLast(cppClass, "::");
        String namespace = StringFunction.replaceAll(getTargetPackage(), ".", "::");
        // Interfaces get no default base; other classes derive from xs_object unless a super name,
        // super type or exception base applies below.
        String addExtends = isInterface ? "" : " : public xs_object";
        String superName = getSuperName();
        ClassType superType = getClassType().getSuperType();
        if (superName != null)
            addExtends = CharBuffer.join2(" : public ", superName);
        else if (superType != null)
            addExtends = CharBuffer.join2(" : public ", superType.cppNameNoPtr());
        else if (isExceptionBase())
            addExtends = " : public xs_exception";
        String addImplements = "";
        if (getInterfaces().length() != 0)
            addImplements = CharBuffer.join2(addExtends.length() == 0 ? " : public " : ", public ", getInterfaces().join(", public "));
        // Verbatim "hpp" code goes into the header before the class, "cpp" code into the
        // implementation before the definitions.
        VerbatimCodeList vc_list = getVerbatimCode(); final int vc_count = vc_list.length();
        for (int vc_index = 0; vc_index < vc_count; ++vc_index)
        {
        VerbatimCode vc = vc_list.get(vc_index);
            vc.writeIf("hpp", hpp);
            vc.writeIf("cpp", cpp);
        }
        // A nested class is a public member of its outer class.
        String nestedAccess = isNested ? "public: " : "";
        if (isNested)
        {
            // The nested class is forward-declared together with its pointer typedef, so the rest
            // of the outer class can use the _ptr name.
            hpp.writeln(CharBuffer.join4(nestedAccess, "class ", myTarget, ";"));
            hpp.writeln(CharBuffer.join6(nestedAccess, "typedef ", myTarget, "* ", myTarget, "_ptr;"));
        }
        else
        {
            hpp.gap();
            hpp.writeln(CharBuffer.join2("namespace ", namespace));
            hpp.begin();
        }
        StringList annotation_list = getAnnotations(); final int annotation_count = annotation_list.length();
        for (int annotation_index = 0; annotation_index < annotation_count; ++annotation_index)
        {
        String annotation = annotation_list.get(annotation_index);
            hpp.writeln(annotation);
        }
        String declaration = getDeclaration();
        if (declaration != null)
            hpp.writeln(declaration);
        else if (isEnum)
            hpp.writeln(CharBuffer.join5(nestedAccess, "enum class ", myTarget, " : ", getEnumBase().cppName()));
        else
            hpp.writeln(CharBuffer.join5(nestedAccess, "class ", myTarget, addExtends, addImplements));
        hpp.begin();
        // The headers of nested classes, left in their buffers by their own writeCPP, go inside
        // this class body.
        if (compiler.getTargetNestedClasses())
            for (ClassWriter nestedClass : getNestedClasses())
            {
                hpp.append(nestedClass.getCode());
                hpp.gap();
            }
        if (isEnum)
        {
            // Enum members are separated by commas, and the last one has none.
            MemberDefList member_list = getMembers(); final int member_count = member_list.length();
            for (int member_index = 0; member_index < member_count; ++member_index)
            {
            MemberDef member = member_list.get(member_index);
                hpp.writeln(CharBuffer.join4(compiler.targetMember(member), " = ", member.getValue().cppCode(), member_index + 1 == member_count ? "" : ","));
            }
        }
        cpp.gap();
        cpp.writeln(CharBuffer.join2("namespace ", namespace));
        cpp.begin();
        // The local isEnum is false for a string-based enumeration, so such an enumeration is
        // declared as a class and gets its members from writeStringEnumCPP.
        if (isEnum() && !isEnum)
            writeStringEnumCPP(cppClass, hpp, cpp);
        // Fields added while the methods are written are declared after the others, with the
        // extra-constant flag off, as writeJava does.
        final int countFields = getFields().length();
        // The extra-constant flag follows the same rule as in the other writers: off while a
        // non-constant initializer is rendered, on otherwise.
        compiler.setExtraConstantFields(true);
        FieldList field_list = getFields(); final int field_count = field_list.length();
        for (int field_index = 0; field_index < field_count; ++field_index)
        {
        Field field = field_list.get(field_index);
            Value value = field.getValue();
            if (value != null)
                compiler.setExtraConstantFields(!(value instanceof ConstantValue));
            writeFieldCPP(field, cppClass, hpp_fields, cpp_fields);
            compiler.setExtraConstantFields(true);
        }
        int startAt = 0;
        if (isMain())
            cppMain();
        MethodWriterComparer.sort(getMethods());
        for ( ; ; )
        {
            final int oldCount = getMethods().length();
            for (int i = startAt; i < oldCount; ++i)
            {
                MethodWriter mw = getMethods().get(i);
                // Method definitions are written outside the class in the .cpp, so they get a
                // fixed indent of 4 spaces.
                mw.setIndent(4);
                mw.write();
                // Every method gets a declaration in the header, but only a method with a body
                // gets a definition in the implementation.
                hpp_methods.writeln(mw.cppDeclaration());
                if (!mw.isEmpty())
                {
                    if (!cpp_methods.isEmpty())
                        cpp_methods.gap();
                    cpp_methods.append(mw.getCode());
                }
            }
            final int newCount = getMethods().length();
            if (oldCount == newCount)
                break;
            startAt = oldCount;
        }
        compiler.setExtraConstantFields(false);
        FieldList moreFields = getFields().slice(countFields, getFields().length()); final int moreFieldCount = moreFields.length();
        for (int moreFieldIndex = 0; moreFieldIndex < moreFieldCount; ++moreFieldIndex)
        {
        Field moreField = moreFields.get(moreFieldIndex);
            writeFieldCPP(moreField, cppClass, hpp_fields, cpp_fields);
        }
        // The header lists method declarations before fields, with a blank line between them when
        // both exist.
        hpp.append(hpp_methods.getCode());
        if (!hpp_fields.isEmpty() && !hpp_methods.isEmpty())
            hpp.gap();
        hpp.append(hpp_fields.getCode());
        hpp.ends();
        if (!isNested)
            hpp.end();
        cpp.append(cpp_fields.getCode());
        if (!cpp_fields.isEmpty() && !cpp_methods.isEmpty())
            cpp.gap();
        cpp.append(cpp_methods.getCode());
        // This closes the namespace opened in the implementation.
        cpp.end();
        // The program's entry point calls the main class's static main().
        if (isMain())
        {
            // The main class's .cpp also gets the free int main() that calls the class's static
            // main() and returns 0.
            cpp.gap();
            cpp.writeln("int main()");
            cpp.begin();
            cpp.writeln(CharBuffer.join2(getClassType().cppNameNoPtr(), "::main();"));
            cpp.writeln("return 0;");
            cpp.end();
        }
        // The .cpp name is the qualified name with any :: turned into dots, placed directly in the
        // output directory.
        String cppFile = FileManager.resolveName(CharBuffer.join4(getCompiler().getOutputDir(), "/", StringFunction.replaceAll(getQualifiedName(), "::", "."), ".cpp"));
        // The header text is handed to the package writer, or kept for the outer class of a
        // nested class. Only the .cpp implementation is written as its own file.
        if (isNested)
            append(hpp.getCode());
        else
            getParent().append(hpp.getCode());
        if (compiler.VERBOSE())
            compiler.writing(cppFile);
        // Every class, nested ones included, writes its own .cpp file.
        createFile(cppFile, cpp.getCode());
        if (isExample())
            compiler.getExampleFiles().add(cppFile);
    }

    /**
     * A string enum is a class with one shared instance for each member, as C# writes it: value()
     * gives a member's string, of() the member that has a string (a new instance for an open
     * enumeration).
     */
    public void writeStringEnumCPP(String cppClass, CodeWriter hpp, CodeWriter cpp)
    {
        Compiler compiler = getCompiler();
        // The class's own short name serves as the constructor's name; the pointer type and
        // raw-value type come from the class type and enumeration base.
        String myTarget = StringFunction.afterLast(cppClass, "::");
        String ptr = getClassType().cppName();
        String base = getEnumBase().cppName();
        // The StringOperator and UndefinedException core classes are named in C++ scope form, used
        // for the equality test and the error in of().
        String equal = StringFunction.replaceAll(compiler.coreClass("StringOperator", Compiler.INTERNAL_LOCATION).qualifiedTarget(), ".", "::");
        String undefined = StringFunction.replaceAll(compiler.coreClass("UndefinedException", Compiler.INTERNAL_LOCATION).qualifiedTarget(), ".", "::");
        // The of() definition is collected in its own writer while the member loop writes
        // declarations and definitions, then appended after the constructor.
        CodeWriter of = getChild().withIndent(4);
        of.writeln(CharBuffer.join5(ptr, " ", cppClass, "::of(const ", CharBuffer.join2(base, "& value)")));
        of.begin();
        for (MemberDef member : getMembers())
        {
            String memberName = compiler.targetMember(member);
            String memberValue = member.getValue().cppCode();
            // For member RED of class a::C the header gets a shared constant, the implementation
            // defines a::C::RED = new a::C(value), and of() gets one test returning it.
            hpp.writeln(CharBuffer.join5("public: static const ", ptr, " ", memberName, ";"));
            cpp.writeln(CharBuffer.join9("const ", ptr, " ", cppClass, "::", memberName, " = new ", cppClass, CharBuffer.join3("(", memberValue, ");")));
            of.writeln(CharBuffer.join5("if (", equal, "::equal(value, ", memberValue, "))"));
            of.writeln(CharBuffer.join5("    return ", cppClass, "::", memberName, ";"));
        }
        if (getOpenEnumeration())
            of.writeln(CharBuffer.join3("return new ", cppClass, "(value);"));
        else
            of.writeln(CharBuffer.join3("throw new ", undefined, "();"));
        of.end();
        hpp.writeln(CharBuffer.join3("private: ", base, " _value;"));
        hpp.writeln(CharBuffer.join5("private: ", myTarget, "(const ", base, "& value);"));
        hpp.writeln(CharBuffer.join5("public: static ", ptr, " of(const ", base, "& value);"));
        hpp.writeln(CharBuffer.join3("public: virtual ", base, " value();"));
        cpp.gap();
        // The constructor only stores the raw value in _value through its initializer list; its
        // body is empty.
        cpp.writeln(CharBuffer.join6(cppClass, "::", myTarget, "(const ", base, "& value) : _value(value)"));
        cpp.begin();
        cpp.end();
        cpp.gap();
        cpp.append(of.getCode());
        cpp.gap();
        cpp.writeln(CharBuffer.join4(base, " ", cppClass, "::value()"));
        cpp.begin();
        cpp.writeln("return _value;");
        cpp.end();
    }

    /**
     * Declares the field in the class (hpp) and, for a static or constant field, defines it in
     * the implementation (cpp). An instance field's value is its default member initializer.
     * C++ has only public and private here; an internal field is public.
     */
    public void writeFieldCPP(Field field, String cppClass, CodeWriter hpp, CodeWriter cpp)
    {
        Value value = field.getValue();
        String cppType = field.getType().cppName();
        // Only private and public access exist here, so an internal field is public.
        String access = field.isPrivate() ? "private: " : "public: ";
        String cppInit = value == null ? "" : CharBuffer.join2(" = ", value.cppCode());
        // A static or constant field is declared static in the class and defined once in the
        // implementation with its initializer; for a static field count with initializer 0 in
        // class a::C, the implementation gets a line like T a::C::count = 0; where T is the
        // field's C++ type.
        if (field.isConstant() || field.isStatic())
        {
            String constant = field.isConstant() ? "const " : "";
            hpp.writeln(CharBuffer.join6(access, "static ", constant, cppType, " ", CharBuffer.join2(field.getName(), ";")));
            cpp.writeln(CharBuffer.join7(constant, cppType, " ", cppClass, "::", field.getName(), CharBuffer.join2(cppInit, ";")));
        }
        else
            hpp.writeln(CharBuffer.join5(access, cppType, " ", field.getName(), CharBuffer.join2(cppInit, ";")));
    }

    public void writeOC()
    {
        Compiler compiler = getCompiler();
        // och is the header; the och_* writers hold declarations and constant macros by
        // visibility; ocm is the .m file with its constant, static and per-visibility method
        // parts; the *_init writers gather statements for +initialize and -init.
        CodeWriter och = getChild();
        CodeWriter och_public = getChild();
        CodeWriter och_private = getChild();
        CodeWriter och_internal = getChild();
        CodeWriter och_public_constant = getChild();
        CodeWriter och_private_constant = getChild();
        CodeWriter och_internal_constant = getChild();
        CodeWriter ocm = getChild();
        CodeWriter ocm_constant = getChild();
        CodeWriter ocm_static = getChild();
        CodeWriter ocm_public = getChild();
        CodeWriter ocm_private = getChild();
        CodeWriter ocm_internal = getChild();
        CodeWriter constant_init = getChild().withIndent(4);
        CodeWriter static_init = getChild().withIndent(4);
        CodeWriter instance_init = getChild().withIndent(4);
        boolean isEnum = isEnum();
        boolean openEnumeration = getOpenEnumeration();
        boolean isInterface = isInterface();
        // Objective-C has no namespaces, so the qualified name is the class name in every macro,
        // guard and declaration.
        String myTarget = getQualifiedName();
        // A class without another base derives from XS_ObjectBase; an exception base derives from
        // NSException and an exception from XS_ExceptionBase.
        String addExtends = " : XS_ObjectBase";
        String superName = getSuperName();
        ClassType superType = getClassType().getSuperType();
        if (superName != null)
            addExtends = CharBuffer.join2(" : ", superName);
        else if (superType != null)
            addExtends = CharBuffer.join2(" : ", superType.ocNameNoPtr());
        else if (isExceptionBase())
            addExtends = " : NSException";
        else if (isException())
            addExtends = " : XS_ExceptionBase";
        String addImplements = "";
        if (getInterfaces().length() != 0)
            addImplements = CharBuffer.join3("<", getInterfaces().join(","), ">");
        VerbatimCodeList vc_list = getVerbatimCode(); final int vc_count = vc_list.length();
        for (int vc_index = 0; vc_index < vc_count; ++vc_index)
        {
        VerbatimCode vc = vc_list.get(vc_index);
            gap();
            vc.write(this);
        }
        if (isEnum)
        {
            och.gap();
            MemberDefList member_list = getMembers(); final int member_count = member_list.length();
            for (int member_index = 0; member_index < member_count; ++member_index)
            {
            MemberDef member = member_list.get(member_index);
                ConstantValue value = member.getValue();
                String ocMember = compiler.targetMember(member);
                String theMacro = CharBuffer.join3(myTarget, "_", ocMember);
                // Each member becomes a macro named class_member holding its raw value, defined
                // before the class so the switch in of: can use it.
                och.writeln(CharBuffer.join4("#define ", theMacro, " ", value.ocCode()));
            }
        }
        och.gap();
        // A public header is included once, through the imported_X_public guard; an internal class
        // is also skipped unless import_X_internal is defined, which adds a second #endif at the
        // end.
        if (isInternal())
        {
            och.writeln(CharBuffer.join3("#ifdef import_", myTarget, "_internal"));
            och.writeln(CharBuffer.join3("#ifndef imported_", myTarget, "_public"));
            och.writeln(CharBuffer.join3("#define imported_", myTarget, "_public"));
            och.writeln("/* internal */");
        }
        else
        {
            och.writeln(CharBuffer.join3("#ifndef imported_", myTarget, "_public"));
            och.writeln(CharBuffer.join3("#define imported_", myTarget, "_public"));
        }
        OCDocGenerator.generateClassDoc(this, och);
        if (isInterface)
            och.writeln(CharBuffer.join2("@protocol ", myTarget));
        else
            och.writeln(CharBuffer.join4("@interface ", myTarget, addExtends, addImplements));
        if (!isInterface)
            och.begin();
        VerbatimCodeList ocHeaderVcList = getVerbatimCode(); final int ocHeaderVcCount = ocHeaderVcList.length();
        for (int ocHeaderVcIndex = 0; ocHeaderVcIndex < ocHeaderVcCount; ++ocHeaderVcIndex)
        {
        VerbatimCode ocHeaderVc = ocHeaderVcList.get(ocHeaderVcIndex);
            // Header snippets that declare instance variables go inside the @interface braces,
            // where ivars belong.
            if (StringOperator.equal(ocHeaderVc.getLanguage(), "oc.h") && ocFields(ocHeaderVc))
                ocHeaderVc.writeIf("oc.h", och);
        }
        // An enumeration keeps its raw value in a private ivar; of: switches over the member
        // macros and returns the shared static instance, and unknown values get a new instance for
        // an open enumeration or throw XS_UndefinedException.
        if (isEnum)
        {
            String ocBase = getEnumBase().ocName();
            och.writeln(CharBuffer.join3("@private ", ocBase, " _value;"));
            och_public.writeln(CharBuffer.join5("+ (nonnull ", myTarget, "*) of :(", ocBase, ") value;"));
            ocm_public.writeln(CharBuffer.join5("+ (nonnull ", myTarget, "*) of :(", ocBase, ") value"));
            ocm_public.begin();
            ocm_public.writeln("switch (value)");
            ocm_public.begin();
            MemberDefList switchMemberList = getMembers(); final int switchMemberCount = switchMemberList.length();
            for (int switchMemberIndex = 0; switchMemberIndex < switchMemberCount; ++switchMemberIndex)
            {
            MemberDef switchMember = switchMemberList.get(switchMemberIndex);
                String switchOcMember = compiler.targetMember(switchMember);
                String switchMacro = CharBuffer.join3(myTarget, "_", switchOcMember);
                String staticVar = CharBuffer.join4("static_", myTarget, "_", switchOcMember);
                ocm_public.writeln(CharBuffer.join3("case ", switchMacro, ":"));
                ocm_public.writeln(CharBuffer.join3("    return ", staticVar, ";"));
            }
            ocm_public.writeln("default:");
            if (openEnumeration)
            {
                String localVar = "_enum";
                ocm_public.begin();
                ocm_public.writeln(CharBuffer.join6(myTarget, "* _Nonnull ", localVar, " = [[", myTarget, " alloc] init];"));
                ocm_public.writeln(CharBuffer.join2(localVar, "->_value = value;"));
                ocm_public.writeln(CharBuffer.join3("return ", localVar, ";"));
                ocm_public.end();
            }
            else
                ocm_public.writeln("    @throw [XS_UndefinedException new];");
            ocm_public.end();
            ocm_public.end();
            och_public.writeln(CharBuffer.join3("- (", ocBase, ") value;"));
            ocm_public.newline();
            ocm_public.writeln(CharBuffer.join3("- (", ocBase, ") value"));
            ocm_public.begin();
            ocm_public.writeln("return _value;");
            ocm_public.end();
            och_public.writeln(CharBuffer.join3("@property (nonatomic, readonly) ", ocBase, " value;"));
            // Each member has a static instance that +initialize allocates and gives the member's
            // raw value, plus a class method and class property returning it.
            MemberDefList staticMemberList = getMembers(); final int staticMemberCount = staticMemberList.length();
            for (int staticMemberIndex = 0; staticMemberIndex < staticMemberCount; ++staticMemberIndex)
            {
            MemberDef staticMember = staticMemberList.get(staticMemberIndex);
                String staticOcMember = compiler.targetMember(staticMember);
                String staticMacro = CharBuffer.join3(myTarget, "_", staticOcMember);
                String staticVarName = CharBuffer.join4("static_", myTarget, "_", staticOcMember);
                ocm_static.writeln(CharBuffer.join5("static ", myTarget, "* _Nonnull ", staticVarName, ";"));
                static_init.writeln(CharBuffer.join4(staticVarName, " = [[", myTarget, " alloc] init];"));
                static_init.writeln(CharBuffer.join4(staticVarName, "->_value = ", staticMacro, ";"));
                och_public.writeln(CharBuffer.join5("+ (nonnull ", myTarget, "*) ", staticOcMember, ";"));
                ocm_public.gap();
                ocm_public.writeln(CharBuffer.join4("+ (nonnull ", myTarget, "*) ", staticOcMember));
                ocm_public.begin();
                ocm_public.writeln(CharBuffer.join3("return ", staticVarName, ";"));
                ocm_public.end();
                och_public.writeln(CharBuffer.join5("@property (nonnull, nonatomic, readonly, strong, class) ", myTarget, "* ", staticOcMember, ";"));
            }
        }
        // Static fields get a static variable in the .m and, where a value is known, an assignment
        // in +initialize; instance fields get an assignment in -init.
        FieldList field_list = getFields(); final int field_count = field_list.length();
        for (int field_index = 0; field_index < field_count; ++field_index)
        {
        Field field = field_list.get(field_index);
            if (field.isStatic())
            {
                Type type = field.getType();
                Value fieldValue = field.getValue();
                String ocType = type.ocVariableType();
                String staticFieldVar = CharBuffer.join4("static_", myTarget, "_", field.getName());
                ocm_static.writeln(CharBuffer.join5("static ", ocType, " ", staticFieldVar, ";"));
                // A static integer or decimal field with no value starts at the type's ZERO
                // constant; other basic or nullable types without a value take the type's default
                // value, and fields without either are left unset.
                if (fieldValue == null && (type == Type.INTEGER || type == Type.DECIMAL))
                    fieldValue = compiler.constantClassType(type).getConstant(type, "ZERO").withCompiler(compiler).withLocation(Compiler.INTERNAL_LOCATION);
                if (fieldValue == null && (type.isBasic() || type.isNullable()))
                    fieldValue = type.defaultValue(compiler, Compiler.INTERNAL_LOCATION);
                if (fieldValue != null)
                    static_init.writeln(CharBuffer.join4(staticFieldVar, " = ", fieldValue.ocCode(), ";"));
            }
            else if (field.isInstance())
            {
                Type instanceType = field.getType();
                Value instanceValue = field.getValue();
                // Only basic instance types without a value get a default; other instance fields
                // are left to the runtime's zeroing.
                if (instanceValue == null && instanceType.isBasic())
                {
                    if (instanceType == Type.INTEGER || instanceType == Type.DECIMAL)
                        instanceValue = compiler.constantClassType(instanceType).getConstant(instanceType, "ZERO").withCompiler(compiler).withLocation(Compiler.INTERNAL_LOCATION);
                    else
                        instanceValue = instanceType.defaultValue(compiler, Compiler.INTERNAL_LOCATION);
                }
                if (instanceValue != null)
                    instance_init.writeln(CharBuffer.join5("self->", field.getName(), " = ", instanceValue.ocCode(), ";"));
            }
        }
        // The -init method that runs the instance assignments is generated except for exceptions,
        // static classes and enumerations.
        if (!isException() && !isStatic() && !isEnum)
        {
            och_public.writeln("- (nonnull id) init;");
            ocm_public.gap();
            ocm_public.writeln("- (nonnull id) init");
            ocm_public.begin();
            ocm_public.writeln("self = [super init];");
            ocm_public.append(instance_init.getCode());
            ocm_public.writeln("return self;");
            ocm_public.end();
        }
        MethodWriterComparer.sort(getMethods());
        compiler.setExtraConstantFields(true);
        // Constructors are written in pass 1 and all other methods in pass 2, each pass repeating
        // rounds until writing a method adds no more methods.
        for (int pass = 1; pass <= 2; ++pass)
        {
            int startAt = 0;
            for ( ; ; )
            {
                final int oldCount = getMethods().length();
                for (int i = startAt; i < oldCount; ++i)
                {
                    MethodWriter mw = getMethods().get(i);
                    if (mw.isConstructor() == (pass == 1))
                    {
                        mw.write();
                        String mc = mw.getCode();
                        // The header declaration is the first line of the method's code plus a
                        // semicolon.
                        String hc = StringFunction.beforeFirst(mc, "\n");
                        CodeWriter h = chooseOC(mw.isPrivate(), och_private, mw.isInternal(), och_internal, och_public);
                        CodeWriter m = chooseOC(mw.isPrivate(), ocm_private, mw.isInternal(), ocm_internal, ocm_public);
                        OCDocGenerator.generateMethodDoc(mw, h, mw.getName());
                        h.writeln(CharBuffer.join2(hc, ";"));
                        if (mw.getCatchAll())
                        {
                            // A catch-all method also declares an error-reporting variant. Without
                            // parameters, "- (void) run" becomes "- (void) runWithError
                            // :(xs_out_NSError)error;"; with parameters the name is kept and "
                            // error:(xs_out_NSError)error;" is added after them.
                            String methodWithError = CharBuffer.join2(mw.getName(), mw.getParameters().length() == 0 ? "WithError" : "");
                            String namedErrorParam = mw.getParameters().length() == 0 ? "" : "error";
                            h.writeln(CharBuffer.join4(StringFunction.replaceFirst(hc, mw.getName(), methodWithError), " ", namedErrorParam, ":(xs_out_NSError)error;"));
                        }
                        m.gap();
                        OCDocGenerator.generateMethodDoc(mw, m, mw.getName());
                        m.append(mc);
                    }
                }
                final int newCount = getMethods().length();
                if (oldCount == newCount)
                    break;
                startAt = oldCount;
            }
        }
        // Pass 1 handles instance fields, pass 2 static fields and pass 3 constants, so ivars are
        // written while och is still inside the @interface braces.
        for (int fieldPass = 1; fieldPass <= 3; ++fieldPass)
        {
            FieldList passFieldList = getFields(); final int passFieldCount = passFieldList.length();
            for (int passFieldIndex = 0; passFieldIndex < passFieldCount; ++passFieldIndex)
            {
                Field passField = passFieldList.get(passFieldIndex);
                if ((passField.isInstance() && fieldPass != 1) || (passField.isStatic() && fieldPass != 2) || (passField.isConstant() && fieldPass != 3))
                    continue;
                if (fieldPass == 3)
                    compiler.setExtraConstantFields(false);
                Value passValue = passField.getValue();
                Type passType = passField.getType();
                gap();
                if (passField.isConstant())
                {
                    Value constValue = NullableObject.getValue(passValue);
                    CodeWriter fieldHeader = chooseOC(passField.isPrivate(), och_private, passField.isInternal(), och_internal, och_public);
                    String macroName = CharBuffer.join3(myTarget, "_", passField.getName());
                    // Binary, integer and decimal constants become a class method returning a
                    // static variable that +initialize sets, plus a macro sending that message, so
                    // the macro for constant MAX of class C reads [C MAX].
                    if (passType == Type.BINARY || passType == Type.INTEGER || passType == Type.DECIMAL)
                    {
                        String ocArgType = passType.ocArgumentType();
                        String ocVarType = passType.ocVariableType();
                        CodeWriter constHeader = chooseOC(passField.isPrivate(), och_private_constant, passField.isInternal(), och_internal_constant, och_public_constant);
                        CodeWriter fieldMethod = chooseOC(passField.isPrivate(), ocm_private, passField.isInternal(), ocm_internal, ocm_public);
                        String constName = CharBuffer.join4("constant_", myTarget, "_", passField.getName());
                        String getterName = compiler.targetName(passField.getName());
                        fieldHeader.writeln(CharBuffer.join5("+ (", ocArgType, ") ", getterName, ";"));
                        fieldMethod.writeln(CharBuffer.join4("+ (", ocArgType, ") ", getterName));
                        fieldMethod.begin();
                        fieldMethod.writeln(CharBuffer.join3("return ", constName, ";"));
                        fieldMethod.end();
                        constHeader.writeln(CharBuffer.join7("#define ", macroName, " [", myTarget, " ", passField.getName(), "]"));
                        ocm_constant.writeln(CharBuffer.join5("static ", ocVarType, " ", constName, ";"));
                        constant_init.writeln(CharBuffer.join4(constName, " = ", constValue.ocCode(), ";"));
                    }
                    else
                        fieldHeader.writeln(CharBuffer.join4("#define ", macroName, " ", constValue.ocCode()));
                }
                else
                {
                    if (!passField.isStatic())
                    {
                        String fieldOcType = passType.ocVariableType();
                        String fieldAccess = passField.ocAccess();
                        // A block type must carry the variable name inside its parentheses: a type
                        // "void (^)(int)" for field f is written "void (^ f)(int)".
                        if (StringFunction.includes(fieldOcType, "(^"))
                        {
                            fieldOcType = CharBuffer.join5(StringFunction.beforeFirst(fieldOcType, ")"), " ", passField.getName(), ")", StringFunction.afterFirst(fieldOcType, ")"));
                            och.writeln(CharBuffer.join3(fieldAccess, fieldOcType, ";"));
                        }
                        else
                            och.writeln(CharBuffer.join6(fieldAccess, fieldOcType, " ", passField.getWeakReference() ? "__weak " : "", passField.getName(), ";"));
                    }
                }
            }
        }
        if (!isInterface)
            och.end();
        VerbatimCodeList plainVcList = getVerbatimCode(); final int plainVcCount = plainVcList.length();
        for (int plainVcIndex = 0; plainVcIndex < plainVcCount; ++plainVcIndex)
        {
        VerbatimCode plainVc = plainVcList.get(plainVcIndex);
            // Header snippets without ivar keywords follow the closed braces.
            if (StringOperator.equal(plainVc.getLanguage(), "oc.h") && !ocFields(plainVc))
                plainVc.writeIf("oc.h", och);
        }
        // +initialize is declared and later written only if some constant or static needs setting
        // up.
        boolean needsInitialize = !constant_init.isEmpty() || !static_init.isEmpty();
        if (needsInitialize)
            och.writeln("+ (void) initialize;");
        MethodWriterList methodList = getMethods(); final int methodCount = methodList.length();
        for (int methodIndex = 0; methodIndex < methodCount; ++methodIndex)
        {
        MethodWriter method = methodList.get(methodIndex);
            // Each getter method also becomes a declared property in the header of its visibility.
            if (method.getGetterMethod())
            {
                CodeWriter getterHeader = chooseOC(method.isPrivate(), och_private, method.isInternal(), och_internal, och_public);
                StringList modifiers = new StringList();
                Type t = method.getReturnType();
                Type notNull = t.notNullable();
                // An instance-locked getter makes the property atomic, and a getter without a
                // linked setter makes it readonly.
                if (method.getInstanceLock())
                    modifiers.add("atomic");
                else
                    modifiers.add("nonatomic");
                if (method.getLinkToSetter() == null)
                    modifiers.add("readonly");
                else
                    modifiers.add("readwrite");
                if (method.isStatic())
                    modifiers.add("class");
                // An ownership attribute, strong or weak, is added unless the type is basic or an
                // enumeration; string, binary, integer and decimal types still get one. An int
                // property gets none, while a string property gets strong.
                if (!((t.isBasic() || t.isEnum()) && (notNull != Type.STRING && notNull != Type.BINARY && notNull != Type.INTEGER && notNull != Type.DECIMAL)))
                {
                    if (method.getWeakReference())
                        modifiers.add("weak");
                    else
                        modifiers.add("strong");
                }
                // The type's property nullability, when it has one, is added; a weak reference is
                // always nullable, since it can become nil.
                String pn = t.ocPropertyNull();
                if (pn != null)
                {
                    if (method.getWeakReference())
                        pn = "nullable";
                    modifiers.add(NullableString.getValue(pn));
                }
                OCDocGenerator.generateMethodDoc(method, getterHeader, method.getName());
                String ocReturn = method.getReturnType().ocName();
                if (StringFunction.includes(ocReturn, "(^"))
                {
                    // As for fields, a block type puts the property name inside its parentheses.
                    ocReturn = CharBuffer.join5(StringFunction.beforeFirst(ocReturn, ")"), " ", method.getName(), ")", StringFunction.afterFirst(ocReturn, ")"));
                    getterHeader.writeln(CharBuffer.join6("@property ", "(", modifiers.join(", "), ") ", ocReturn, ";"));
                }
                else
                    getterHeader.writeln(CharBuffer.join8("@property ", "(", modifiers.join(", "), ") ", ocReturn, " ", method.getName(), ";"));
            }
        }
        och.append(och_public.getCode());
        och.writeln("@end");
        och.append(och_public_constant.getCode());
        och.writeln("#endif");
        if (isInternal())
            och.writeln("#endif");
        // Private declarations go in a (private) category that is included only when
        // import_X_private is defined, once, through the imported_X_private guard.
        if (!och_private.isEmpty() || !och_private_constant.isEmpty())
        {
            och.gap();
            och.writeln(CharBuffer.join3("#ifdef import_", myTarget, "_private"));
            och.writeln(CharBuffer.join3("#ifndef imported_", myTarget, "_private"));
            och.writeln(CharBuffer.join3("#define imported_", myTarget, "_private"));
            och.writeln(CharBuffer.join3("@interface ", myTarget, " (private)"));
            och.append(och_private.getCode());
            och.writeln("@end");
            och.append(och_private_constant.getCode());
            och.writeln("#endif");
            och.writeln("#endif");
        }
        // Internal declarations use the same pattern with an (internal) category and
        // import_X_internal.
        if (!och_internal.isEmpty() || !och_internal_constant.isEmpty())
        {
            och.gap();
            och.writeln(CharBuffer.join3("#ifdef import_", myTarget, "_internal"));
            och.writeln(CharBuffer.join3("#ifndef imported_", myTarget, "_internal"));
            och.writeln(CharBuffer.join3("#define imported_", myTarget, "_internal"));
            och.writeln(CharBuffer.join3("@interface ", myTarget, " (internal)"));
            och.append(och_internal.getCode());
            och.writeln("@end");
            och.append(och_internal_constant.getCode());
            och.writeln("#endif");
            och.writeln("#endif");
        }
        // Constant and static storage comes first in the .m, before any code that uses it.
        if (!ocm_constant.isEmpty() || !ocm_static.isEmpty())
        {
            ocm.append(ocm_constant.getCode());
            ocm.append(ocm_static.getCode());
            ocm.gap();
        }
        boolean wroteVC = false;
        VerbatimCodeList ocVcList = getVerbatimCode(); final int ocVcCount = ocVcList.length();
        for (int ocVcIndex = 0; ocVcIndex < ocVcCount; ++ocVcIndex)
        {
        VerbatimCode ocVc = ocVcList.get(ocVcIndex);
            // Snippets tagged "oc" go at the top of the .m, outside the implementation; snippets
            // tagged "oc.m" go inside it.
            if (StringOperator.equal(ocVc.getLanguage(), "oc"))
            {
                ocVc.writeIf("oc", ocm);
                wroteVC = true;
            }
        }
        // A protocol has no implementation, so nothing after the header parts is written into the
        // .m for it.
        if (!isInterface)
        {
            if (wroteVC)
                ocm.gap();
            ocm.writeln(CharBuffer.join2("@implementation ", myTarget));
            VerbatimCodeList ocmVcList = getVerbatimCode(); final int ocmVcCount = ocmVcList.length();
            for (int ocmVcIndex = 0; ocmVcIndex < ocmVcCount; ++ocmVcIndex)
            {
            VerbatimCode ocmVc = ocmVcList.get(ocmVcIndex);
                if (StringOperator.equal(ocmVc.getLanguage(), "oc.m"))
                    ocmVc.writeIf("oc.m", ocm);
            }
            if (needsInitialize)
            {
                ocm.gap();
                ocm.writeln("+ (void) initialize");
                ocm.begin();
                ocm.append(constant_init.getCode());
                ocm.append(static_init.getCode());
                ocm.end();
                ocm.gap();
            }
            ocm.append(ocm_public.getCode());
            ocm.gap();
            ocm.writeln("@end");
            if (!ocm_private.isEmpty())
            {
                ocm.gap();
                ocm.writeln(CharBuffer.join3("@implementation ", myTarget, " (private)"));
                ocm.append(ocm_private.getCode());
                ocm.gap();
                ocm.writeln("@end");
            }
            if (!ocm_internal.isEmpty())
            {
                ocm.gap();
                ocm.writeln(CharBuffer.join3("@implementation ", myTarget, " (internal)"));
                ocm.append(ocm_internal.getCode());
                ocm.gap();
                ocm.writeln("@end");
            }
        }
        String ochText = och.getCode();
        String ocmText = ocm.getCode();
        // The .m file is named after the qualified name directly in the output directory.
        String ocmFile = FileManager.resolveName(CharBuffer.join4(getCompiler().getOutputDir(), "/", getQualifiedName(), ".m"));
        getParent().append(ochText);
        if (compiler.VERBOSE())
            compiler.writing(ocmFile);
        createFile(ocmFile, ocmText);
        if (isExample())
            compiler.getExampleFiles().add(ocmFile);
    }

    /**
     * Writes the class as Swift: enumerations as enums (open ones as RawRepresentable with a
     * catch-all case), other classes derived from ObjectBase unless something else applies, then
     * fields, the optional entry point, methods and nested classes. The text replaces the buffer
     * and goes to a file only with one file per class.
     */
    public void writeSwift()
    {
        Compiler compiler = getCompiler();
        if (compiler.getTargetNestedClasses())
            for (ClassWriter nested : getNestedClasses())
            {
                compiler.setWritingClass(nested);
                nested.writeSwift();
                compiler.setWritingClass(this);
            }

        setIndent(4 * getNestingLevel());
        String classAccess = swiftAccess();
        boolean isEnum = isEnum();
        String enumBase = "";
        boolean openEnumeration = getOpenEnumeration();
        boolean isInterface = isInterface();
        String myTarget = targetClass(getName());
        if (StringFunction.includes(myTarget, "."))
            myTarget = StringFunction.afterLast(myTarget, ".");
        String addExtends = "";
        String addImplements = "";
        String superName = getSuperName();
        ClassType superType = getClassType().getSuperType();
        // A closed enumeration uses its base type as raw type; an open one implements
        // RawRepresentable by hand because it needs a case with an associated value.
        if (isEnum)
        {
            enumBase = getEnumBase().swiftName();
            addExtends = openEnumeration ? ": RawRepresentable" : CharBuffer.join2(": ", enumBase);
        }
        else if (superName != null)
            addExtends = CharBuffer.join2(": ", superName);
        else if (superType != null)
            addExtends = CharBuffer.join2(": ", superType.swiftName());
        else if (isException())
            addExtends = ": Error";
        else if (!isInterface && !isStatic() && StringOperator.notEqual(myTarget, "ObjectBase"))
            addExtends = ": ObjectBase";
        // A protocol with no inherited protocols is given AnyObject, so only class types can adopt
        // it; this changes the stored interface list.
        if (isInterface && getInterfaces().length() == 0)
            getInterfaces().insertAt(0, "AnyObject");
        if (getInterfaces().length() != 0)
            addImplements = CharBuffer.join2(addExtends.length() == 0 ? ": " : ", ", getInterfaces().join(", "));
        // Only a top-level class in its own file starts with the optional version comment and the
        // imports.
        if (compiler.getFilePerClass() && getNestingLevel() == 0)
        {
            if (compiler.getGenerateVersion())
            {
                writeln(CharBuffer.join4("//# ", Compiler.getProduct(), " ", Compiler.version));
                gap();
            }
            emitSwiftImports();
        }
        newline();
        String enumOrClass = isEnum ? "enum" : isInterface ? "protocol" : "class";
        SwiftDocGenerator.generateClassDoc(this);
        StringList annotation_list = getAnnotations(); final int annotation_count = annotation_list.length();
        for (int annotation_index = 0; annotation_index < annotation_count; ++annotation_index)
        {
        String annotation = annotation_list.get(annotation_index);
            writeln(annotation);
        }
        String declaration = getDeclaration();
        if (declaration != null)
        {
            writeln(declaration);
            // A declaration that is a type alias stands alone: nothing else is written and no file
            // is created.
            if (StringFunction.includes(declaration, "typealias "))
                return;
        }
        else
            writeln(CharBuffer.join6(classAccess, enumOrClass, " ", myTarget, addExtends, addImplements));
        begin();
        append("\b<MORE>\b");
        if (isEnum)
        {
            if (openEnumeration)
            {
                writeln(CharBuffer.join3(swiftAccess(), "typealias RawValue = ", enumBase));
                newline();

                MemberDefList member_list = getMembers(); final int member_count = member_list.length();
                for (int member_index = 0; member_index < member_count; ++member_index)
                {
                MemberDef member = member_list.get(member_index);
                    writeln(CharBuffer.join3("/// ", StringFunction.upperFirst(member.getName()), "."));
                    writeln(CharBuffer.join2("case ", compiler.targetMember(member)));
                }

                // The catch-all case is named "other", with underscores added until no member has
                // that name; members other and other_ give other__.
                String otherName = "other";
                for ( ; ; otherName = CharBuffer.join2(otherName, "_")) // repeat until not found
                {
                    boolean otherClash = false;
                    MemberDefList otherClashMemberList = getMembers(); final int otherClashCount = otherClashMemberList.length();
                    for (int otherClashIndex = 0; otherClashIndex < otherClashCount; ++otherClashIndex)
                    {
                    MemberDef otherClashMember = otherClashMemberList.get(otherClashIndex);
                        String memberName = compiler.targetMember(otherClashMember);
                        if (StringOperator.equal(memberName, otherName))
                        {
                            otherClash = true;
                            break; // there is already an 'other' named enumeration; repeat with another name
                        }
                    }
                    if (!otherClash) // found an unused 'other' named enumeration
                        break;
                }
                writeln("/// Catch-all case for open (extensible) enumeration.");
                writeln(CharBuffer.join5("case ", otherName, "(", enumBase, ")"));

                newline();
                writeln(CharBuffer.join4(swiftAccess(), "init(rawValue: ", enumBase, ")"));
                begin();
                writeln("switch rawValue");
                begin();
                MemberDefList rawValueMemberList = getMembers(); final int rawValueMemberCount = rawValueMemberList.length();
                for (int rawValueMemberIndex = 0; rawValueMemberIndex < rawValueMemberCount; ++rawValueMemberIndex)
                {
                MemberDef rawValueMember = rawValueMemberList.get(rawValueMemberIndex);
                    String memberLiteral = rawValueMember.getValue().swiftCode();
                    // A member literal of the form "(5 as Int)" is reduced to 5 for the case
                    // pattern, by dropping the first character and keeping the text before the
                    // first space.
                    if (StringFunction.startsWith(memberLiteral, "(") && StringFunction.endsWith(memberLiteral, " as Int)"))
                        memberLiteral = StringFunction.beforeFirst(StringFunction.slice(memberLiteral, 1), " ");
                    writeln(CharBuffer.join4("case ", memberLiteral, ": self = .", compiler.targetMember(rawValueMember)));
                }
                // Raw values that match no member are kept in the catch-all case, and rawValue
                // returns them from it.
                writeln(CharBuffer.join3("default: self = .", otherName, "(rawValue)"));
                end();
                end();

                newline();
                writeln(CharBuffer.join3(swiftAccess(), "var rawValue: ", enumBase));
                begin();
                writeln("switch self");
                begin();
                MemberDefList selfMemberList = getMembers(); final int selfMemberCount = selfMemberList.length();
                for (int selfMemberIndex = 0; selfMemberIndex < selfMemberCount; ++selfMemberIndex)
                {
                MemberDef selfMember = selfMemberList.get(selfMemberIndex);
                    String selfLiteral = selfMember.getValue().swiftCode();
                    writeln(CharBuffer.join4("case .", compiler.targetMember(selfMember), ": return ", selfLiteral));
                }
                writeln(CharBuffer.join3("case .", otherName, "(let value): return value"));
                end();
                end();
            }
            else
            {
                MemberDefList caseMemberList = getMembers(); final int caseMemberCount = caseMemberList.length();
                for (int caseMemberIndex = 0; caseMemberIndex < caseMemberCount; ++caseMemberIndex)
                {
                MemberDef caseMember = caseMemberList.get(caseMemberIndex);
                    writeln(CharBuffer.join3("/// ", StringFunction.upperFirst(caseMember.getName()), "."));
                    // A closed enum uses the member value's own text as the raw value, a string quoted.
                    ConstantValue caseValue = caseMember.getValue();
                    // A closed enumeration gives each case its raw value: a string literal in its
                    // Swift quoted form, any other constant as its own text.
                    writeln(CharBuffer.join4("case ", compiler.targetMember(caseMember), " = ", caseValue instanceof StringLiteral ? caseValue.swiftCode() : caseValue.getText()));
                }
            }
        }
        VerbatimCodeList vc_list = getVerbatimCode(); final int vc_count = vc_list.length();
        for (int vc_index = 0; vc_index < vc_count; ++vc_index)
        {
        VerbatimCode vc = vc_list.get(vc_index);
            gap();
            vc.write(this);
        }
        final int countFields = getFields().length();
        compiler.setExtraConstantFields(true);
        FieldList field_list = getFields(); final int field_count = field_list.length();
        for (int field_index = 0; field_index < field_count; ++field_index)
        {
        Field field = field_list.get(field_index);
            String atomicLock = field.getAtomicLock();
            if (atomicLock != null)
            {
                gap();
                // A field with an atomic lock gets a separate ObjectBase instance to lock on,
                // static when the field is static.
                writeln(CharBuffer.join5("private ", field.isStatic() ? "static " : "", "let ", atomicLock, " = ObjectBase()"));
            }
            Type fieldType = field.getType();
            String swiftInit = "";
            Value value = field.getValue();
            if (value != null)
            {
                compiler.setExtraConstantFields(!(value instanceof ConstantValue));
                String valueCode = value.swiftCode();
                // Constant or static final fields of ordinary class types have their values
                // wrapped in xs_immortalize; enumeration, exception and interface types are left
                // as they are.
                if (fieldType.isClass() && !fieldType.isEnum() && !fieldType.isException() && !fieldType.isInterface() && (field.isConstant() || (field.isStatic() && field.isFinal())))
                    valueCode = CharBuffer.join3("xs_immortalize(", valueCode, ")"); // constant class instances are immortalized
                swiftInit = CharBuffer.join2(" = ", valueCode);
                compiler.setExtraConstantFields(true);
            }
            String fieldAccess = field.swiftAccess();
            String swiftType = field.getType().swiftName();
            if (field.getSwiftBang())
            {
                // A function type is parenthesized before the implicitly unwrapped mark, as Swift
                // requires: a type () -> Void becomes (() -> Void)!.
                if (field.getType().isFunction())
                    swiftType = CharBuffer.join3("(", swiftType, ")");
                swiftType = CharBuffer.join2(swiftType, "!");
            }
            // An empty string initializer on an NSString field is replaced by
            // StringConstant.empty, except inside StringConstant itself.
            if (StringOperator.equal(swiftType, "NSString") && StringOperator.equal(swiftInit, " = \"\"") && StringOperator.notEqual(myTarget, "StringConstant"))
                swiftInit = " = StringConstant.empty";
            gap();
            SwiftDocGenerator.generateFieldDoc(this, field, field.getName());
            // Instance fields that are not private are final, so subclasses cannot override them.
            writeln(CharBuffer.join7(field.isConstant() || field.isStatic() || field.isPrivate() ? "" : "final ", fieldAccess, field.getName(), ": ", swiftType, swiftInit, ";"));
        }
        int startAt = 0;
        if (isMain())
            swiftMain();
        MethodWriterComparer.sort(getMethods());
        for ( ; ; )
        {
            final int oldCount = getMethods().length();
            for (int i = startAt; i < oldCount; ++i)
            {
                MethodWriter mw = getMethods().get(i);
                // Setter methods are skipped; as in the other writers, methods are written in
                // rounds until writing one adds none.
                if (!mw.getSetterMethod())
                {
                    mw.setIndent(4 * (getNestingLevel() + 1));
                    mw.write();
                    gap();
                    append(mw.getCode());
                }
            }
            final int newCount = getMethods().length();
            if (oldCount == newCount)
                break;
            startAt = oldCount;
        }
        compiler.setExtraConstantFields(false);
        // Late fields are indented 4 spaces, one level inside a top-level class.
        CodeWriter more = getChild().withIndent(4);
        FieldList moreFields = getFields().slice(countFields, getFields().length()); final int moreFieldCount = moreFields.length();
        for (int moreFieldIndex = 0; moreFieldIndex < moreFieldCount; ++moreFieldIndex)
        {
        Field moreField = moreFields.get(moreFieldIndex);
            String moreSwiftInit = CharBuffer.join2(" = ", NullableObject.getValue(moreField.getValue()).swiftCode());
            String moreFieldAccess = moreField.swiftAccess();
            String moreSwiftType = moreField.getType().swiftName();
            more.writeln(CharBuffer.join6(moreFieldAccess, moreField.getName(), ": ", moreSwiftType, moreSwiftInit, ";"));
        }
        if (compiler.getTargetNestedClasses())
            for (ClassWriter nestedClass : getNestedClasses())
            {
                String nestedCode = nestedClass.getCode();
                append(nestedCode);
            }
        // Unless debug comments or examples are turned off, a comment lists the methods that may
        // throw: those not marked no-throws, other than the constructor and accessors.
        if (!compiler.getNoDebugComments() && !compiler.getGenerateExamples())
        {
            StringList throwsList = new StringList();
            MethodWriterList method_list = getMethods(); final int method_count = method_list.length();
            for (int method_index = 0; method_index < method_count; ++method_index)
            {
            MethodWriter method = method_list.get(method_index);
                if (!method.getNoThrows() && StringOperator.notEqual(method.getName(), "new") && !method.getGetterMethod() && !method.getSetterMethod())
                    throwsList.add(method.getName());
            }
            if (throwsList.length() != 0)
            {
                newline();
                writeln(CharBuffer.join4("//# throwing functions for class ", getName(), ": ", throwsList.join(", ")));
            }
        }
        end();
        // Unlike the other writers, no newline is added after the late-field block.
        String swiftCode = StringFunction.replaceFirst(getCode(), "\b<MORE>\b", more.getCode());
        getBuffer().clear();
        getBuffer().append(swiftCode);
        // A nested class leaves its finished text in the buffer for the outer class.
        if (compiler.getTargetNestedClasses() && getNestingLevel() > 0)
        {
            return;
        }
        if (compiler.getFilePerClass())
        {
            String piPath = "";
            if (compiler.getPublicAndInternal())
                piPath = isInternal() ? "/internal" : "/public";
            // Dots in the qualified name become underscores, so a.b.C is written to
            // out/a_b_C.swift, with /public or /internal inserted when output is split.
            String swiftFile = FileManager.resolveName(CharBuffer.join5(getCompiler().getOutputDir(), piPath, "/", StringFunction.replaceAll(getQualifiedName(), ".", "_"), ".swift"));
            if (compiler.VERBOSE())
                compiler.writing(swiftFile);
            createFile(swiftFile, OneTrueBraceStyle.transform(swiftCode));
        }
    }

    /**
     * Wraps a raw type text, such as string[], as a type whose name is printed unchanged.
     */
    private static VerbatimType createVerbatimType(String name)
    {
        VerbatimType x = new VerbatimType();
        x.setName(name);
        return x;
    }

    /**
     * Builds a parameter with a name, location, compiler and type; the main-method builders add it
     * to the new method.
     */
    private static CodeParameter createParameter(String name, Location location, Compiler compiler, Type type)
    {
        CodeParameter x = new CodeParameter();
        x.setName(name);
        x.setLocation(location);
        x.setCompiler(compiler);
        x.setType(type);
        return x;
    }

    /**
     * Builds a verbatim statement carrying raw code for one language tag.
     */
    private static VerbatimCode createVerbatimCode(Location location, String language, String text, Compiler compiler)
    {
        VerbatimCode x = new VerbatimCode();
        x.setLocation(location);
        x.setLanguage(language);
        x.setText(text);
        x.setCompiler(compiler);
        return x;
    }

    /**
     * Wraps a statement list in a block at the given location, used as a whole method body.
     */
    private static Block createBlock(Location location, StatementList statements, Compiler compiler)
    {
        Block x = new Block();
        x.setLocation(location);
        x.setStatements(statements);
        x.setCompiler(compiler);
        return x;
    }

    /**
     * Only the constant flag, name, type and value are set; the static and instance flags keep
     * their defaults.
     */
    private static Field createConstantField(boolean isConstant, String name, Type type, Value value)
    {
        Field x = new Field();
        x.setConstant(isConstant);
        x.setName(name);
        x.setType(type);
        x.setValue(value);
        return x;
    }

    /**
     * Like createMethod, but also sets the no-throws flag from its argument.
     */
    private static MethodWriter createConstructor(ClassWriter parent, boolean noThrows, String name, int language, Compiler compiler, CodeParameterList parameters, Type returnType)
    {
        MethodWriter x = new MethodWriter();
        x.setParent(parent);
        x.setNoThrows(noThrows);
        x.setName(name);
        x.setLanguage(language);
        x.setCompiler(compiler);
        x.setParameters(parameters);
        x.setReturnType(returnType);
        return x;
    }

    /**
     * Sets only the instance flag of the three field kinds, with name, type and value.
     */
    private static Field createInstanceField(boolean isInstance, String name, Type type, Value value)
    {
        Field x = new Field();
        x.setInstance(isInstance);
        x.setName(name);
        x.setType(type);
        x.setValue(value);
        return x;
    }

    private static MethodWriter createMethod(ClassWriter parent, String name, int language, Compiler compiler, CodeParameterList parameters, Type returnType)
    {
        MethodWriter x = new MethodWriter();
        x.setParent(parent);
        x.setName(name);
        x.setLanguage(language);
        x.setCompiler(compiler);
        x.setParameters(parameters);
        x.setReturnType(returnType);
        return x;
    }

    /**
     * Sets only the static flag of the three field kinds, with name, type and value.
     */
    private static Field createStaticField(boolean isStatic, String name, Type type, Value value)
    {
        Field x = new Field();
        x.setStatic(isStatic);
        x.setName(name);
        x.setType(type);
        x.setValue(value);
        return x;
    }

    /* -- Properties -- */

    private StringList annotations_ = StringList.empty;
    /**
     * Annotation lines are written one per line, unchanged, right before the class declaration in
     * every writer except writeOC.
     */
    public final StringList getAnnotations()
    {
        return annotations_;
    }
    public final void setAnnotations(final StringList value)
    {
        annotations_ = value;
    }
    private int baseDepth_ = 0;
    public final int getBaseDepth()
    {
        return baseDepth_;
    }
    public final void setBaseDepth(final int value)
    {
        baseDepth_ = value;
    }
    private boolean callSuperInit_ = false;
    public final boolean getCallSuperInit()
    {
        return callSuperInit_;
    }
    public final void setCallSuperInit(final boolean value)
    {
        callSuperInit_ = value;
    }
    private boolean callThisInit_ = false;
    public final boolean getCallThisInit()
    {
        return callThisInit_;
    }
    public final void setCallThisInit(final boolean value)
    {
        callThisInit_ = value;
    }
    /**
     * The class type supplies the definition, the super type and the target-language names used by
     * the writers and the main builders.
     */
    private ClassType classType_;
    public final ClassType getClassType()
    {
        return CheckProperty.isDefined(this, "classType", classType_);
    }
    public final void setClassType(final ClassType value)
    {
        classType_ = value;
    }
    /**
     * Holds only fields added through newConstantField; hasConstantField searches this list.
     */
    private FieldList constantFields_ = new FieldList();
    public final FieldList getConstantFields()
    {
        return constantFields_;
    }
    public final void setConstantFields(final FieldList value)
    {
        constantFields_ = value;
    }
    /**
     * Set by newConstructor to the constructor it adds.
     */
    private MethodWriter constructor_;
    public final MethodWriter getConstructor()
    {
        return constructor_;
    }
    public final void setConstructor(final MethodWriter value)
    {
        constructor_ = value;
    }
    /**
     * When set, this text replaces the generated declaration line; C# turns its single quotes into
     * double quotes, and in Swift a type alias ends the class there.
     */
    private String declaration_;
    public final String getDeclaration()
    {
        return declaration_;
    }
    public final void setDeclaration(final String value)
    {
        declaration_ = value;
    }
    private ClassDef definition_;
    public final ClassDef getDefinition()
    {
        return definition_;
    }
    public final void setDefinition(final ClassDef value)
    {
        definition_ = value;
    }
    private String docText_ = "";
    public final String getDocText()
    {
        return docText_;
    }
    public final void setDocText(final String value)
    {
        docText_ = value;
    }
    private MethodWriterMap dynamicNewMap_ = new MethodWriterMap();
    public final MethodWriterMap getDynamicNewMap()
    {
        return dynamicNewMap_;
    }
    public final void setDynamicNewMap(final MethodWriterMap value)
    {
        dynamicNewMap_ = value;
    }
    /**
     * The raw-value type of an enumeration; string, long and other bases each change how the
     * writers build lookups.
     */
    private Type enumBase_;
    public final Type getEnumBase()
    {
        return CheckProperty.isDefined(this, "enumBase", enumBase_);
    }
    public final void setEnumBase(final Type value)
    {
        enumBase_ = value;
    }
    /**
     * All fields in declaration order; each writer notes its length before writing methods, and
     * entries added later are written in the placeholder block.
     */
    private FieldList fields_ = new FieldList();
    public final FieldList getFields()
    {
        return fields_;
    }
    public final void setFields(final FieldList value)
    {
        fields_ = value;
    }
    private int generationPass_ = 0;
    public final int getGenerationPass()
    {
        return generationPass_;
    }
    public final void setGenerationPass(final int value)
    {
        generationPass_ = value;
    }
    private FieldList instanceFields_ = new FieldList();
    public final FieldList getInstanceFields()
    {
        return instanceFields_;
    }
    public final void setInstanceFields(final FieldList value)
    {
        instanceFields_ = value;
    }
    /**
     * Interface names, joined as written into the declaration; writeSwift may insert AnyObject at
     * the front.
     */
    private StringList interfaces_;
    public final StringList getInterfaces()
    {
        return CheckProperty.isDefined(this, "interfaces", interfaces_);
    }
    public final void setInterfaces(final StringList value)
    {
        interfaces_ = value;
    }
    private boolean isAbstract_ = false;
    public final boolean isAbstract()
    {
        return isAbstract_;
    }
    public final void setAbstract(final boolean value)
    {
        isAbstract_ = value;
    }
    private boolean isEnum_ = false;
    public final boolean isEnum()
    {
        return isEnum_;
    }
    public final void setEnum(final boolean value)
    {
        isEnum_ = value;
    }
    private boolean isExample_ = false;
    public final boolean isExample()
    {
        return isExample_;
    }
    public final void setExample(final boolean value)
    {
        isExample_ = value;
    }
    private boolean isException_ = false;
    public final boolean isException()
    {
        return isException_;
    }
    public final void setException(final boolean value)
    {
        isException_ = value;
    }
    /**
     * An exception base gets the platform's exception type as base and the protected constructor
     * in Java; an exception class gets it in C#.
     */
    private boolean isExceptionBase_ = false;
    public final boolean isExceptionBase()
    {
        return isExceptionBase_;
    }
    public final void setExceptionBase(final boolean value)
    {
        isExceptionBase_ = value;
    }
    private boolean isFinal_ = false;
    public final boolean isFinal()
    {
        return isFinal_;
    }
    public final void setFinal(final boolean value)
    {
        isFinal_ = value;
    }
    private boolean isHidden_ = false;
    public final boolean isHidden()
    {
        return isHidden_;
    }
    public final void setHidden(final boolean value)
    {
        isHidden_ = value;
    }
    private boolean isInterface_ = false;
    public final boolean isInterface()
    {
        return isInterface_;
    }
    public final void setInterface(final boolean value)
    {
        isInterface_ = value;
    }
    private boolean isInternal_ = false;
    public final boolean isInternal()
    {
        return isInternal_;
    }
    public final void setInternal(final boolean value)
    {
        isInternal_ = value;
    }
    /**
     * Marks the class whose writer adds the program entry point before writing methods.
     */
    private boolean isMain_ = false;
    public final boolean isMain()
    {
        return isMain_;
    }
    public final void setMain(final boolean value)
    {
        isMain_ = value;
    }
    private boolean isStatic_ = false;
    public final boolean isStatic()
    {
        return isStatic_;
    }
    public final void setStatic(final boolean value)
    {
        isStatic_ = value;
    }
    /**
     * Enumeration members, each with a name and a constant value, walked several times in each
     * writer: for declarations, lookups and raw values.
     */
    private MemberDefList members_ = MemberDefList.empty;
    public final MemberDefList getMembers()
    {
        return members_;
    }
    public final void setMembers(final MemberDefList value)
    {
        members_ = value;
    }
    /**
     * The methods to write; the C#, Java, C++, Objective-C and Swift writers sort this list in
     * place, and writeTS replaces it with a fresh list for each round.
     */
    private MethodWriterList methods_ = new MethodWriterList();
    public final MethodWriterList getMethods()
    {
        return methods_;
    }
    public final void setMethods(final MethodWriterList value)
    {
        methods_ = value;
    }
    private String name_ = "";
    public final String getName()
    {
        return name_;
    }
    public final void setName(final String value)
    {
        name_ = value;
    }
    /**
     * Nested classes; when they are written inside their outer class, each is written first and
     * its text appended into the outer body.
     */
    private ClassWriterList nestedClasses_ = new ClassWriterList();
    public final ClassWriterList getNestedClasses()
    {
        return nestedClasses_;
    }
    public final void setNestedClasses(final ClassWriterList value)
    {
        nestedClasses_ = value;
    }
    /**
     * Nesting depth, used for indentation: in Java a class at level 1 is indented 4 spaces and its
     * methods 8.
     */
    private int nestingLevel_ = 0;
    public final int getNestingLevel()
    {
        return nestingLevel_;
    }
    public final void setNestingLevel(final int value)
    {
        nestingLevel_ = value;
    }
    /**
     * An open enumeration also accepts raw values outside its members, yielding new instances or a
     * catch-all case instead of an error.
     */
    private boolean openEnumeration_ = false;
    public final boolean getOpenEnumeration()
    {
        return openEnumeration_;
    }
    public final void setOpenEnumeration(final boolean value)
    {
        openEnumeration_ = value;
    }
    public String optionalMutexEnabled = ""; /* in some cases, members that are optional and inherently mutually exclusive name their enable-flag in a special way */
    public String optionalMutexName; /* mutex group for the pattern */
    public String optionalMutexField; /* first member for the pattern */
    /**
     * The package writer that receives the C++ and Objective-C header text.
     */
    private PackageWriter parent_;
    public final PackageWriter getParent()
    {
        return CheckProperty.isDefined(this, "parent", parent_);
    }
    public final void setParent(final PackageWriter value)
    {
        parent_ = value;
    }
    /**
     * The dotted qualified name, from which output paths and the Objective-C class name are built.
     */
    private String qualifiedName_ = "";
    public final String getQualifiedName()
    {
        return qualifiedName_;
    }
    public final void setQualifiedName(final String value)
    {
        qualifiedName_ = value;
    }
    private FieldList staticFields_ = new FieldList();
    public final FieldList getStaticFields()
    {
        return staticFields_;
    }
    public final void setStaticFields(final FieldList value)
    {
        staticFields_ = value;
    }
    /**
     * When set, this name is the base class and takes precedence over the class type's super type.
     */
    private String superName_;
    public final String getSuperName()
    {
        return superName_;
    }
    public final void setSuperName(final String value)
    {
        superName_ = value;
    }
    private String swiftAsyncStyle_;
    public final String getSwiftAsyncStyle()
    {
        return swiftAsyncStyle_;
    }
    public final void setSwiftAsyncStyle(final String value)
    {
        swiftAsyncStyle_ = value;
    }
    /**
     * The package or namespace the class is declared in; C++ turns its dots into ::.
     */
    private String targetPackage_ = "";
    public final String getTargetPackage()
    {
        return targetPackage_;
    }
    public final void setTargetPackage(final String value)
    {
        targetPackage_ = value;
    }
    /**
     * Verbatim snippets, each tagged with a language; the writers emit the tagged ones at fixed
     * places in the header or implementation.
     */
    private VerbatimCodeList verbatimCode_ = new VerbatimCodeList();
    public final VerbatimCodeList getVerbatimCode()
    {
        return verbatimCode_;
    }
    public final void setVerbatimCode(final VerbatimCodeList value)
    {
        verbatimCode_ = value;
    }
}
