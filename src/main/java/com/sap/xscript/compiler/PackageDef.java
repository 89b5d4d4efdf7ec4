/*
 * Compiles one xscript package and exports its declarations as an .xs interface file. Each class
 * is prepared in four ordered steps (prepare1 to prepare4): it is registered in the compiler's
 * class map and given a type, its super and exception types are linked, its member types are
 * resolved, and its default parameter values are parsed before it is flagged as prepared.
 * compile() makes this package the compiler's current package and builds the main, test and thread
 * helper classes. It then compiles the classes from a stack, in repeated passes, until no new
 * classes appear, checks test coverage, writes the output and exports. compileNow() compiles a
 * single class on demand while compile() runs, using the package writer that compile() stored.
 */
package com.sap.xscript.compiler;

import static com.sap.xscript.core.CharBuffer.join3;
import static com.sap.xscript.core.CharBuffer.join4;
import static com.sap.xscript.core.StringFunction.replaceAll;
import static com.sap.xscript.core.StringOperator.equal;
import static com.sap.xscript.core.StringOperator.notEqual;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileWriter;

/**
 * Mutable holder for package metadata. The attributes, compiler and location getters go through
 * CheckProperty.isDefined and are treated as required; the namespace strings may stay null, and
 * name, docText and the two lists start with non-null defaults.
 */
public class PackageDef
{

