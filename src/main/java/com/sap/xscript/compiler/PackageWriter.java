/*
 * Collects the class writers of one package, drives their output for the selected target language,
 * and then writes the package-level files. writeAll copies the classes into a sorted list, calls
 * the begin step for the language, writes each class, and finishes with the matching end step. The
 * begin steps put a version line, include guards, imports or forward declarations into this
 * writer's buffer. The end steps close those guards and save the buffer to files named after the
 * output name; for C++ and Objective-C they also build a source file that includes or inlines each
 * class file. Classes are kept in creation order in one list and in sorted order in the other.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;

public class PackageWriter extends CodeWriter {
    private String name_ = "";
    /**
     * Base of every package-level file name and guard macro; for example, "core" gives core.hpp
     * and CORE_HPP.
     */
    private String outputName_ = "";
    private PackageDef myPackage_;
    /**
     * Holds the classes in the order newClass created them; the end steps walk this list when they
     * include or inline class files.
     */
    private ClassWriterList classes_ = new ClassWriterList();
    /**
     * writeAll replaces this with a sorted copy of classes_; the begin steps, the class loop and
     * the Objective-C internal header use this order.
     */
    private ClassWriterList sortedClasses_ = new ClassWriterList();

    /** {@docgen:api}
        @exclude

        Special method to be called for the C++ code generation.
    */
    public void beginCPP() {
        Compiler compiler = getCompiler();
        if (compiler.getGenerateVersion()) {
            writeln("//# " + Compiler.getProduct() + " " + Compiler.version);
            gap();
        }

        // The guard opened here is closed by the #endif that endCPP writes before it saves the
        // header.
        String macro_hpp = StringFunction.toUpperCase(getOutputName()) + "_HPP";
        writeln("#ifndef " + macro_hpp);
        writeln("#define " + macro_hpp);
        newline();

        // Each class is declared ahead, with its pointer type <class>_ptr, so the class
        // declarations can name each other's pointer types in any order; base classes come
        // first (BaseClassWriterComparer).
        ClassWriterList cw_list = getSortedClasses();
        int cw_count = cw_list.length(); for (int cw_index = 0; cw_index < cw_count; cw_index++) {
            ClassWriter cw = cw_list.get(cw_index);
            // A nested class is declared inside its outer class.
            if (cw.getNestingLevel() != 0 && compiler.getTargetNestedClasses()) {
                continue;
            }
            String cppName = cw.getClassType().cppNameNoPtr();
            // Splits at the last "::", so a::b::Foo gives namespace a::b and simple name Foo.
            String namespace = StringFunction.beforeLast(cppName, "::");
            String simpleName = StringFunction.afterLast(cppName, "::");
            // An enum on a number base is a scoped C++ enum (ClassWriter.writeCPP), held by value.
            if (cw.isEnum() && cw.getEnumBase() != Type.STRING) {
                writeln("namespace " + namespace + " { enum class " + simpleName + " : " + cw.getEnumBase().cppName() + "; }");
            } else {
                writeln("namespace " + namespace + " { class " + simpleName + "; typedef " + simpleName + "* " + simpleName + "_ptr; }");
            }
        }
    }

    /** {@docgen:api}
        @exclude

        Special method to be called for the JavaScript code generation.
    */
    public void beginJS() {
        Compiler compiler = getCompiler();
        if (compiler.getGenerateVersion()) {
            writeln("//# " + Compiler.getProduct() + " " + Compiler.version);
        }

        // Each configured import is written verbatim at the top of the output, followed by a
        // semicolon.
        com.sap.xscript.data.StringList tsImport_list = compiler.getTsImports();
        int tsImport_count = tsImport_list.length(); for (int tsImport_index = 0; tsImport_index < tsImport_count; tsImport_index++) {
            String tsImport = tsImport_list.get(tsImport_index);
            writeln(tsImport + ";");
        }
    }

    /** {@docgen:api}
        @exclude

        Special method to be called for the Objective-C code generation.
    */
    public void beginOC() {
        Compiler compiler = getCompiler();
        if (compiler.getGenerateVersion()) {
            writeln("//# " + Compiler.getProduct() + " " + Compiler.version);
            gap();
        }

        // Gives a guard macro such as CORE_H for the output name core; endOC closes it, and the .m
        // file tests the same name before it includes the header.
        String macro_h = StringFunction.toUpperCase(getOutputName()) + "_H";
        writeln("#ifndef " + macro_h);
        writeln("#define " + macro_h);
        newline();
        emitOCImports();
        newline();

        ClassWriterList cw_list = getSortedClasses();
        int cw_count = cw_list.length(); for (int cw_index = 0; cw_index < cw_count; cw_index++) {
            ClassWriter cw = cw_list.get(cw_index);
            String classOrProtocol = (cw.isInterface())
                ? "protocol"
                : "class";
            String internalComment = (cw.isInternal())
                ? " /* internal */"
                : "";
            writeln("@" + classOrProtocol + " " + cw.getQualifiedName() + ";" + internalComment);
        }
    }

    /** {@docgen:api}
        @exclude

        Special method to be called for the Swift code generation.
    */
    public void beginSwift() {
        Compiler compiler = getCompiler();
        if (compiler.getGenerateVersion()) {
            writeln("//# " + Compiler.getProduct() + " " + Compiler.version);
            gap();
        }

        // No include guard is opened here, so endSwift has none to close.
        emitSwiftImports();
    }

    /** {@docgen:api}
        @exclude

        Special method to be called after the C++ code generation.
    */
    public void endCPP() {
        Compiler compiler = getCompiler();
        newline();
        // Closes the guard from beginCPP; it must come before getCode so that the saved header
        // contains it.
        writeln("#endif");

        {
            String hppText = getCode();
            String hppFile = FileManager.resolveName(
                "" +
                getCompiler().getOutputDir() +
                "/" +
                getOutputName() +
                ".hpp"
            );
            if (compiler.VERBOSE()) {
                compiler.writing(hppFile);
            }
            // This writer's buffer becomes the header; the source file is assembled separately in
            // a child writer.
            createFile(hppFile, hppText);
        }

        CodeWriter cpp = getChild();
        // The source file starts by including the header written just above.
        cpp.writeln("#include \"" + getOutputName() + ".hpp\"");
        cpp.newline();

        // Walks classes in creation order, not in the sorted order used for the forward
        // declarations.
        ClassWriterList classList = getClasses();

        int classCount = classList.length();
        for (int classIndex = 0; classIndex < classCount; classIndex++) {
            ClassWriter classWriter = classList.get(classIndex);
            // The qualified C++ name becomes a dotted file name; for example, a::b::Foo gives
            // a.b.Foo.cpp.
            String classFile = StringFunction.replaceAll(classWriter.getQualifiedName(), "::", ".") + ".cpp";
            if (compiler.getFilePerClass() || classWriter.isExample()) {
                cpp.writeln("#include \"" + classFile + "\"");
            } else {
                // Inline the separately generated class code and remove its file.
                cpp.writeln("// " + classWriter.getQualifiedName());
                String ccFile = getCompiler().getOutputDir() + "/" + classFile;
                // The class file is read from the output directory, so it must already exist there
                // by the time endCPP runs.
                String ccText = TextFileReader.readFile(ccFile);
                cpp.append(ccText);
                cpp.newline();
                FileManager.deleteFile(ccFile);
            }
        }

        {
            String cppText = cpp.getCode();
            String cppFile = FileManager.resolveName(
                "" +
                getCompiler().getOutputDir() +
                "/" +
                getOutputName() +
                ".cpp"
            );
            if (compiler.VERBOSE()) {
                compiler.writing(cppFile);
            }
            createFile(cppFile, cppText);
        }
    }

    /** {@docgen:api}
        @exclude

        Special method to be called after the JavaScript code generation.
    */
    public void endJS() {
        Compiler compiler = getCompiler();
        // With one file per class nothing is written here; otherwise all class code that writeAll
        // appended is saved as <outputName>.ts.
        if (!compiler.getFilePerClass()) {
            String jsCode = getCode();
            String tsFile = FileManager.resolveName(
                "" +
                getCompiler().getOutputDir() +
                "/" +
                getOutputName() +
                ".ts"
            );
            if (compiler.VERBOSE()) {
                compiler.writing(tsFile);
            }
            createFile(tsFile, jsCode);
        }
    }

    /** {@docgen:api}
        @exclude

        Special method to be called after the Objective-C code generation.
    */
    public void endOC() {
        Compiler compiler = getCompiler();
        String    macro_h = StringFunction.toUpperCase(getOutputName()) + "_H";
        // Guard for the internal header; the .m file below includes that header only while this
        // macro is not yet defined.
        String    macro_i = StringFunction.toUpperCase(getOutputName()) + "_I";
        newline();
        // Closes the guard from beginOC before the buffer is saved as the public header.
        writeln("#endif");

        {
            String ochText = getCode();
            String ochFile = FileManager.resolveName(
                "" +
                getCompiler().getOutputDir() +
                "/" +
                getOutputName() +
                ".h"
            );
            if (compiler.VERBOSE()) {
                compiler.writing(ochFile);
            }
            createFile(ochFile, ochText);
        }

        // Two separate child buffers: oci becomes <outputName>_internal.h and ocm becomes
        // <outputName>.m.
        CodeWriter oci = getChild();
        CodeWriter ocm = getChild();
        oci.writeln("#ifndef " + macro_i);
        oci.writeln("#define " + macro_i);

        ClassWriterList cw_list = getSortedClasses();
        int cw_count = cw_list.length(); for (int cw_index = 0; cw_index < cw_count; cw_index++) {
            ClassWriter cw = cw_list.get(cw_index);
            // For each sorted class, such as Foo, defines import_Foo_private and
            // import_Foo_internal.
            oci.writeln("#define import_" + cw.getQualifiedName() + "_private");
            oci.writeln("#define import_" + cw.getQualifiedName() + "_internal");
        }
        oci.writeln("#endif");

        // Each header include is wrapped in a check on its guard macro, so a header that was
        // already included is skipped.
        ocm.writeln("#ifndef " + macro_i);
        ocm.writeln("#include \"" + getOutputName() + "_internal.h\"");
        ocm.writeln("#endif");
        ocm.newline();
        ocm.writeln("#ifndef " + macro_h);
        ocm.writeln("#include \"" + getOutputName() + ".h\"");
        ocm.writeln("#endif");
        ocm.newline();

        ClassWriterList classList = getClasses();

        int classCount = classList.length();
        for (int classIndex = 0; classIndex < classCount; classIndex++) {
            ClassWriter classWriter = classList.get(classIndex);
            // Uses the same include-or-inline choice as endCPP, but with the qualified name used
            // directly and a .m extension.
            if (compiler.getFilePerClass() || classWriter.isExample()) {
                ocm.writeln("#include \"" + classWriter.getQualifiedName() + ".m\"");
            } else {
                // Inline the separately generated class code and remove its file.
                ocm.writeln("// " + classWriter.getQualifiedName());
                ocm.newline();
                String cmFile = getCompiler().getOutputDir() + "/" + classWriter.getQualifiedName() + ".m";
                String cmText = TextFileReader.readFile(cmFile);
                ocm.append(cmText);
                ocm.newline();
                FileManager.deleteFile(cmFile);
            }
        }

        {
            String ociText = oci.getCode();
            String ociFile = FileManager.resolveName(
                "" +
                getCompiler().getOutputDir() +
                "/" +
                getOutputName() +
                "_internal.h"
            );
            if (compiler.VERBOSE()) {
                compiler.writing(ociFile);
            }
            createFile(ociFile, ociText);
        }
        {
            String ocmText = ocm.getCode();
            String ocmFile = FileManager.resolveName(
                "" +
                getCompiler().getOutputDir() +
                "/" +
                getOutputName() +
                ".m"
            );
            if (compiler.VERBOSE()) {
                compiler.writing(ocmFile);
            }
            createFile(ocmFile, ocmText);
        }
    }

    /** {@docgen:api}
        @exclude

        Special method to be called after the Swift code generation.
    */
    public void endSwift() {
        Compiler compiler = getCompiler();
        if (!compiler.getFilePerClass()) {
            String swiftCode = getCode();
            String swiftFile = FileManager.resolveName(
                    "" +
                            getCompiler().getOutputDir() +
                            "/" +
                            getOutputName() +
                            ".swift"
            );

            if (compiler.VERBOSE()) {
                compiler.writing(swiftFile);
            }
            // The combined code goes through OneTrueBraceStyle.transform before it is written,
            // just as the Swift example files do in writeAll.
            createFile(swiftFile, OneTrueBraceStyle.transform(swiftCode));
        }
    }

    public final ClassWriterList getClasses() {
        return classes_;
    }

    public final PackageDef getMyPackage() {
        // Unlike the plain getters here, this one passes the field through
        // CheckProperty.isDefined; writeAll reaches it only when it writes Swift example files.
        return CheckProperty.isDefined(this, "myPackage", myPackage_);
    }

    public final String getName() {
        return name_;
    }

    public final String getOutputName() {
        return outputName_;
    }

    public final ClassWriterList getSortedClasses() {
        return sortedClasses_;
    }

    public ClassWriter newClass(String name, ClassType type) {
        // The new writer takes this package writer as its parent, along with its language and
        // compiler, and is appended to classes_ without any check for a repeated name.
        ClassWriter cw = _new1(this, name, getLanguage(), getCompiler(), type);
        getClasses().add(cw);
        return cw;
    }

    public final void setClasses(ClassWriterList value) {
        classes_ = value;
    }

    public final void setMyPackage(PackageDef value) {
        myPackage_ = value;
    }

    public final void setName(String value) {
        name_ = value;
    }

    public final void setOutputName(String value) {
        outputName_ = value;
    }

    public final void setSortedClasses(ClassWriterList value) {
        sortedClasses_ = value;
    }

    public void writeAll() {
        Compiler compiler = getCompiler();
        // A fresh list is filled and then sorted, so classes_ keeps its creation order for the end
        // steps.
        setSortedClasses(new ClassWriterList());
        getSortedClasses().addAll(getClasses());
        // ClassWriterComparer is used only when none of the JavaScript, Objective-C and C++
        // outputs is enabled; otherwise BaseClassWriterComparer orders the list.
        if (!compiler.getGenerateJS() && !compiler.getGenerateOC() && !compiler.getGenerateCPP()) {
            ClassWriterComparer.sort(getSortedClasses());
        } else {
            BaseClassWriterComparer.sort(getSortedClasses());
        }
        if (compiler.getBootstrap() && compiler.getGenerateJava()) {
        }

        // A language code with no case here skips both the begin step and the end step.
        switch (compiler.getLanguage()) {
            case 5: { // JavaScript
                beginJS();
                break;
            }
            case 6: { // Objective-C
                beginOC();
                break;
            }
            case 1: { // C++
                beginCPP();
                break;
            }
            case 7: { // Swift
                beginSwift();
                break;
            }
        }
        ClassWriterList cw_list = getSortedClasses();
        int cw_count = cw_list.length(); for (int cw_index = 0; cw_index < cw_count; cw_index++) {
            ClassWriter cw = cw_list.get(cw_index);
            // The compiler's current class is set for each class and reset to null afterwards,
            // including for nested classes that this loop skips.
            compiler.setWritingClass(cw);
            // When nested classes are targeted, only top-level classes (nesting level 0) are
            // written in this loop.
            if ((cw.getNestingLevel() == 0) || (!compiler.getTargetNestedClasses())) {
                cw.write();

                // For JavaScript and Swift, the class code is appended to this writer's buffer,
                // and endJS or endSwift later saves it as a single file.
                if (compiler.getGenerateJS()) {
                    String jsCode = cw.getCode();

                    append(jsCode);
                } else if (compiler.getGenerateSwift()) {
                    String swiftCode = cw.getCode();
                    append(swiftCode);

                    if (compiler.getGenerateExamples() && cw.isExample()) {
                        // Example files go under classes/ as <package>.<class>.swift, such as
                        // pkg.Foo.swift, and are added to the compiler's list of example files.
                        String swiftFile = FileManager.resolveName(
                            "" +
                            compiler.getOutputDir() +
                            "/classes/" +
                            getMyPackage().getName() +
                            "." +
                            cw.getName() +
                            ".swift"
                        );
                        if (compiler.VERBOSE()) {
                            compiler.writing(swiftFile);
                        }
                        createFile(swiftFile, OneTrueBraceStyle.transform(swiftCode));
                        compiler.getExampleFiles().add(swiftFile);
                    }
                }
            }

            compiler.setWritingClass(null);
        }

        switch (compiler.getLanguage()) {
            case 5: { // JavaScript
                endJS();
                break;
            }
            case 6: { // Objective-C
                endOC();
                break;
            }
            case 1: { // C++
                endCPP();
                break;
            }
            case 7: { // Swift
                endSwift();
                break;
            }
        }
    }

    private static ClassWriter _new1(PackageWriter parent, String name, int language, Compiler compiler, ClassType classType) {
        // Sets the parent, name, language, compiler and class type on a fresh ClassWriter before
        // returning it.
        ClassWriter cw = new ClassWriter();
        cw.setParent(parent);
        cw.setName(name);
        cw.setLanguage(language);
        cw.setCompiler(compiler);
        cw.setClassType(classType);
        return cw;
    }
}