    /**
     * The writer passed in receives a ClassWriter for every compiled class and is written out only
     * after every generation pass has finished.
     */
    public void compile(PackageWriter pw)
    {
        Compiler compiler = getCompiler();
        // This package stays registered as the compiler's current package for the whole compile
        // and is cleared again as the last step.
        compiler.setCompilingPackage(this);
        
        // Stored so that compileNow, when called during this compile, can add its class to the
        // same writer.
        setPackageWriter(pw);
        if (compiler.DEBUG()) compiler.trace(CharBuffer.join2("Compile package: ", getName()));
        
        // prepare main, test and thread classes
        {
            ClassDefList cls_list = getClassList();
            int cls_count = cls_list.length();
            for (int cls_index=0; cls_index<cls_count; cls_index++)
            {
                ClassDef cls = cls_list.get(cls_index);
                // Imported and template classes get no generated helpers. A class carrying several
                // of the main, test and thread attributes gets each matching generator call.
                if (cls.isImported()) continue;
                if (cls.isTemplate()) continue;
                Attributes attributes = cls.getAttributes();
                if (attributes.getMain()) MainClass.compile(cls);
                if (attributes.getTest()) TestClass.compile(cls);
                if (attributes.getThread()) ThreadClass.compile(cls);
            }
        }
        
        // compile classes
        {
            // Used as a LIFO stack: the last entry is handled first, so top-level classes compile
            // in reverse list order, and nested classes pushed on top are finished before their
            // outer class.
            ClassDefList stack = new ClassDefList();
            stack.addAll(getClassList());
            
            // Counts rounds of the outer loop. Compiling can append classes to the package's class
            // list. Example: a list of 10 grows to 12, so slice(10, 12) is pushed and compiled
            // with generationPass 2.
            int generationPass = 1;
            while (true)
            {
                // Snapshot taken before draining the stack, so that any classes added during this
                // round can be detected afterwards.
                int oldCount = getClassList().length();
                
                while (stack.length() != 0)
                {
                    ClassDef stackClass = stack.last();
                    
                    // These classes are popped without producing a writer, which also drops
                    // classes that compileNow already handled, since it sets skipCompile.
                    if (stackClass.isTemplate() || stackClass.isCompiled() || stackClass.getSkipCompile() || stackClass.getAttributes().getNoCompile())
                    {
                        stack.removeLast();
                    }
                    else if (stackClass.isGenericList() && (compiler.getGenerateJava() || compiler.getGenerateCS() || compiler.getGenerateJS() || compiler.getGenerateSwift()))
                    {
                        // do not compile generated empty list classes for java, cs, js and swift
                        stack.removeLast();
                    }
                    else if (compiler.getTargetNestedClasses() && stackClass.getNestedClasses().length() != 0)
                    {
                        // Any nested class that is neither compiled nor skipped is pushed above
                        // the outer class. The outer class stays below them on the stack and is
                        // examined again once they are popped.
                        boolean allNestedCompiled = true;
                        ClassDefList nested_list = stackClass.getNestedClasses();
                        int nested_count = nested_list.length();
                        for (int nested_index=0; nested_index<nested_count; nested_index++)
                        {
                            ClassDef nested = nested_list.get(nested_index);
                            if (!nested.isCompiled() && !nested.getSkipCompile())
                            {
                                stack.add(nested);
                                allNestedCompiled = false;
                            }
                        }
                        // Leaves the outer class on the stack, so the loop continues with the last
                        // nested class just pushed.
                        if (!allNestedCompiled)
                        {
                            // compile all nested before we compile this class
                            continue;
                        }
                        
                        // The generation pass is recorded on the writer so that the output can
                        // tell which round produced the class.
                        ClassWriter cw = pw.newClass(stackClass.targetName(), stackClass.getType());
                        cw.setDefinition(stackClass);
                        cw.setNestingLevel(stackClass.getNestingLevel());
                        cw.setGenerationPass(generationPass);
                        setTargetPackage(cw, stackClass);
                        stackClass.compile(cw);
                        stackClass.setCompiled(true);
                        stack.removeLast();
                        
                        // After the outer class is compiled, the writer of each non-skipped nested
                        // class is attached to its nested list. This relies on each nested class
                        // holding its own writer from its earlier compile.
                        if (compiler.getTargetNestedClasses() && stackClass.getNestedClasses().length() != 0)
                        {
                            ClassDefList stackNestedList = stackClass.getNestedClasses();
                            int stackNestedCount = stackNestedList.length();
                            for (int stackNestedIndex=0; stackNestedIndex<stackNestedCount; stackNestedIndex++)
                            {
                                ClassDef stackNested = stackNestedList.get(stackNestedIndex);
                                if (!stackNested.getSkipCompile())
                                {
                                    stackClass.getClassWriter().getNestedClasses().add(stackNested.getClassWriter());
                                }
                            }
                        }
                    }
                    else
                    {
                        // Ordinary path: one writer per class, configured the same way as in the
                        // nested branch.
                        ClassWriter cw = pw.newClass(stackClass.targetName(), stackClass.getType());
                        cw.setDefinition(stackClass);
                        cw.setNestingLevel(stackClass.getNestingLevel());
                        cw.setGenerationPass(generationPass);
                        setTargetPackage(cw, stackClass);
                        stackClass.compile(cw);
                        stackClass.setCompiled(true);
                        stack.removeLast();
                    }
                }
                
                int newCount = getClassList().length();
                
                // A round that added no classes ends the loop. Otherwise only the newly appended
                // classes are pushed for the next pass.
                if (oldCount == newCount) break;
                
                stack.addAll(getClassList().slice(oldCount, newCount));
                
                generationPass++;
            }
        }
        
        // report tests without coverage functions
        {
            // Only local test classes that declare a test coverage attribute are checked, and a
            // value of "no.coverage" opts out. The check passes when any function named run
            // reports global coverage.
            ClassDefList classList = getClassList();
            int classCount = classList.length();
            for (int classIndex=0; classIndex<classCount; classIndex++)
            {
                ClassDef coverageClass = classList.get(classIndex);
                if (coverageClass.isImported()) continue;
                if (coverageClass.isTemplate()) continue;
                
                Attributes classAttributes = coverageClass.getAttributes();
                if (!classAttributes.getTest()) continue;
                
                String testCoverage = classAttributes.getTestCoverage();
                if (testCoverage == null) continue; // class test has no test coverage attribute
                if (NullableString.hasValue(testCoverage, "no.coverage")) continue; // class test has no coverage (fine)
                
                boolean runCoverage = false;
                
                FunctionDefList f_list = coverageClass.getAllFunctions();
                int f_count = f_list.length();
                for (int f_index=0; f_index<f_count; f_index++)
                {
                    FunctionDef f = f_list.get(f_index);
                    if (!equal(f.getName(), "run")) continue;
                    // An OR is used so that, if several functions are named run, one covered
                    // overload is enough.
                    runCoverage = runCoverage || f.hasGlobalCoverage();
                }
                
                if (!runCoverage)
                {
                    // Reported as a type error at the class's location. The loop continues with
                    // the other classes.
                    compiler.typeError(compiler.getErrorMessages().missingTestCoverageForClass(coverageClass.getName()), coverageClass.getLocation());
                }
            }
        }
        
        // Written only after every pass, so classes generated in later passes are included. The
        // package writer and the current package are then cleared.
        pw.writeAll();
        export();
        setPackageWriter(null);
        compiler.setCompilingPackage(null);
    }

    /**
     * Compiles one class immediately, outside the stack order used by compile(). It needs a
     * package writer to be set, which compile() does.
     */
    public void compileNow(ClassDef cls)
    {
        if (cls.isTemplate()) return;
        if (cls.getSkipCompile()) return;
        if (cls.getAttributes().getNoCompile()) return;
        
        Compiler compiler = getCompiler();
        
        // The compiler's current stack is swapped for a fresh one and restored at the end, so the
        // caller's compile state is not disturbed.
        Stack restoreStack = compiler.getStack();
        compiler.setStack(createStack(compiler));
        // Runs the four prepare steps on this class first, in case it has not been prepared yet.
        prepareNow(cls);
        
        PackageWriter pw = NullableObject.getValue(getPackageWriter());
        
        // Unlike the main loop, no definition, nesting level or generation pass is set on this
        // writer.
        ClassWriter cw = pw.newClass(cls.targetName(), cls.getType());
        setTargetPackage(cw, cls);
        cls.compile(cw);
        // Marks the class as skipped rather than compiled, so the main loop and every prepare step
        // will pass over it from now on.
        cls.setSkipCompile(true);
        
        compiler.setStack(restoreStack);
    }

    /**
     * Writes the package header, its imports and every class's export into one .xs file.
     */
    public void export()
    {
        Compiler compiler = getCompiler();
        
        if (compiler.getExportNone()) return;
        
        // An export name set on the compiler replaces the package name. Example: home dir "/h" and
        // package "a.b" give "/h/import/a.b.xs", or "/h/docs/a.b.xs" when generating HTML.
        String exportName = (compiler.getExportName() != null) ? NullableString.getValue(compiler.getExportName()) : getName();
        
        if (compiler.VERBOSE()) compiler.exporting(exportName);
        
        String file = (compiler.getGenerateHTML()) ? 
            join4(compiler.getHomeDir(), "/docs/", exportName, ".xs") :
            join4(compiler.getHomeDir(), "/import/", exportName, ".xs");
        
        file = FileManager.resolveName(file);
        
        CharBuffer code = new CharBuffer();
        
        if (compiler.getGenerateHTML())
        {
            // Source location output is only emitted in HTML generation mode.
            getLocation().export(code, 0);
        }
        
        DocText.export(compiler, code, getDocText(), false);
        // Produces a header such as: package a.b, then a brace block containing one line per
        // namespace that is set, e.g. java : "x.y", and then a closing brace.
        code.append(join3("package ", getName(), "\n"));
        
        code.append("{\n");
        if (getJavaPackage() != null) code.append(join3("    java : \"", getJavaPackage(), "\",\n"));
        if (getCppNamespace() != null) code.append(join3("    cpp : \"", getCppNamespace(), "\",\n"));
        if (getCsNamespace() != null) code.append(join3("    cs : \"", getCsNamespace(), "\",\n"));
        if (getJsNamespace() != null) code.append(join3("    js : \"", getJsNamespace(), "\",\n"));
        if (getOcNamespace() != null) code.append(join3("    oc : \"", getOcNamespace(), "\",\n"));
        if (getSwiftNamespace() != null) code.append(join3("    swift : \"", getSwiftNamespace(), "\",\n"));
        code.append("}\n");
        
        if (getImportList().length() != 0)
        {
            code.append("\n");
            ImportDefList imp_list = getImportList();
            int imp_count = imp_list.length();
            for (int imp_index=0; imp_index<imp_count; imp_index++)
            {
                ImportDef imp = imp_list.get(imp_index);
                code.append(join3("import ", imp.getName(), ";\n"));
            }
        }
        
        // The class list is sorted with ClassNameComparer before the classes are exported.
        ClassNameComparer.sort(getClassList());
        ClassDefList cls_list = getClassList();
        int cls_count = cls_list.length();
        for (int cls_index=0; cls_index<cls_count; cls_index++)
        {
            ClassDef cls = cls_list.get(cls_index);
            cls.export(code);
        }
        
        if (compiler.VERBOSE()) compiler.writing(file);
        // The parent directory is created before writing, so a missing docs or import folder does
        // not make the write fail.
        FileManager.createParent(file);
        TextFileWriter.writeFile(file, code.toString());
    }

    public final Attributes getAttributes() { return CheckProperty.isDefined(this, "attributes", attributes_); }

    public final ClassDefList getClassList() { return classList_; }

    public final Compiler getCompiler() { return CheckProperty.isDefined(this, "compiler", compiler_); }

    public final String getCppNamespace() { return cppNamespace_; }

    public final String getCsNamespace() { return csNamespace_; }

    public final String getDocText() { return docText_; }

    public final ImportDefList getImportList() { return importList_; }

    public final String getJavaPackage() { return javaPackage_; }

    public final String getJsNamespace() { return jsNamespace_; }

    public final Location getLocation() { return CheckProperty.isDefined(this, "location", location_); }

    public final String getMyTargetName() { return myTargetName_; }

    public final String getName() { return name_; }

    public final String getOcNamespace() { return ocNamespace_; }

    public final PackageWriter getPackageWriter() { return packageWriter_; }

    public final String getSwiftNamespace() { return swiftNamespace_; }

    /**
     * Returns true for the package's own name or for any import whose name matches exactly; no
     * other name forms are compared.
     */
    public boolean hasImport(String name)
    {
        if (equal(name, getName())) return true;
        ImportDefList imp_list = getImportList();
        int imp_count = imp_list.length();
        for (int imp_index=0; imp_index<imp_count; imp_index++)
        {
            ImportDef imp = imp_list.get(imp_index);
            if (equal(imp.getName(), name)) return true;
        }
        return false;
    }

    /**
     * Recurses up the super-class chain first, so a super class has already inherited names from
     * its own ancestors before they are copied down. A function takes over the Swift name and
     * labels only when it has no Swift name of its own and the same-named super function has one.
     * Example: if A.foo has a Swift name and B extends A overrides foo without one, then B.foo
     * receives it. The forFunction result is discarded; the call is made only for its update.
     */
    public void inheritSwiftNames(ClassDef cls)
    {
        ClassDef sc = cls.superClass();
        if (sc != null)
        {
            inheritSwiftNames(sc);
            FunctionDefList f_list = cls.getFunctionList();
            int f_count = f_list.length();
            for (int f_index=0; f_index<f_count; f_index++)
            {
                FunctionDef f = f_list.get(f_index);
                
                FunctionDef inherited = sc.findFunction(f.getName());
                if (inherited == null) continue;
                
                if (f.getAttributes().getSwiftName() != null) continue;
                if (inherited.getAttributes().getSwiftName() == null) continue;
                
                f.getAttributes().setSwiftName(inherited.getAttributes().getSwiftName());
                f.getAttributes().setSwiftLabels(inherited.getAttributes().getSwiftLabels());
                
                // update swift names and labels
                Ignore.valueOf_any(f.getParameters().forFunction(f));
            }
        }
    }

    public final boolean isImported() { return isImported_; }

    /**
     * First prepare step. It binds the class to this package, registers it in the compiler's class
     * map and creates its type.
     */
    public void prepare1(ClassDef cls)
    {
        if (cls.isPrepared()) return;
        if (cls.isTemplate()) return;
        if (cls.getSkipCompile()) return;
        
        Compiler compiler = getCompiler();
        
        cls.setMyPackage(this);
        cls.setPackageName(getName());
        
        ClassDef existingClass = compiler.getClassMap().get(cls.getName());
        // A duplicate is reported only when the same name is already mapped in the same package
        // from a different location; HTML generation skips this check. The map entry is
        // overwritten in every case.
        if (existingClass != null && !compiler.getGenerateHTML() && NullableString.equal(existingClass.getPackageName(), cls.getPackageName()) && notEqual(existingClass.getLocation().toString(), cls.getLocation().toString()))
        {
            compiler.syntaxError(compiler.getErrorMessages().duplicateMember("class", cls.getName(), existingClass.getLocation().toString()), cls.getLocation());
        }

        // The class is registered under four keys: its plain name, its qualified name, and both of
        // these with "$" replaced by ".". Example: "Outer$Inner" is also found as "Outer.Inner".
        compiler.getClassMap().set(cls.getName(), cls);
        compiler.getClassMap().set(replaceAll(cls.getName(), "$", "."), cls);
        compiler.getClassMap().set(cls.qualifiedName(), cls);
        compiler.getClassMap().set(replaceAll(cls.qualifiedName(), "$", "."), cls);
        
        // Created as non-nullable. Outside bootstrap mode the type name is then replaced with its
        // xsQualified form.
        cls.setType(createClassType(cls.getAttributes().isGeneric(), false, cls.getName(), cls, cls.isException(), cls.isInterface()));
        
        if (!compiler.getBootstrap()) cls.getType().setName(cls.getType().xsQualified());
    }

    /**
     * Second step. It needs the super class's type, set by prepare1 on that class, and it gives
     * exception classes a default super type.
     */
    public void prepare2(ClassDef cls)
    {
        if (cls.isPrepared()) return;
        if (cls.isTemplate()) return;
        if (cls.getSkipCompile()) return;

        Compiler compiler = getCompiler();
        
        if (cls.getSuperName() != null) cls.getType().setSuperType(NullableObject.getValue(cls.superClass()).getType());
        
        // A class named ExceptionBase becomes the exception root only in bootstrap mode or inside
        // the xscript.core package.
        if (equal(cls.getName(), "ExceptionBase"))
        {
            if (compiler.getBootstrap() || NullableString.hasValue(cls.getPackageName(), "xscript.core"))
            {
                cls.setException(true);
                cls.setExceptionBase(true);
                cls.getType().setException_(true);
            }
        }
        
        // An exception class with no declared super type gets FatalException when it is fatal and
        // ExceptionBase otherwise. ExceptionBase itself is left without a super type.
        if (cls.getType().getSuperType() == null && cls.isException())
        {
            if (cls.getType().isFatal())
            {
                cls.getType().setSuperType(compiler.coreClassType("FatalException", cls.getLocation()));
            }
            else if (!cls.isExceptionBase())
            {
                cls.getType().setSuperType(compiler.coreClassType("ExceptionBase", cls.getLocation()));
            }
        }
        
        // Reached when a class named ExceptionBase was not marked as the root by the check above;
        // it is reported as an internal error naming its package.
        if (equal(cls.getName(), "ExceptionBase"))
        {
            if (!cls.isExceptionBase())
            {
                compiler.internalError(join3(cls.getName(), ": packageName = ", cls.getPackageName()), cls.getLocation());
            }
        }
    }

    /**
     * Third step. It resolves the declared type names of constants, properties, function results
     * and parameters through the compiler, and links each function to its class.
     */
    public void prepare3(ClassDef cls)
    {
        if (cls.isPrepared()) return;
        if (cls.isTemplate()) return;
        if (cls.getSkipCompile()) return;
        
        Compiler compiler = getCompiler();

        {
            // prepare constants
            ConstantDefList c_list = cls.getConstantList();
            int c_count = c_list.length();
            for (int c_index=0; c_index<c_count; c_index++)
            {
                ConstantDef c = c_list.get(c_index);
                c.setType(compiler.resolveType(c.getTypeName(), c.getLocation()));
            }
        }

        {
            // prepare properties
            PropertyDefList p_list = cls.getPropertyList();
            int p_count = p_list.length();
            for (int p_index=0; p_index<p_count; p_index++)
            {
                PropertyDef p = p_list.get(p_index);
                p.setType(compiler.resolveType(p.getTypeName(), p.getLocation()));
            }
        }
        
        {
            // prepare functions
            FunctionDefList f_list = cls.getFunctionList();
            int f_count = f_list.length();
            for (int f_index=0; f_index<f_count; f_index++)
            {
                FunctionDef f = f_list.get(f_index);
                f.setMyClass(cls);
                f.setType(compiler.resolveType(f.getTypeName(), f.getLocation()));
                
                // resolve parameter types
                CodeParameterList param_list = f.getParameters();
                int param_count = param_list.length();
                for (int param_index=0; param_index<param_count; param_index++)
                {
                    CodeParameter param = param_list.get(param_index);
                    param.setType(compiler.resolveType(param.getTypeName(), param.getLocation()));
                }
            }
        }
    }

    /**
     * Fourth step, which must follow prepare3: default values are converted with the parameter
     * types that prepare3 resolved.
     */
    public void prepare4(ClassDef cls)
    {
        if (cls.isPrepared()) return;
        if (cls.isTemplate()) return;
        if (cls.getSkipCompile()) return;

        Compiler compiler = getCompiler();
        
        {
            FunctionDefList f_list = cls.getFunctionList();
            int f_count = f_list.length();
            for (int f_index=0; f_index<f_count; f_index++)
            {
                FunctionDef f = f_list.get(f_index);

                // parse default parameter values
                CodeParameterList param_list = f.getParameters();
                int param_count = param_list.length();
                for (int param_index=0; param_index<param_count; param_index++)
                {
                    CodeParameter param = param_list.get(param_index);
                    TokenList valueTokens = param.getValueTokens();
                    // In HTML generation the default-value tokens are left unparsed.
                    if (valueTokens != null && !compiler.getGenerateHTML())
                    {
                        Value value = createValueParser(compiler).parseAll(valueTokens);
                        param.setValue(TypeConversion.convertArgument(param.getType(), value));
                    }
                }
            }
        }
        
        if (compiler.getGenerateSwift())
        {
            // inherit Swift names and labels
            inheritSwiftNames(cls);
        }
        
        // A class counts as a generic list only when it is generic and its type reports an
        // optional item type. The compile loop skips such classes for some targets.
        cls.setGenericList(cls.getAttributes().isGeneric() && cls.getType().getOptionalItemType() != null);
        
        // Set last, so a repeated call of any of the prepare steps returns early once all four
        // have run.
        cls.setPrepared(true);
    }

    /**
     * Runs all four steps for a single class. The super type lookup in prepare2 still depends on
     * the super class having been through prepare1.
     */
    public void prepareNow(ClassDef cls)
    {
        if (cls.isPrepared()) return;
        if (cls.isTemplate()) return;
        if (cls.getSkipCompile()) return;

        prepare1(cls);
        prepare2(cls);
        prepare3(cls);
        prepare4(cls);
    }

    public final void setAttributes(Attributes value) { attributes_ = value; }

    private Attributes attributes_;

    public final void setClassList(ClassDefList value) { classList_ = value; }

    private ClassDefList classList_ = new ClassDefList();

    public final void setCompiler(Compiler value) { compiler_ = value; }

    private Compiler compiler_;

    public final void setCppNamespace(String value) { cppNamespace_ = value; }

    private String cppNamespace_;

    public final void setCsNamespace(String value) { csNamespace_ = value; }

    private String csNamespace_;

    public final void setDocText(String value) { docText_ = value; }

    private String docText_ = "";

    public final void setImportList(ImportDefList value) { importList_ = value; }

    private ImportDefList importList_ = new ImportDefList();

    public final void setImported(boolean value) { isImported_ = value; }

    private boolean isImported_ = false;

    public final void setJavaPackage(String value) { javaPackage_ = value; }

    private String javaPackage_;

    public final void setJsNamespace(String value) { jsNamespace_ = value; }

    private String jsNamespace_;

    public final void setLocation(Location value) { location_ = value; }

    private Location location_;

    public final void setMyTargetName(String value) { myTargetName_ = value; }

    /**
     * Cache for targetName(): null until the first call computes it.
     */
    private String myTargetName_;

    public final void setName(String value) { name_ = value; }

    private String name_ = "";

    public final void setOcNamespace(String value) { ocNamespace_ = value; }

    private String ocNamespace_;

    public final void setPackageWriter(PackageWriter value) { packageWriter_ = value; }

    private PackageWriter packageWriter_;

    public final void setSwiftNamespace(String value) { swiftNamespace_ = value; }

    private String swiftNamespace_;

    /**
     * For Java and C#, the target package is the class's qualified target name without its last
     * segment, e.g. "com.x.Foo" gives "com.x". Every other language code uses the package's
     * targetName().
     */
    public void setTargetPackage(ClassWriter cw, ClassDef cls)
    {
        switch (getCompiler().getLanguage())
        {
        case 4: // Java
        case 2: // C#
            cw.setTargetPackage(StringFunction.beforeLast(cls.qualifiedTarget(), "."));
            break;
        default:
            cw.setTargetPackage(targetName());
            break;
        }
    }

    /**
     * Computed once and cached in myTargetName. The language code selects the matching namespace
     * property, and an unlisted code leaves it null. With no namespace set, JS, OC and Swift
     * generation use "" and other generation uses the package name, e.g. "a.b".
     */
    public String targetName()
    {
        if (getMyTargetName() == null)
        {
            Compiler compiler = getCompiler();
            String ns = null;
            switch (compiler.getLanguage())
            {
                case 4: ns = getJavaPackage(); break;
                case 1: ns = getCppNamespace(); break;
                case 2: ns = getCsNamespace(); break;
                case 5: ns = getJsNamespace(); break;
                case 6: ns = getOcNamespace(); break;
                case 7: ns = getSwiftNamespace(); break;
            }
            if (ns == null)
            {
                if (compiler.getGenerateJS() || compiler.getGenerateOC() || compiler.getGenerateSwift())
                {
                    ns = "";
                }
                else
                {
                    ns = getName();
                }
            }
            setMyTargetName(NullableString.getValue(ns));
        }
        return NullableString.getValue(getMyTargetName());
    }

    /**
     * New Stack bound to the compiler, used by compileNow for an isolated compile.
     */
    private static Stack createStack(Compiler compiler)
    {
        Stack stack = new Stack();
        stack.setCompiler(compiler);
        return stack;
    }

    /**
     * Builds a ClassType from the given flags. prepare1 always passes false for nullable.
     */
    private static ClassType createClassType(boolean isGeneric, boolean isNullable, String name, ClassDef definition, boolean isException, boolean isInterface)
    {
        ClassType type = new ClassType();
        type.setGeneric_(isGeneric);
        type.setNullable(isNullable);
        type.setName(name);
        type.setDefinition(definition);
        type.setException_(isException);
        type.setInterface_(isInterface);
        return type;
    }

    /**
     * New ValueParser bound to the compiler. prepare4 creates one per default value.
     */
    private static ValueParser createValueParser(Compiler compiler)
    {
        ValueParser parser = new ValueParser();
        parser.setCompiler(compiler);
        return parser;
    }

}
