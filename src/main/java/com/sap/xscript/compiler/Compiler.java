/*
 * Turns xscript source files into code for one chosen target language. The whole compile runs
 * through this class. `run` gathers options from the command line, from the environment, from
 * option files and from the `xs.build` file. Each source argument then goes through `processFile`:
 * `parseFile`, `parseText` and `parseLine` split it into lines of tokens, `processLines` expands
 * `#include`, the tokens are flattened and comments merged or dropped, and the parsed package is
 * prepared and written by `compilePackage`. One instance holds all shared state: option flags,
 * class and package maps, the type cache, the error list, and lexer state that `parseLine` and
 * `parseText` pass to each other. Errors pile up in the error list, and the variants without
 * "CanContinue" end the run through `errorExit`.
 */
package com.sap.xscript.compiler;

public class Compiler {


/**
 * Static, so a `-product:` option changes the name for every Compiler in the process, not just the
 * one parsing the option.
 */
private static String product_ = "xsc";

// -- Fields

private boolean BUILD_JDK7_ = com.sap.xscript.core.SystemEnvironment.getBoolean("XS_BUILD_JDK7",false);
/**
 * These environment flags are read once, when the instance is built. The second argument of
 * `getBoolean` is the value used when the variable is not set. `run` and the setters can still
 * override them afterwards.
 */
private boolean CS_OPTIONAL_ARGUMENTS_ = com.sap.xscript.core.SystemEnvironment.getBoolean("XSC_CS_OPTIONAL_ARGUMENTS",false);
private boolean DEBUG_ = com.sap.xscript.core.SystemEnvironment.getBoolean("XSC_DEBUG",false);
private boolean MINIFY_TS_ = com.sap.xscript.core.SystemEnvironment.getBoolean("XSC_MINIFY_TS",false);
private boolean SIMULATE_OFFLINE_ODATA_ = com.sap.xscript.core.SystemEnvironment.getBoolean("SIMULATE_OFFLINE_ODATA",false);
/**
 * When set, `compilePackage` turns on `TRACE`, `DEBUG` and `VERBOSE` just after the imports of a
 * package that is not itself being imported. Trace output then covers the user's package but not
 * the library imports.
 */
private boolean TRACE_AFTER_IMPORTS_ = com.sap.xscript.core.SystemEnvironment.getBoolean("XSC_TRACE_AFTER_IMPORTS",false);
private boolean TRACE_INCLUDE_ = com.sap.xscript.core.SystemEnvironment.getBoolean("XSC_TRACE_INCLUDE",false);
private boolean TRACE_ = com.sap.xscript.core.SystemEnvironment.getBoolean("XSC_TRACE",false);
/**
 * Not taken from the environment. It is turned on by `-v`, `-X:debug`, `-X:trace`, `#trace on` and
 * `TRACE_AFTER_IMPORTS`, and turned off by `#trace` with any word other than `on`.
 */
private boolean VERBOSE_ = false;
private boolean allowConstAttribute_ = false;
private boolean allowSuperCall_ = false;
private boolean allowThisCall_ = false;
/**
 * `run` appends the words from `XSC_OPTIONS` and `XSC_OPTIONS_FILE` to this list, and
 * `processOption` appends the words of any `.options` file it expands. A `-build` entry found in
 * `xs.build` replaces the whole list with the stored arguments before `run` calls itself again.
 */
private com.sap.xscript.data.StringList arguments_ = new com.sap.xscript.data.StringList();
/**
 * Holds the back-quoted token whose closing back quote was not on its own line. `parseLine` sets
 * it, and `parseText` appends the following lines to it until the closing quote, then sets it back
 * to null.
 */
private Token backQuoted_;
/**
 * Set by `-X:bootstrap`. It makes `importPackage` do nothing and `findTemplates` return an empty
 * set. It also lets `findRequiredClass` and `resolveType` retry a missing `xscript.core.` or
 * `xscript.data.` name without that prefix.
 */
private boolean bootstrap_ = false;
private String buildMainScript_;
/**
 * Maps class names to their definitions for all compiled and imported packages. After
 * `xscript.core` is imported, the name `console` is added as a second key for `DebugConsole`.
 */
private ClassDefMap classMap_ = new ClassDefMap();
private boolean codeCompletion_ = false;
private String codeCompletionExpression_ = "";
private com.sap.xscript.data.StringMap compileDefines_ = new com.sap.xscript.data.StringMap();
private com.sap.xscript.data.StringSet compileOptions_ = new com.sap.xscript.data.StringSet();
private ClassDef compilingClass_;
private FunctionDef compilingFunction_;
private FunctionDef compilingFunctionToJS_;
private PackageDef compilingPackage_;
/**
 * A copy of the arguments taken at the start of `run`, before the environment options are
 * appended. `updateBuildFile` stores exactly this list in `xs.build`.
 */
private com.sap.xscript.data.StringList copyBuildArguments_ = com.sap.xscript.data.StringList.empty;
private boolean coreInExamplesError_ = false;
private boolean coreInExamplesWarning_ = false;
private boolean csdlToAny_ = false;
private boolean csDotInternal_ = false;
private boolean embedded_ = false;
/**
 * Each entry reads "location Kind: message"; `optionError` and some `run` messages have no
 * location. `errorExit` sorts the list and prints it.
 */
private com.sap.xscript.data.StringList errorList_ = new com.sap.xscript.data.StringList();
private ErrorMessages errorMessages_ = new ErrorMessages();
private com.sap.xscript.data.StringList exampleFiles_ = new com.sap.xscript.data.StringList();
private String exportName_;
private boolean exportNone_ = false;
private boolean extraConstantFields_ = false;
private ShortNameGenerator fieldNameGenerator_;
private boolean filePerClass_ = false;
private boolean generateCPP_ = false;
private boolean generateCS_ = false;
private boolean generateCSDoc_ = false;
private boolean generateExamples_ = false;
private boolean generateHTML_ = false;
private boolean generateJS_ = false;
private boolean generateJava_ = false;
private boolean generateJavaDoc_ = false;
private boolean generateOC_ = false;
private boolean generateOCDoc_ = false;
private boolean generateSwift_ = false;
private boolean generateSwiftDoc_ = false;
/**
 * True by default; `-no:version` clears it.
 */
private boolean generateVersion_ = true;
private boolean hapiRuntime_ = false;
/**
 * The base directory for `import/`, `docs/`, `options/`, `templates/`, `genfiles/` and the
 * `xs.build` file. It defaults to the working directory and is changed by `-X:home`.
 */
private String homeDir_ = ".";
private com.sap.xscript.data.StringList htmlTargets_ = new com.sap.xscript.data.StringList();
/**
 * Names of the packages already imported. `importPackage` adds a name before it reads the file, so
 * a package that is reached again while its own import is still running returns at once instead of
 * recursing.
 */
private com.sap.xscript.data.StringSet importedSet_ = new com.sap.xscript.data.StringSet();
private boolean importNone_ = false;
private boolean inLambdaValue_ = false;
private int inTemplateCall_ = 0;
private boolean inVerbatimNonXS_ = false;
private boolean isImporting_ = false;
private boolean isMainCommand_ = false;
private com.sap.xscript.data.StringList javadocFiles_ = new com.sap.xscript.data.StringList();
private String javadocFileset_ = "";
private boolean javaDotInternal_ = false;
private com.sap.xscript.data.StringSet javaExampleImports_ = new com.sap.xscript.data.StringSet();
private String javaMainClass_;
/**
 * Stays 0 until a target option is seen. `processOption` sets 1 for `-cpp`, 2 for `-cs`, 3 for
 * `-html`, 4 for `-java`, 5 for `-js`, 6 for `-oc` and 7 for `-swift`. `run` fails if it is still
 * 0, and picks the default output directory from it.
 */
private int language_ = 0;
private String lastCaught_;
private String logFile_;
private String markdownDir_;
private com.sap.xscript.data.StringMap minifiedNamesForTemplateCalls_ = new com.sap.xscript.data.StringMap();
private boolean noDebugComments_ = false;
private boolean notCheckingCoverage_ = false;
private boolean noThrowsCaller_ = false;
private boolean oc_new_self_ = false;
private com.sap.xscript.data.StringSet ocImports_ = new com.sap.xscript.data.StringSet();
private String outputDir_ = "";
private com.sap.xscript.data.StringList outputFiles_ = new com.sap.xscript.data.StringList();
private String outputName_;
private PackageDefMap packageMap_ = new PackageDefMap();
/**
 * The file whose text is being read. `parseFile` resolves a relative name against this file's
 * directory first. Callers save it and put it back around nested reads.
 */
private String parentFile_;
/**
 * Every resolved file that `parseFile` has read, including included and imported ones.
 * `updateBuildFile` records the build arguments under each of these names.
 */
private com.sap.xscript.data.StringList parsedFiles_ = new com.sap.xscript.data.StringList();
private boolean publicAndInternal_ = false;
private com.sap.xscript.data.StringMap renameClasses_ = new com.sap.xscript.data.StringMap();
private RenamingTool renamingTool_ = new RenamingTool();
private boolean runMainScript_ = false;
private boolean saveBuildArguments_ = true;
private boolean someExpressionThrows_ = false;
private com.sap.xscript.data.StringList sourceDirs_ = new com.sap.xscript.data.StringList();
/**
 * Created at the start of `run`. Unlike most getters, `getStack` goes through
 * `CheckProperty.isDefined` with the property name.
 */
private Stack stack_;
private Token starComment_;
private Location starCommentLocation_;
private int swiftDeferLevel_ = 0;
/**
 * Starts with `Foundation`; each `-swift:import` value is added.
 */
private com.sap.xscript.data.StringSet swiftImports_ = new com.sap.xscript.data.StringSet().addThis("Foundation");
private com.sap.xscript.data.StringMap swiftRenames_ = new com.sap.xscript.data.StringMap();
private boolean targetNestedClasses_ = false;
/**
 * `findTemplate` returns an entry from this map before it searches the template directories.
 * `findTemplate` itself does not store what it parses here.
 */
private ClassDefMap templateClasses_ = new ClassDefMap();
private com.sap.xscript.data.StringList templateDirs_ = new com.sap.xscript.data.StringList();
/**
 * Filled once in `run` from `findTemplates`, before the default imports and the source files are
 * processed.
 */
private com.sap.xscript.data.StringSet templateNames_ = new com.sap.xscript.data.StringSet();
private boolean traceTest_ = true;
private com.sap.xscript.data.StringList tsImports_ = new com.sap.xscript.data.StringList();
/**
 * Memo for `resolveType`, keyed by the exact type text. For example `int?` and `int` are separate
 * entries.
 */
private TypeMap typeCache_ = new TypeMap();
private WarningMessages warningMessages_ = new WarningMessages();
private ClassWriter writingClass_;
private MethodWriter writingMethod_;
private boolean xsbRuntime_ = false;
private boolean xsInterpolate_ = false;
private boolean xsUnqualified_ = false;

// -- Utility functions

private static Location newLocation(String file,int line,int column) {
		  // Builds a location with all three parts set. It is used for `INTERNAL_LOCATION` and for
		  // each token's position in `parseLine`.
		  Location result = new Location();
		  result.setFile(file);
		  result.setLine(line);
		  result.setColumn(column);
		  return result;
}

// -- Constants

public static final String XS_VERSION_EQUALS_VALUE = "xs.version=23.4.6";
public static final String BEGIN_INCLUDE = "begin-include";
public static final String END_INCLUDE = "end-include";
public static final boolean OC_NULLABILITY = true;
/**
 * The text after the last "=" in `XS_VERSION_EQUALS_VALUE`, trimmed.
 */
public static final String version = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.afterLast(XS_VERSION_EQUALS_VALUE,"="));

public static final Location INTERNAL_LOCATION = newLocation("[Compiler]",0,0);

public final boolean BUILD_JDK7() {
		  return BUILD_JDK7_;
}

public final boolean CS_OPTIONAL_ARGUMENTS() {
		  return CS_OPTIONAL_ARGUMENTS_;
}

public final boolean DEBUG() {
		  return DEBUG_;
}

public final boolean MINIFY_TS() {
		  return MINIFY_TS_;
}

public final boolean SIMULATE_OFFLINE_ODATA() {
		  return SIMULATE_OFFLINE_ODATA_;
}

public final boolean TRACE() {
		  return TRACE_;
}

public final boolean TRACE_AFTER_IMPORTS() {
		  return TRACE_AFTER_IMPORTS_;
}

public final boolean TRACE_INCLUDE() {
		  return TRACE_INCLUDE_;
}

public final boolean VERBOSE() {
		  return VERBOSE_;
}

/**
 * Reports an internal error, which goes through `errorExit` and so ends the compile.
 */
public void abstractCall(final String name, final Location location) {
		  internalError(com.sap.xscript.core.CharBuffer.join2("Abstract call: ",name),location);
}

/**
 * True when every character is an underscore or an upper-case letter. "MAX_SIZE" gives true, "Max"
 * gives false, and an empty name gives true because the loop never runs. `prettyField` uses this
 * to pick which names to convert.
 */
public boolean allUpperUnder(final String name) {
		  final int n = name.length();
		  for ( int i = 0; i < n; i++ ) {
		    final char c = name.charAt(i);
		    if ( c != '_' && ! com.sap.xscript.core.CharFunction.isUpperCase(c) ) {
		      return false;
		    }
		  }
		  return true;
}

public ClassDef assertClass() {
		  return coreClass("Assert",INTERNAL_LOCATION);
}

public ClassDef binaryFunction() {
		  return functionClass(Type.BINARY);
}

/**
 * A missing file is a system error, which ends the compile through `errorExit`.
 */
public void checkExists(final String file, final Location location) {
		  if ( ! com.sap.xscript.file.FileManager.fileExists(file) ) {
		    systemError(com.sap.xscript.core.CharBuffer.join2("File Not Found: ",file),location);
		  }
}

/**
 * Evaluates the tokens of the condition in a `#begin ... if (...)` or `#include ... if (...)`
 * line, using a fresh parser bound to this compiler.
 */
public boolean checkOptions(final TokenList tokens) {
		  final ScriptParser parser = newScriptParser(this);
		  return parser.checkIfTrue(tokens);
}

/**
 * Deletes the three `xs.build` side files under `genfiles/java` in the home directory.
 * `setJavacFiles` always calls this first, so after a run that writes none of them, no files from
 * an earlier run remain.
 */
public void clearJavacFiles() {
		  final String javacFiles = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/genfiles/java/xs.build.javac.files"));
		  final String setenvMainBat = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/genfiles/java/xs.build.setmain.bat"));
		  final String setenvMainSh = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/genfiles/java/xs.build.setmain.sh"));
		  com.sap.xscript.file.FileManager.deleteFile(javacFiles);
		  com.sap.xscript.file.FileManager.deleteFile(setenvMainBat);
		  com.sap.xscript.file.FileManager.deleteFile(setenvMainSh);
}

/**
 * Concatenates the tokens of all lines in order. Line breaks and indentation survive only in each
 * token's location.
 */
public TokenList combineTokens(final LineList lines) {
		  final TokenList allTokens = new TokenList().withCompiler(this);
		  final int numLines = lines.length();
		  for ( int i = 0; i < numLines; i++ ) {
		    final Line line  = lines.get(i);
		    final TokenList tokens = line.getTokens();
		    final int numTokens = tokens.length();
		    for ( int j = 0; j < numTokens; j++ ) {
		      allTokens.add(tokens.get(j));
		    }
		  }
		  return allTokens;
}

/**
 * Resolves the imports first, so imported classes are in the class map before any prepare pass
 * looks names up.
 */
public void compilePackage(final PackageDef pkg) {
		  
		  final ImportDefList imp_list = pkg.getImportList();
		  
		  final int imp_count = imp_list.length();
		  for ( int imp_index = 0; imp_index < imp_count; imp_index++ ) {
		    final ImportDef imp = imp_list.get(imp_index);
		    importPackage(imp.getName(),imp.getLocation());
		  }
		  
		  // Imports compile with `isImporting` true, so this branch is reached only once the outer
		  // package has finished its imports.
		  if ( TRACE_AFTER_IMPORTS() && ! isImporting() ) {
		    setTRACE(true);
		    setDEBUG(true);
		    setVERBOSE(true);
		  }
		  
		  // Four prepare passes follow. Each one visits every class before the next pass starts,
		  // so pass N can rely on pass N-1 having run for all classes. Each loop fetches the list
		  // again and fixes its bound at the count it finds at that moment.
		  final ClassDefList cls_list = pkg.getClassList();
		  
		  final int cls_count = cls_list.length();
		  for ( int cls_index = 0; cls_index < cls_count; cls_index++ ) {
		    final ClassDef cls = cls_list.get(cls_index);
		    pkg.prepare1(cls);
		  }
		  
		  final ClassDefList classList2 = pkg.getClassList();
		  
		  final int classCount2 = classList2.length();
		  for ( int classIndex2 = 0; classIndex2 < classCount2; classIndex2++ ) {
		    final ClassDef cls2 = classList2.get(classIndex2);
		    pkg.prepare2(cls2);
		  }
		  
		  final ClassDefList classList3 = pkg.getClassList();
		  
		  final int classCount3 = classList3.length();
		  for ( int classIndex3 = 0; classIndex3 < classCount3; classIndex3++ ) {
		    final ClassDef cls3 = classList3.get(classIndex3);
		    pkg.prepare3(cls3);
		  }
		  
		  final ClassDefList classList4 = pkg.getClassList();
		  
		  final int classCount4 = classList4.length();
		  for ( int classIndex4 = 0; classIndex4 < classCount4; classIndex4++ ) {
		    final ClassDef cls4 = classList4.get(classIndex4);
		    pkg.prepare4(cls4);
		  }
		  
		  // An imported package stops here. It is only prepared, so its classes can be referred
		  // to, and no output is written for it.
		  if ( isImporting() ) {
		    return;
		  }
		  
		  // In HTML mode the doc generator and `export` replace the package writer entirely.
		  if ( getGenerateHTML() ) {
		    final DocGenerator dg = newDocGenerator(this);
		    dg.generate(pkg);
		    pkg.export();
		    return;
		  }
		  
		  // Runs only for `-build`. If the build file has no `@main` class but exactly one `@test`
		  // class, every `@main` in the package is cleared and that test class becomes main. For
		  // example, a file holding only `@test FooTest`, in a package with `@main App` elsewhere,
		  // makes `FooTest` the main class. More than one candidate only prints a warning and
		  // changes nothing.
		  if ( getBuildMainScript() != null ) {
		    
		    ClassDefList allMainClasses = new ClassDefList();
		    
		    ClassDefList runMainClasses = new ClassDefList();
		    ClassDefList runTestClasses = new ClassDefList();
		    
		    final ClassDefList scanList = pkg.getClassList();
		    
		    final int scanCount = scanList.length();
		    for ( int scanIndex = 0; scanIndex < scanCount; scanIndex++ ) {
		      final ClassDef scanCls = scanList.get(scanIndex);
		      if ( scanCls.getAttributes().getMain() ) {
		        allMainClasses.add(scanCls);
		      }
		      if ( scanCls.getAttributes().getMain() && com.sap.xscript.core.NullableString.hasValue(getBuildMainScript(),scanCls.getLocation().getFile()) ) {
		        runMainClasses.add(scanCls);
		      }
		      if ( scanCls.getAttributes().getTest() && com.sap.xscript.core.NullableString.hasValue(getBuildMainScript(),scanCls.getLocation().getFile()) ) {
		        runTestClasses.add(scanCls);
		      }
		    }
		    if ( runMainClasses.length() == 0 && runTestClasses.length() == 1 ) {
		      final int mainCount = allMainClasses.length();
		      for ( int mainIndex = 0; mainIndex < mainCount; mainIndex++ ) {
		        final ClassDef mainCls = allMainClasses.get(mainIndex);
		        mainCls.getAttributes().setMain(false);
		      }
		      final ClassDef testCls = runTestClasses.get(0);
		      testCls.getAttributes().setMain(true);
		    }
		    else if ( runMainClasses.length() == 0 && runTestClasses.length() > 1 ) {
		      com.sap.xscript.core.DebugConsole.warn("There are multiple @test classes in this source file. I don't know which one to run.");
		      com.sap.xscript.core.DebugConsole.info("Recommendation: resolve this by keeping each @test class in a separate source file.");
		    }
		    else if ( runMainClasses.length() > 1 ) {
		      com.sap.xscript.core.DebugConsole.warn("There are multiple @main classes in this source file. I don't know which one to run.");
		      com.sap.xscript.core.DebugConsole.info("Recommendation: resolve this by keeping each @main class in a separate source file.");
		    }
		  }
		  
		  // The writer takes the package, its target name, the language code set by the options,
		  // and this compiler.
		  final PackageWriter pw = newPackageWriter(pkg,pkg.targetName(),getLanguage(),this);
		  
		  final String outputName = getOutputName();
		  final String exportName = getExportName();
		  
		  // The output name comes from `-output:` first, then `-export:`, then the package name.
		  // Dots become underscores, so "a.b.c" gives "a_b_c".
		  if ( outputName != null ) {
		    pw.setOutputName(com.sap.xscript.core.StringFunction.replaceAll(outputName,".","_"));
		  }
		  else if ( exportName != null ) {
		    pw.setOutputName(com.sap.xscript.core.StringFunction.replaceAll(exportName,".","_"));
		  }
		  else {
		    pw.setOutputName(com.sap.xscript.core.StringFunction.replaceAll(pkg.getName(),".","_"));
		  }
		  
		  // For Objective-C with `data.mobile`, a name beginning with the 8 characters "xscript_"
		  // has them replaced by a fixed prefix. "xscript_data", for example, keeps "data" after
		  // the new prefix.
		  if ( getGenerateOC() && getCompileOptions().has("data.mobile") && com.sap.xscript.core.StringFunction.startsWith(pw.getOutputName(),"xscript_") ) {
		    pw.setOutputName(com.sap.xscript.core.CharBuffer.join2("SODataV4_",com.sap.xscript.core.StringFunction.slice(pw.getOutputName(),8)));
		  }
		  
		  pkg.compile(pw);
		  
		  // Examples are produced after the package itself has been written.
		  if ( getGenerateExamples() ) {
		    newHtmlExamples(this).generate(pkg);
		  }
}

/**
 * Nullability is stripped first, so `int` and `int?` both map to the core class `IntConstant` (the
 * type name with an upper-case first letter, plus "Constant").
 */
public ClassDef constantClass(final Type type) {
		  final Type t = type.notNullable();
		  return coreClass(com.sap.xscript.core.CharBuffer.join2(CamelCase.upperFirst(t.getName()),"Constant"),INTERNAL_LOCATION);
}

public ClassType constantClassType(final Type type) {
		  return constantClass(type).getType();
}

/**
 * Prefixes "xscript.core." and requires the class. A missing class becomes a type error.
 */
public ClassDef coreClass(final String name, final Location location) {
		  return findRequiredClass(com.sap.xscript.core.CharBuffer.join2("xscript.core.",name),location);
}

public ClassType coreClassType(final String name, final Location location) {
		  return coreClass(name,location).getType();
}

/**
 * Same as `coreClass`, but under "xscript.data.".
 */
public ClassDef dataClass(final String name, final Location location) {
		  return findRequiredClass(com.sap.xscript.core.CharBuffer.join2("xscript.data.",name),location);
}

public ClassType dataClassType(final String name, final Location location) {
		  return dataClass(name,location).getType();
}

/**
 * For example, type `string` or `string?` maps to `xscript.data.StringValue`.
 */
public ClassDef dataValueClass(final Type type, final Location location) {
		  return dataClass(com.sap.xscript.core.CharBuffer.join2(CamelCase.upperFirst(type.notNullable().getName()),"Value"),location);
}

public ClassDef debugConsole() {
		  return coreClass("DebugConsole",INTERNAL_LOCATION);
}

/**
 * A comment token survives only when the next token starts a declaration (the `@` symbol or one of
 * the listed keywords), or when its text starts with "!". All other tokens are always kept. A
 * comment that is the last token has no next token, so it is kept only in the "!" case.
 */
public TokenList dropComments(final TokenList tokens) {
		  final TokenList result = new TokenList().withCompiler(this);
		  final int n = tokens.length();
		  for ( int i = 0; i < n; i++ ) {
		    final Token token = tokens.get(i);
		    final Token next = i + 1 < n ? tokens.get(i + 1) : null;
		    // `joinComments` runs first, so a run of single-line comments is one token here and is
		    // judged by the token after the whole run.
		    if ( token.isComment() ) {
		      boolean keep = false;
		      if ( next != null && (next.isSymbol("@") || next.isKeyword("package") || next.isKeyword("class") || next.isKeyword("enum") || next.isKeyword("exception") || next.isKeyword("interface") || next.isKeyword("template") || next.isKeyword("abstract") || next.isKeyword("readonly") || next.isKeyword("static") || next.isKeyword("constant") || next.isKeyword("property") || next.isKeyword("function") || next.isKeyword("new")) ) {
		        keep = true;
		      }
		      if ( com.sap.xscript.core.StringFunction.startsWith(token.getText(),"!") ) {
		        keep = true;
		      }
		      if ( ! keep ) {
		        continue;
		      }
		    }
		    result.add(token);
		  }
		  return result;
}

/**
 * Both branches update `xs.build`, dump the stack when debugging, and print the sorted errors. The
 * embedded branch then throws `CompilerException`, so a host program gets control back. The other
 * branch prints a usage hint, closes the debug console and exits with status 1.
 */
public void errorExit() {
		  
		  if ( getEmbedded() ) {
		    
		    updateBuildFile();
		    
		    if ( DEBUG() ) {
		      com.sap.xscript.core.DebugConsole.dumpStack();
		    }
		    ErrorMessageComparer.sort(getErrorList());
		    final int n = getErrorList().length();
		    // Header example: 1 error gives "1 error:", 3 errors give "3 errors:". It is followed
		    // by a blank line and one error per line.
		    final String errorMessages = com.sap.xscript.core.CharBuffer.join5(com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.IntFunction.toString(n)," error"),n == 1 ? "" : "s",":","\n\n",getErrorList().joinLines());
		    print(errorMessages);
		    
		    throw CompilerException.withMessage(com.sap.xscript.core.StringFunction.trim(errorMessages));
		  }
		  else {
		    
		    updateBuildFile();
		    
		    if ( DEBUG() ) {
		      com.sap.xscript.core.DebugConsole.dumpStack();
		    }
		    ErrorMessageComparer.sort(getErrorList());
		    final int n = getErrorList().length();
		    final String errorMessages = com.sap.xscript.core.CharBuffer.join5(com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.IntFunction.toString(n)," error"),n == 1 ? "" : "s",":","\n\n",getErrorList().joinLines());
		    print(errorMessages);
		    com.sap.xscript.core.SystemConsole.writeLine("Use -help for detailed usage information.");
		    com.sap.xscript.core.DebugConsole.close();
		    com.sap.xscript.core.CurrentProcess.exit(1);
		  }
}

/**
 * Silent in the csdl-to-* modes, like `importing`, `reading` and `writing`.
 */
public void exporting(final String name) {
		  if ( getCsdlToAny() ) {
		    return;
		  }
		  print(com.sap.xscript.core.CharBuffer.join2("Exporting package: ",name));
}

/**
 * Returns null when no class has that name; `findRequiredClass` is the variant that reports it.
 */
public ClassDef findClass(final String name) {
		  return getClassMap().get(name);
}

/**
 * In bootstrap mode a missing "xscript.core.X" or "xscript.data.X" is retried as plain "X". Both
 * prefixes are 13 characters long, which is why a single slice at 13 works for either.
 */
public ClassDef findRequiredClass(final String name, final Location location) {
		  ClassDef cls = findClass(name);
		  if ( cls == null && getBootstrap() && (com.sap.xscript.core.StringFunction.startsWith(name,"xscript.core.") || com.sap.xscript.core.StringFunction.startsWith(name,"xscript.data.")) ) {
		    final String suffix = com.sap.xscript.core.StringFunction.slice(name,13);
		    cls = findClass(suffix);
		  }
		  // A class that is still missing is reported as a type error, which ends the compile
		  // through `errorExit`.
		  if ( cls == null ) {
		    typeError(getErrorMessages().undefinedClass(name),location);
		  }
		  return com.sap.xscript.core.NullableObject.getValue(cls);
}

/**
 * The cached template wins. Otherwise the first template directory holding "name.xs" is used, and
 * later directories are not searched. Null is returned when no directory has the file.
 */
public ClassDef findTemplate(final String name, final Location location) {
		  // The location is unused; this call only marks it as deliberately ignored.
		  com.sap.xscript.core.Ignore.valueOf_any(location);
		  final ClassDef templateClass = getTemplateClasses().get(name);
		  if ( templateClass != null ) {
		    return templateClass;
		  }
		  String file = "";
		  String text = null;
		  final com.sap.xscript.data.StringList dir_list = getTemplateDirs();
		  final int dir_count = dir_list.length();
		  for ( int dir_index = 0; dir_index < dir_count; dir_index++ ) {
		    final String dir = dir_list.get(dir_index);
		    file = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join4(dir,"/",name,".xs"));
		    if ( ! com.sap.xscript.file.FileManager.fileExists(file) ) {
		      continue;
		    }
		    if ( VERBOSE() ) {
		      reading(file);
		    }
		    text = com.sap.xscript.file.TextFileReader.readFile(file);
		    break;
		  }
		  // The template text goes through the same line, include and comment steps as
		  // `processFile`, but it is parsed as a template and not compiled.
		  if ( text != null ) {
		    LineList lines = parseText(file,text);
		    lines = processLines(lines);
		    TokenList tokens = combineTokens(lines);
		    tokens = joinComments(tokens);
		    tokens = dropComments(tokens);
		    final ScriptParser parser = newScriptParser(this);
		    return parser.parseTemplate(tokens);
		  }
		  return null;
}

/**
 * Lists template names from every template directory, for example "List.xs" gives "List". Because
 * the result is a set, a name found in several directories appears once. In bootstrap mode the set
 * is empty.
 */
public com.sap.xscript.data.StringSet findTemplates() {
		  final com.sap.xscript.data.StringSet names = new com.sap.xscript.data.StringSet();
		  if ( ! getBootstrap() ) {
		    final com.sap.xscript.data.StringList dir_list = getTemplateDirs();
		    final int dir_count = dir_list.length();
		    for ( int dir_index = 0; dir_index < dir_count; dir_index++ ) {
		      final String dir = dir_list.get(dir_index);
		      final com.sap.xscript.data.StringList files = com.sap.xscript.file.FileManager.listFiles(dir);
		      final int file_count = files.length();
		      for ( int file_index = 0; file_index < file_count; file_index++ ) {
		        final String file = files.get(file_index);
		        if ( com.sap.xscript.core.StringFunction.endsWith(file,".xs") ) {
		          final String unqualifiedFile = com.sap.xscript.file.FileManager.unqualifiedName(file);
		          // The last 3 characters, ".xs", are cut to get the template name.
		          final String name = com.sap.xscript.core.StringFunction.slice(unqualifiedFile,0,unqualifiedFile.length() - 3);
		          names.add(name);
		        }
		      }
		    }
		  }
		  return names;
}

/**
 * Returns the index of the first unescaped back quote at or after `index`, or -1 if there is none.
 * A backslash skips the next character, so an escaped back quote does not close the string. In
 * "ab\`c`d" from 0, index 3 is skipped and 5 is returned.
 */
public int finishBack(final String text, final int index) {
		  final int n = text.length();
		  for ( int i = index; i < n; i++ ) {
		    final char c = text.charAt(i);
		    if ( c == '\\' ) {
		      i++;
		    }
		    else if ( c == '`' ) {
		      return i;
		    }
		  }
		  return -1;
}

/**
 * An exception type maps to `ErrorFunction`. A basic type maps to its own class, for example
 * `string` to `StringFunction`. Every other type maps to `ObjectFunction`.
 */
public ClassDef functionClass(final Type type) {
		  final Type t = type.notNullable();
		  if ( t.isException() ) {
		    return coreClass("ErrorFunction",INTERNAL_LOCATION);
		  }
		  final String prefix = t.isBasic() ? CamelCase.upperFirst(t.getName()) : "Object";
		  return coreClass(com.sap.xscript.core.CharBuffer.join2(prefix,"Function"),INTERNAL_LOCATION);
}

public ClassType functionClassType(final Type type) {
		  return functionClass(type).getType();
}

public final boolean getAllowConstAttribute() {
		  return allowConstAttribute_;
}

public final boolean getAllowSuperCall() {
		  return allowSuperCall_;
}

public final boolean getAllowThisCall() {
		  return allowThisCall_;
}

public final com.sap.xscript.data.StringList getArguments() {
		  return arguments_;
}

public final Token getBackQuoted() {
		  return backQuoted_;
}

public final boolean getBootstrap() {
		  return bootstrap_;
}

public final String getBuildMainScript() {
		  return buildMainScript_;
}

public final ClassDefMap getClassMap() {
		  return classMap_;
}

public final boolean getCodeCompletion() {
		  return codeCompletion_;
}

public final String getCodeCompletionExpression() {
		  return codeCompletionExpression_;
}

public final com.sap.xscript.data.StringMap getCompileDefines() {
		  return compileDefines_;
}

public final com.sap.xscript.data.StringSet getCompileOptions() {
		  return compileOptions_;
}

public final ClassDef getCompilingClass() {
		  return compilingClass_;
}

public final FunctionDef getCompilingFunction() {
		  return compilingFunction_;
}

public final FunctionDef getCompilingFunctionToJS() {
		  return compilingFunctionToJS_;
}

public final PackageDef getCompilingPackage() {
		  return compilingPackage_;
}

public final com.sap.xscript.data.StringList getCopyBuildArguments() {
		  return copyBuildArguments_;
}

public final boolean getCoreInExamplesError() {
		  return coreInExamplesError_;
}

public final boolean getCoreInExamplesWarning() {
		  return coreInExamplesWarning_;
}

public final boolean getCsDotInternal() {
		  return csDotInternal_;
}

public final boolean getCsdlToAny() {
		  return csdlToAny_;
}

public final boolean getEmbedded() {
		  return embedded_;
}

public final com.sap.xscript.data.StringList getErrorList() {
		  return errorList_;
}

public final ErrorMessages getErrorMessages() {
		  return errorMessages_;
}

public final com.sap.xscript.data.StringList getExampleFiles() {
		  return exampleFiles_;
}

public final String getExportName() {
		  return exportName_;
}

public final boolean getExportNone() {
		  return exportNone_;
}

public final boolean getExtraConstantFields() {
		  return extraConstantFields_;
}

public final ShortNameGenerator getFieldNameGenerator() {
		  return fieldNameGenerator_;
}

public final boolean getFilePerClass() {
		  return filePerClass_;
}

public final boolean getGenerateCPP() {
		  return generateCPP_;
}

public final boolean getGenerateCS() {
		  return generateCS_;
}

public final boolean getGenerateCSDoc() {
		  return generateCSDoc_;
}

public final boolean getGenerateExamples() {
		  return generateExamples_;
}

public final boolean getGenerateHTML() {
		  return generateHTML_;
}

public final boolean getGenerateJS() {
		  return generateJS_;
}

public final boolean getGenerateJava() {
		  return generateJava_;
}

public final boolean getGenerateJavaDoc() {
		  return generateJavaDoc_;
}

public final boolean getGenerateOC() {
		  return generateOC_;
}

public final boolean getGenerateOCDoc() {
		  return generateOCDoc_;
}

public final boolean getGenerateSwift() {
		  return generateSwift_;
}

public final boolean getGenerateSwiftDoc() {
		  return generateSwiftDoc_;
}

public final boolean getGenerateVersion() {
		  return generateVersion_;
}

public final boolean getHapiRuntime() {
		  return hapiRuntime_;
}

public final String getHomeDir() {
		  return homeDir_;
}

public final com.sap.xscript.data.StringList getHtmlTargets() {
		  return htmlTargets_;
}

public final boolean getImportNone() {
		  return importNone_;
}

/**
 * A package not yet in the map gets a new `PackageDef` marked as imported. This method does not
 * add it to the map.
 */
public PackageDef getImported(final String packageName) {
		  PackageDef pkg = getPackageMap().get(packageName);
		  if ( pkg == null ) {
		    pkg = newPackageDef(true,packageName);
		  }
		  return com.sap.xscript.core.NullableObject.getValue(pkg);
}

public final com.sap.xscript.data.StringSet getImportedSet() {
		  return importedSet_;
}

public final boolean getInLambdaValue() {
		  return inLambdaValue_;
}

public final int getInTemplateCall() {
		  return inTemplateCall_;
}

public final boolean getInVerbatimNonXS() {
		  return inVerbatimNonXS_;
}

public final boolean getJavaDotInternal() {
		  return javaDotInternal_;
}

public final com.sap.xscript.data.StringSet getJavaExampleImports() {
		  return javaExampleImports_;
}

public final String getJavaMainClass() {
		  return javaMainClass_;
}

public final com.sap.xscript.data.StringList getJavadocFiles() {
		  return javadocFiles_;
}

public final String getJavadocFileset() {
		  return javadocFileset_;
}

public final int getLanguage() {
		  return language_;
}

public final String getLastCaught() {
		  return lastCaught_;
}

public final String getLogFile() {
		  return logFile_;
}

public final String getMarkdownDir() {
		  return markdownDir_;
}

public final com.sap.xscript.data.StringMap getMinifiedNamesForTemplateCalls() {
		  return minifiedNamesForTemplateCalls_;
}

public final boolean getNoDebugComments() {
		  return noDebugComments_;
}

public final boolean getNoThrowsCaller() {
		  return noThrowsCaller_;
}

public final boolean getNotCheckingCoverage() {
		  return notCheckingCoverage_;
}

public final com.sap.xscript.data.StringSet getOcImports() {
		  return ocImports_;
}

public final boolean getOc_new_self() {
		  return oc_new_self_;
}

public final String getOutputDir() {
		  return outputDir_;
}

public final com.sap.xscript.data.StringList getOutputFiles() {
		  return outputFiles_;
}

public final String getOutputName() {
		  return outputName_;
}

public final PackageDefMap getPackageMap() {
		  return packageMap_;
}

public final String getParentFile() {
		  return parentFile_;
}

public final com.sap.xscript.data.StringList getParsedFiles() {
		  return parsedFiles_;
}

public static String getProduct() {
		  return product_;
}

public final boolean getPublicAndInternal() {
		  return publicAndInternal_;
}

public final com.sap.xscript.data.StringMap getRenameClasses() {
		  return renameClasses_;
}

public final RenamingTool getRenamingTool() {
		  return renamingTool_;
}

public final boolean getRunMainScript() {
		  return runMainScript_;
}

public final boolean getSaveBuildArguments() {
		  return saveBuildArguments_;
}

public final boolean getSomeExpressionThrows() {
		  return someExpressionThrows_;
}

public final com.sap.xscript.data.StringList getSourceDirs() {
		  return sourceDirs_;
}

/**
 * Uses `CheckProperty.isDefined`, unlike the plain getters. `run` is what sets the stack.
 */
public final Stack getStack() {
		  return com.sap.xscript.core.CheckProperty.isDefined(this,"stack",stack_);
}

public final Token getStarComment() {
		  return starComment_;
}

public final Location getStarCommentLocation() {
		  return com.sap.xscript.core.CheckProperty.isDefined(this,"starCommentLocation",starCommentLocation_);
}

public final int getSwiftDeferLevel() {
		  return swiftDeferLevel_;
}

public final com.sap.xscript.data.StringSet getSwiftImports() {
		  return swiftImports_;
}

public final com.sap.xscript.data.StringMap getSwiftRenames() {
		  return swiftRenames_;
}

public final boolean getTargetNestedClasses() {
		  return targetNestedClasses_;
}

public final ClassDefMap getTemplateClasses() {
		  return templateClasses_;
}

public final com.sap.xscript.data.StringList getTemplateDirs() {
		  return templateDirs_;
}

public final com.sap.xscript.data.StringSet getTemplateNames() {
		  return templateNames_;
}

public final boolean getTraceTest() {
		  return traceTest_;
}

public final com.sap.xscript.data.StringList getTsImports() {
		  return tsImports_;
}

public final TypeMap getTypeCache() {
		  return typeCache_;
}

public final WarningMessages getWarningMessages() {
		  return warningMessages_;
}

public final ClassWriter getWritingClass() {
		  return writingClass_;
}

public final MethodWriter getWritingMethod() {
		  return writingMethod_;
}

public final boolean getXsInterpolate() {
		  return xsInterpolate_;
}

public final boolean getXsUnqualified() {
		  return xsUnqualified_;
}

public final boolean getXsbRuntime() {
		  return xsbRuntime_;
}

/**
 * True when no character is lower case, so "URL" and "X_1" give true, and an empty name gives
 * true. `targetGetter` keeps such names unchanged in Java.
 */
public boolean hasNoLowerCase(final String name) {
		  final int n = name.length();
		  for ( int i = 0; i < n; i++ ) {
		    final char c = name.charAt(i);
		    if ( com.sap.xscript.core.CharFunction.isLowerCase(c) ) {
		      return false;
		    }
		  }
		  return true;
}

/**
 * The name must be longer than the prefix, start with it, and have an underscore or upper-case
 * letter right after it. "isEmpty" and "is_x" give true, "island" and "is" give false.
 */
public boolean hasPrefixThenUnderUpper(final String name, final String prefix) {
		  final int n = name.length();
		  final int p = prefix.length();
		  if ( n > p && com.sap.xscript.core.StringFunction.startsWith(name,prefix) ) {
		    final char c = name.charAt(p);
		    return c == '_' || com.sap.xscript.core.CharFunction.isUpperCase(c);
		  }
		  return false;
}

/**
 * Like `hasPrefixThenUnderUpper`, but only an upper-case letter counts. So "isOpen" gives true and
 * "is_open" gives false.
 */
public boolean hasPrefixThenUpper(final String name, final String prefix) {
		  final int n = name.length();
		  final int p = prefix.length();
		  if ( n > p && com.sap.xscript.core.StringFunction.startsWith(name,prefix) ) {
		    final char c = name.charAt(p);
		    return com.sap.xscript.core.CharFunction.isUpperCase(c);
		  }
		  return false;
}

/**
 * Imports `xscript.core` and then `xscript.data`, unless `-import:none` was given.
 */
public void importDefault() {
		  
		  if ( getImportNone() ) {
		    return;
		  }
		  
		  importPackage("xscript.core",INTERNAL_LOCATION);
		  
		  importPackage("xscript.data",INTERNAL_LOCATION);
}

/**
 * Imports a package by name: it loads the package's `.xs` file from the home directory and
 * compiles it in importing mode.
 */
public void importPackage(final String name, final Location location) {
		  
		  // In bootstrap mode nothing is imported, including the default packages.
		  if ( getBootstrap() ) {
		    return;
		  }
		  
		  // The name is checked and then added before the file is processed. A package reached
		  // again while its own import is still running therefore returns here.
		  if ( getImportedSet().has(name) ) {
		    return;
		  }
		  
		  if ( VERBOSE() ) {
		    importing(name);
		  }
		  
		  getImportedSet().add(name);
		  
		  // Saves and restores the importing flag, so the outer compile gets back its own state
		  // after a nested import finishes.
		  final boolean saveImporting = isImporting();
		  setImporting(true);
		  
		  // HTML generation reads packages from `docs/`, and every other target reads them from
		  // `import/`, both under the home directory.
		  final String importFile = getGenerateHTML()
		    ? com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join4(getHomeDir(),"/docs/",name,".xs"))
		    : com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join4(getHomeDir(),"/import/",name,".xs"));
		  
		  processFile(importFile,location);
		  
		  setImporting(saveImporting);
		  
		  // Once core is loaded, `DebugConsole` can also be found under the name `console`.
		  if ( com.sap.xscript.core.StringOperator.equal(name,"xscript.core") ) {
		    final ClassDef console = getClassMap().get("DebugConsole");
		    if ( console != null ) {
		      getClassMap().set("console",console);
		    }
		  }
}

public void importing(final String name) {
		  if ( getCsdlToAny() ) {
		    return;
		  }
		  print(com.sap.xscript.core.CharBuffer.join2("Importing package: ",name));
}

public void internalError(final String message, final Location location) {
		  // The message reads "location InternalError: message". For example, `abstractCall` for
		  // `foo` produces "... InternalError: Abstract call: foo".
		  final String fullMessage = com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.ObjectFunction.toString(location)," InternalError: "),message);
		  getErrorList().add(fullMessage);
		  errorExit();
}

/**
 * Tests only the ASCII letters. `isNameStart` adds the Unicode letter classes on top of this.
 */
public boolean isAlpha(final char c) {
		  return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
}

public boolean isDigit(final char c) {
		  return c >= '0' && c <= '9';
}

public final boolean isImporting() {
		  return isImporting_;
}

public final boolean isMainCommand() {
		  return isMainCommand_;
}

/**
 * Accepts anything allowed at the start of a name, plus digits and further Unicode classes such as
 * combining marks and format characters.
 */
public boolean isNamePart(final char c) {
		  return isNameStart(c) || isDigit(c) || com.sap.xscript.core.UnicodeClass.isL(c) || com.sap.xscript.core.UnicodeClass.isNl(c) || com.sap.xscript.core.UnicodeClass.isNd(c) || com.sap.xscript.core.UnicodeClass.isMn(c) || com.sap.xscript.core.UnicodeClass.isMc(c) || com.sap.xscript.core.UnicodeClass.isPc(c) || com.sap.xscript.core.UnicodeClass.isCf(c);
}

/**
 * The '.' counts as a name character, so a dotted name such as "xscript.core" lexes as a single
 * word token.
 */
public boolean isNameStart(final char c) {
		  return isAlpha(c) || c == '$' || c == '_' || c == '.' || com.sap.xscript.core.UnicodeClass.isL(c) || com.sap.xscript.core.UnicodeClass.isNl(c);
}

public boolean isPackageFile(final String file) {
		  // Blank lines are removed before scanning.
		  final com.sap.xscript.data.StringList lines = com.sap.xscript.file.TextFileReader.readLines(file).trimAll().dropEmpty();
		  final int line_count = lines.length();
		  for ( int line_index = 0; line_index < line_count; line_index++ ) {
		    final String line = lines.get(line_index);
		    if ( com.sap.xscript.core.StringFunction.startsWith(line,"package ") ) {
		      return true;
		    }
		    else if ( com.sap.xscript.core.StringFunction.startsWith(line,"//") || com.sap.xscript.core.StringFunction.startsWith(line,"/*") ) {
		      // fall thru -- still need check further lines
		    }
		    else {
		      return false;
		    }
		  }
		  return false;
}

public boolean isQuote(final char c) {
		  return c == '"' || c == '\'';
}

public boolean isSpace(final char c) {
		  return c == ' ';
}

/**
 * A comment directly after a comment is appended to the earlier token with a newline, and the
 * earlier token's text is changed in place. This turns a block of `//` lines into one token for
 * `dropComments`.
 */
public TokenList joinComments(final TokenList tokens) {
		  final TokenList result = new TokenList().withCompiler(this);
		  final int n = tokens.length();
		  for ( int i = 0; i < n; i++ ) {
		    final Token token = tokens.get(i);
		    if ( token.isComment() && result.length() != 0 ) {
		      final Token prev = result.get(result.length() - 1);
		      if ( prev.isComment() ) {
		        prev.setText(com.sap.xscript.core.CharBuffer.join3(prev.getText(),"\n",token.getText()));
		        continue;
		      }
		    }
		    result.add(token);
		  }
		  return result;
}

/**
 * Records the error and ends the compile. The CanContinue form only records it.
 */
public void layoutError(final String message, final Location location) {
		  layoutErrorCanContinue(message,location);
		  errorExit();
}

/**
 * The entry reads "location LayoutError: message". `parseText` uses this form so that every layout
 * problem in a file is listed.
 */
public void layoutErrorCanContinue(final String message, final Location location) {
		  final String fullMessage = com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.ObjectFunction.toString(location)," LayoutError: "),message);
		  getErrorList().add(fullMessage);
}

/**
 * Unlike the other error kinds, this one never calls `errorExit`. The error is still counted when
 * `run` checks the list at the end.
 */
public void markdownError(final String message, final Location location) {
		  markdownErrorCanContinue(message,location);
}

public void markdownErrorCanContinue(final String message, final Location location) {
		  final String fullMessage = com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.ObjectFunction.toString(location)," MarkdownError: "),message);
		  getErrorList().add(fullMessage);
}

/**
 * Constructors named `new` are emitted under this name by `targetMethod`.
 */
public String newInitMethod() {
		  return "_init";
}

/**
 * An exception type maps to `ErrorFunction`. A basic type maps to, for example, `NullableInt`, and
 * every other type maps to `NullableObject`.
 */
public ClassDef nullableClass(final Type type) {
		  final Type t = type.notNullable();
		  if ( t.isException() ) {
		    return coreClass("ErrorFunction",INTERNAL_LOCATION);
		  }
		  // In C# and Objective-C, enums use the nullable class of their base type.
		  if ( t.isEnum() && (getGenerateCS() || getGenerateOC()) ) {
		    return nullableClass(t.getEnumBaseType());
		  }
		  final String suffix = t.isBasic() ? CamelCase.upperFirst(t.getName()) : "Object";
		  return coreClass(com.sap.xscript.core.CharBuffer.join2("Nullable",suffix),INTERNAL_LOCATION);
}

public ClassType nullableClassType(final Type type) {
		  return nullableClass(type).getType();
}

public ClassDef operatorClass(final Type type) {
		  final Type t = type.notNullable();
		  final String prefix = t.isBasic() ? CamelCase.upperFirst(t.getName()) : "Object";
		  return coreClass(com.sap.xscript.core.CharBuffer.join2(prefix,"Operator"),INTERNAL_LOCATION);
}

public ClassType operatorClassType(final Type type) {
		  return operatorClass(type).getType();
}

/**
 * Option errors have no location. The message goes straight to the list, and the compile then
 * ends.
 */
public void optionError(final String message) {
		  
		  final String fullMessage = com.sap.xscript.core.CharBuffer.join2("OptionError: ",message);
		  getErrorList().add(fullMessage);
		  
		  errorExit();
}

public LineList parseFile(final String file, final Location location) {
		  
		  final String parentFile = getParentFile();
		  // Backslashes become forward slashes first, so Windows paths work with the "/" and ":/"
		  // tests below.
		  String fileName = com.sap.xscript.core.StringFunction.replaceAll(file,"\\","/");
		  
		  // Apply include directories only for relative paths.
		  final boolean isRelative = ! com.sap.xscript.core.StringFunction.startsWith(fileName,"/") && com.sap.xscript.core.StringFunction.indexOf(fileName,":/") == -1;
		  
		  if ( isRelative ) {
		    
		    // Try to find the file relative to the parent file
		  
		    boolean found = false;
		    
		    if ( parentFile != null ) {
		      
		      String p = parentFile;
		      p = com.sap.xscript.core.StringFunction.replaceAll(p,"\\","/");
		      
		      // For example, parent "/src/a/main.xs" and file "inc/x.xs" give a first try of
		      // "/src/a/inc/x.xs".
		      final int slash = com.sap.xscript.core.StringFunction.lastIndexOf(p,"/");
		      
		      if ( slash != -1 ) {
		        
		        final String tryFile = com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.StringFunction.slice(p,0,slash + 1),fileName);
		        
		        if ( com.sap.xscript.file.FileManager.fileExists(tryFile) ) {
		          
		          fileName = tryFile;
		          
		          found = true;
		        }
		      }
		    }
		    
		    // Source directories from `-i` are tried in the order given, and the first match wins.
		    // If nothing matches, the name stays relative to the working directory.
		    if ( ! found ) {
		      
		      // Try to find the file relative to one of the source directories
		      
		      final com.sap.xscript.data.StringList dir_list = getSourceDirs();
		      final int dir_count = dir_list.length();
		      for ( int dir_index = 0; dir_index < dir_count; dir_index++ ) {
		        final String dir = dir_list.get(dir_index);
		        final String candidate = com.sap.xscript.core.CharBuffer.join3(dir,"/",fileName);
		        if ( com.sap.xscript.file.FileManager.fileExists(candidate) ) {
		          fileName = candidate;
		          found = true;
		          break;
		        }
		      }
		    }
		  }
		  
		  fileName = com.sap.xscript.file.FileManager.resolveName(fileName);
		  
		  // A missing file ends the compile with "File Not Found".
		  checkExists(fileName,location);
		  
		  if ( VERBOSE() ) {
		    reading(fileName);
		  }
		  
		  String text = "";
		  // A read failure becomes a system error at the location that asked for the file.
		  try {
		    text = com.sap.xscript.file.TextFileReader.readFile(fileName);
		  }
		  catch ( RuntimeException ex ) {
		    systemError(com.sap.xscript.core.ErrorFunction.toString(ex),location);
		  }
		  
		  // Every file read is recorded, so `updateBuildFile` can map it to the build arguments.
		  getParsedFiles().add(fileName);
		  
		  // The file being read becomes the parent while its text is lexed, and the caller's
		  // parent is restored right after.
		  setParentFile(fileName);
		  final LineList lines = parseText(fileName,text);
		  setParentFile(parentFile);
		  
		  return lines;
}

/**
 * Lexes one physical line into a `Line` of typed tokens. It works out the indent, handles
 * comments, back-quoted text, names, numbers, quoted literals and operators, and sets `backQuoted`
 * or `starComment` when a token runs past the end of the line. `start` is the column (0-based)
 * where scanning begins, used when an earlier multi-line token ended partway through this line.
 */
public Line parseLine(final Location location, final String text, final int start) {
		  
		  String source = text;
		  
		  // With `-X:interpolate`, a line containing "${" is rewritten by `VerbatimCode` before
		  // any lexing, so columns refer to the rewritten text.
		  if ( getXsInterpolate() && com.sap.xscript.core.StringFunction.includes(source,"${") ) {
		    final VerbatimCode verbatimCode = newVerbatimCode(source,this);
		    source = verbatimCode.interpolate(source);
		  }
		  
		  final int n = source.length();
		  int indent = 0;
		  int tabAdd = 0;
		  
		  // Counts leading spaces as the indent. A tab is a syntax error. For column reporting, a
		  // tab moves on to the next multiple of 4: a tab at index 0 adds 3, so the next character
		  // is reported at column 5.
		  for ( int i = 0; i < n; i++ ) {
		    final char c = source.charAt(i);
		    if ( c == '\t' ) {
		      final int tab = 3 - i % 4;
		      final Location tabLocation = newLocation(location.getFile(),location.getLine(),i + 1 + tabAdd);
		      tabAdd += tab;
		      syntaxError(getErrorMessages().avoidTabUseSpace(),tabLocation);
		      continue;
		    }
		    if ( ! isSpace(c) ) {
		      break;
		    }
		    indent++;
		  }
		  
		  if ( start > indent ) {
		    indent = start;
		  }
		  
		  final TokenList tokens = new TokenList().withCompiler(this);
		  
		  for ( int pos = indent; pos < n; pos++ ) {
		    
		    // Columns are 1-based and include the extra width added by any tabs.
		    final int column = pos + 1 + tabAdd;
		    final Location tokenLocation = newLocation(location.getFile(),location.getLine(),column);
		    
		    // A `//` comment takes the rest of the line as a type-3 token holding the trimmed text
		    // after the slashes.
		    if ( com.sap.xscript.core.StringFunction.startsWith(source,"//",pos) ) {
		      tokens.add(newToken(tokenLocation,com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.slice(source,pos + 2)),3));
		      break;
		    }
		    
		    // Back-quoted text becomes a type-7 token, after `StringLiteral.parseBack` has
		    // processed it. The location passed to `parseBack` is the column just after the quote.
		    if ( com.sap.xscript.core.StringFunction.startsWith(source,"`",pos) ) {
		      
		      final Location backLocation = newLocation(location.getFile(),location.getLine(),column + 1);
		      final int endPos = finishBack(source,pos + 1);
		      // With no closing quote on this line, the partial token is added and also saved in
		      // `backQuoted`, so `parseText` can append the following lines to it.
		      if ( endPos == -1 ) {
		        final String unterminated = com.sap.xscript.core.StringFunction.slice(source,pos + 1);
		        final String unterminatedQuoted = StringLiteral.parseBack(unterminated,this,backLocation);
		        final Token unterminatedToken = newToken(tokenLocation,unterminatedQuoted,7);
		        tokens.add(unterminatedToken);
		        setBackQuoted(unterminatedToken);
		        break;
		      }
		      else {
		        final String suffix = com.sap.xscript.core.StringFunction.slice(source,pos + 1,endPos);
		        final String quoted = StringLiteral.parseBack(suffix,this,backLocation);
		        tokens.add(newToken(tokenLocation,quoted,7));
		        // Skips to the closing quote; the loop's increment then moves past it.
		        pos = endPos;
		        continue;
		      }
		    }
		    
		    if ( com.sap.xscript.core.StringFunction.startsWith(source,"/*",pos) && ! getInVerbatimNonXS() ) {
		      final int starEnd = com.sap.xscript.core.StringFunction.indexOf(source,"*/",pos + 2);
		      // An unclosed block comment is only stored in `starComment`, not in this line's
		      // tokens, and the rest of the line is not lexed.
		      if ( starEnd == -1 ) {
		        final String openComment = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.slice(source,pos + 2));
		        setStarComment(newToken(tokenLocation,openComment,3));
		        setStarCommentLocation(tokenLocation);
		        break;
		      }
		      else {
		        final String closedComment = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.slice(source,pos + 2,starEnd));
		        tokens.add(newToken(tokenLocation,closedComment,3));
		        pos = starEnd + 1;
		        continue;
		      }
		    }
		    
		    char ch = source.charAt(pos);
		    
		    // Same tab rule as in the indent loop: the error is reported, and later columns shift
		    // to the next multiple of 4.
		    if ( ch == '\t' ) {
		      tabAdd += 3 - pos % 4;
		      syntaxError(getErrorMessages().avoidTabUseSpace(),tokenLocation);
		      continue;
		    }
		    
		    // A carriage return from CRLF text is skipped like a space.
		    if ( isSpace(ch) || ch == '\r' ) {
		      continue;
		    }
		    
		    // Reads the longest run of name characters. The words null, true and false get their
		    // own token types (5, 1, 1), and every other word, keywords included, is type 4.
		    if ( isNameStart(ch) ) {
		      final com.sap.xscript.core.CharBuffer nameBuf = new com.sap.xscript.core.CharBuffer();
		      nameBuf.add(ch);
		      // Ends `pos` on the last name character, so the outer loop's increment starts on the
		      // next one.
		      for ( int j = pos + 1; j < n; j++ ) {
		        ch = source.charAt(j);
		        if ( ! isNamePart(ch) ) {
		          pos = j - 1;
		          break;
		        }
		        nameBuf.add(ch);
		        pos = j;
		      }
		      final String word = nameBuf.toString();
		      if ( com.sap.xscript.core.StringOperator.equal(word,"null") ) {
		        tokens.add(newToken(tokenLocation,word,5));
		      }
		      else if ( com.sap.xscript.core.StringOperator.equal(word,"true") ) {
		        tokens.add(newToken(tokenLocation,word,1));
		      }
		      else if ( com.sap.xscript.core.StringOperator.equal(word,"false") ) {
		        tokens.add(newToken(tokenLocation,word,1));
		      }
		      else {
		        tokens.add(newToken(tokenLocation,word,4));
		      }
		      continue;
		    }
		    
		    // The run of characters takes digits, '.', exponent letters, signs and the suffix
		    // letters in the list below. The whole run is then parsed as one value.
		    if ( isDigit(ch) ) {
		      final com.sap.xscript.core.CharBuffer numBuf = new com.sap.xscript.core.CharBuffer();
		      numBuf.add(ch);
		      boolean hex = false;
		      for ( int k = pos + 1; k < n; k++ ) {
		        ch = source.charAt(k);
		        // An 'x' or 'X' switches to hex only when the buffer is exactly "0", so "0x1F" is
		        // hex, and digits a to f are accepted from then on.
		        if ( ( ch == 'x' || ch == 'X' ) && com.sap.xscript.core.StringOperator.equal(numBuf.toString(),"0") ) {
		          hex = true;
		          numBuf.add(ch);
		          continue;
		        }
		        if ( isDigit(ch) || hex && ( ch >= 'a' && ch <= 'f' || ch >= 'A' && ch <= 'F' ) || ch == '.' || ch == 'E' || ch == 'e' || ch == '+' || ch == '-' || ch == 'L' || ch == 'm' || ch == 'M' || ch == 'n' || ch == 'N' || ch == 'f' || ch == 'F' || ch == 'd' || ch == 'D' ) {
		          numBuf.add(ch);
		          pos = k;
		          continue;
		        }
		        pos = k - 1;
		        break;
		      }
		      final String str = numBuf.toString();
		      // Only one trailing non-digit is dropped before the value is parsed, so "12L" is
		      // parsed as "12". In a hex literal, the letters a to f and A to F count as digits.
		      // The token text keeps the full "12L", so generators can still see the suffix.
		      final char lastCh = str.charAt(str.length() - 1);
		      final String num = isDigit(lastCh) || hex && ( lastCh >= 'a' && lastCh <= 'f' || lastCh >= 'A' && lastCh <= 'F' ) ? str : com.sap.xscript.core.StringFunction.slice(str,0,str.length() - 1);
		      Double val = null;
		      // "0x1F" is parsed with `parseHex` to 31 and stored as a double. A decimal literal
		      // goes through `SchemaFormat.parseDouble`.
		      if ( hex ) {
		        final Integer h = com.sap.xscript.core.NumberParser.parseHex(num);
		        if ( h != null ) {
		          final int hexValue = com.sap.xscript.core.NullableInt.getValue(h);
		          val = (double)hexValue;
		        }
		      }
		      else {
		        val = com.sap.xscript.core.SchemaFormat.parseDouble(num);
		      }
		      // A text that does not parse is a syntax error, reported with the text after the
		      // suffix was dropped.
		      if ( val == null ) {
		        syntaxError(getErrorMessages().badNumberLiteral(num),tokenLocation);
		        continue;
		      }
		      else {
		        final double numValue = com.sap.xscript.core.NullableDouble.getValue(val);
		        // Number tokens are type 6 and carry both the original text and the parsed value.
		        tokens.add(newNumberToken(tokenLocation,str,6,numValue));
		        continue;
		      }
		    }
		    
		    // Reads from the opening quote to the matching quote. A backslash keeps both itself
		    // and the next character, so an escaped quote does not close the literal. If the line
		    // ends first, a closing quote is added anyway.
		    if ( isQuote(ch) ) {
		      final boolean isChar = ch == '\'';
		      final com.sap.xscript.core.CharBuffer sb = new com.sap.xscript.core.CharBuffer();
		      sb.add(ch);
		      for ( int q = pos + 1; q < n; q++ ) {
		        char d = source.charAt(q);
		        if ( d == '\\' && q + 1 < n ) {
		          sb.add(d);
		          d = source.charAt(++q);
		        }
		        else if ( d == ch ) {
		          pos = q;
		          break;
		        }
		        sb.add(d);
		        pos = q;
		      }
		      // The raw text keeps its quotes; `StringLiteral.parse` below decodes the escapes.
		      sb.add(ch);
		      final String quotedText = sb.toString();
		      // Single quotes give a type-2 char token that must decode to exactly one character.
		      // Inside a non-xs verbatim block they give a type-8 string token instead.
		      if ( isChar && ! getInVerbatimNonXS() ) {
		        final String charValue = StringLiteral.parse(quotedText,this,tokenLocation);
		        if ( charValue.length() != 1 ) {
		          syntaxError("Character literal must have length of 1.",tokenLocation);
		        }
		        tokens.add(newCharToken(tokenLocation,quotedText,2,charValue.charAt(0)));
		      }
		      else {
		        final String stringValue = StringLiteral.parse(quotedText,this,tokenLocation);
		        tokens.add(newStringToken(tokenLocation,quotedText,8,stringValue));
		      }
		      continue;
		    }
		    
		    // Anything else is a symbol token of type 9: one character, or two when the pair is
		    // one of the listed operators. For example "a>=b" yields "a", ">=", "b".
		    String s = com.sap.xscript.core.CharFunction.toString(ch);
		    if ( pos + 1 < n ) {
		      final char nextCh = source.charAt(pos + 1);
		      final com.sap.xscript.core.CharBuffer tb = new com.sap.xscript.core.CharBuffer();
		      tb.add(ch);
		      tb.add(nextCh);
		      final String t = tb.toString();
		      switch ( t ) {
		        case "==":
		        case "!=":
		        case ">=":
		        case "<=":
		        case "&&":
		        case "||":
		        case "&=":
		        case "|=":
		        case "+=":
		        case "-=":
		        case "*=":
		        case "/=":
		        case "%=":
		        case "++":
		        case "--":
		        case "<<":
		        case ">>":
		        case "=>":
		          s = t;
		          pos++;
		          // After ">>" one more '>' extends it to ">>>". So "x>>>y" gives the single
		          // symbol ">>>".
		          if ( pos + 1 < n ) {
		            final char e = source.charAt(pos + 1);
		            if ( e == '>' && com.sap.xscript.core.StringOperator.equal(t,">>") ) {
		              s = ">>>";
		              pos++;
		            }
		          }
		          break;
		      }
		    }
		    
		    tokens.add(newToken(tokenLocation,s,9));
		  }
		  
		  // The line keeps its indent, location, tokens and the possibly interpolated source text.
		  // The `#begin` handling in `parseText` copies that text.
		  return newLine(indent,location,tokens,source);
}

/**
 * Lexes a whole file in two passes. The first pass lexes each line, applies `#line`, and pulls in
 * lines that continue a back-quoted string or block comment. The second pass checks indentation
 * and spacing, turns `#begin`/`#end` blocks into verbatim tokens or plain lines, and applies
 * `#trace`.
 */
public LineList parseText(final String file, final String text) {
		  
		  // Lines are split on "\n" only; a trailing "\r" is skipped as whitespace by `parseLine`.
		  final com.sap.xscript.data.StringList textLines = com.sap.xscript.data.StringList.split(text,"\n");
		  final LineList codeLines = new LineList();
		  
		  int i, j;
		  int n = textLines.length();
		  Location lastOrigin = null;
		  
		  // The verbatim state is reset for each file, so an unclosed `#begin` in one file does
		  // not carry into the next.
		  setInVerbatimNonXS(false);
		  
		  for ( i = 0; i < n; i++ ) {
		    
		    final String textLine  = textLines.get(i);
		    
		    // Line numbers are 1-based and these whole-line locations have no column set.
		    Location location = newLocation(file,i + 1);
		    
		    // After a `#line` directive, each later line's location is wrapped by the origin with
		    // `calledBy`. The `#line` lines themselves are not wrapped.
		    if ( lastOrigin != null && ! com.sap.xscript.core.StringFunction.startsWith(textLine,"#line") ) {
		      location = lastOrigin.calledBy(location);
		    }
		    
		    String trimLine = com.sap.xscript.core.StringFunction.trim(textLine);
		    // Verbatim mode is switched on the raw text before lexing, so the `#begin` line is
		    // already lexed in the new mode. "#begin xs..." is left out because xs code is lexed
		    // normally. Both switches are ignored inside an open block comment.
		    if ( ! getInVerbatimNonXS() && getStarComment() == null && com.sap.xscript.core.StringFunction.startsWith(trimLine,"#begin ") && ! com.sap.xscript.core.StringFunction.startsWith(com.sap.xscript.core.StringFunction.slice(trimLine,7),"xs") ) {
		      setInVerbatimNonXS(true);
		    }
		    else if ( getInVerbatimNonXS() && getStarComment() == null && com.sap.xscript.core.StringFunction.startsWith(trimLine,"#end") ) {
		      setInVerbatimNonXS(false);
		    }
		    
		    final Line codeLine = parseLine(location,textLine,0);
		    final TokenList tokens = codeLine.getTokens();
		    
		    // Apply #line
		    
		    final int nt = tokens.length();
		    if ( nt >= 3 && nt <= 4 && tokens.get(0).isSymbol("#") && tokens.get(1).isKeyword("line") && tokens.get(2).isNumber() ) {
		      final Token originLineToken = tokens.get(2);
		      Integer originLine = com.sap.xscript.core.NumberParser.parseInt(originLineToken.getText());
		      if ( originLine == null ) {
		        syntaxErrorCanContinue(getErrorMessages().badNumberLiteral(originLineToken.getText()),originLineToken.getLocation());
		        originLine = 0;
		      }
		      final int originLineValue = com.sap.xscript.core.NullableInt.getValue(originLine);
		      final String originFile = nt == 4 && tokens.get(3).isString() ? tokens.get(3).stringValue() : file;
		      final Location origin = new Location();
		      origin.setFile(com.sap.xscript.file.FileManager.resolveName(originFile));
		      origin.setLine(originLineValue);
		      origin.setColumn(1);
		      lastOrigin = origin;
		      // The directive line keeps no tokens, so the parser never sees it.
		      tokens.clear();
		    }
		    
		    codeLines.add(codeLine);
		    
		    // Accumulate back quotes
		    
		    final Token backQuoted = getBackQuoted();
		    // Appends following lines to an unfinished back-quoted token, each after a newline. On
		    // the line with the closing quote, only the text before it is appended, and the rest
		    // of that line is lexed from just past the quote.
		    if ( backQuoted != null ) {
		      JOIN: for ( j = i + 1; j < n; j++ ) {
		        final String nextLine = textLines.get(j);
		        // Searching from 0 means the whole next line belongs to the string until an
		        // unescaped back quote.
		        final int endPos = finishBack(nextLine,0);
		        if ( endPos == -1 ) {
		          final String tail = nextLine;
		          final String tailQuoted = StringLiteral.parseBack(tail,this,location.atColumn(1));
		          backQuoted.setText(com.sap.xscript.core.CharBuffer.join3(backQuoted.getText(),"\n",tailQuoted));
		          continue;
		        }
		        else {
		          final String suffix = com.sap.xscript.core.StringFunction.slice(nextLine,0,endPos);
		          final String quoted = StringLiteral.parseBack(suffix,this,location.atColumn(1));
		          backQuoted.setText(com.sap.xscript.core.CharBuffer.join3(backQuoted.getText(),"\n",quoted));
		          setBackQuoted(null);
		          final Location nextLocation = newLocation(file,j + 1);
		          codeLines.add(parseLine(nextLocation,nextLine,endPos + 1));
		          break JOIN;
		        }
		      }
		      // Reaching `n` means no later line closed the string.
		      if ( j == n ) {
		        syntaxError(getErrorMessages().missingTerminatingQuote(),backQuoted.getLocation());
		      }
		      // Moves the outer loop past the lines that were consumed, so they are not lexed
		      // again as code.
		      i = j;
		    }
		    
		    // Accumulate block comments
		    
		    final Token starComment = getStarComment();
		    if ( starComment != null ) {
		      JOIN: for ( j = i + 1; j < n; j++ ) {
		        final String nextLine = textLines.get(j);
		        final int starEnd = com.sap.xscript.core.StringFunction.indexOf(nextLine,"*/");
		        if ( starEnd == -1 ) {
		          final String starPart = com.sap.xscript.core.StringFunction.trim(nextLine);
		          starComment.setText(com.sap.xscript.core.CharBuffer.join3(starComment.getText(),"\n",starPart));
		        }
		        else {
		          final String starLast = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.slice(nextLine,0,starEnd));
		          starComment.setText(com.sap.xscript.core.CharBuffer.join3(starComment.getText(),"\n",starLast));
		          setStarComment(null);
		          final Location starLocation = newLocation(file,j + 1);
		          codeLines.add(parseLine(starLocation,nextLine,starEnd + 2));
		          break JOIN;
		        }
		      }
		      // Reaching `n` means the block comment was never closed; the error points at where
		      // it opened.
		      if ( j == n ) {
		        syntaxError(getErrorMessages().missingCommentTerminator(),getStarCommentLocation());
		      }
		      i = j;
		    }
		  }
		  
		  // The second pass runs over the lines produced above, including any remainder lines
		  // added there.
		  n = codeLines.length();
		  
		  for ( int idx = 0; idx < n; idx++ ) {
		    final Line codeLine = codeLines.get(idx);
		    final TokenList tokens = codeLine.getTokens();
		    final int nt = tokens.length();
		    // Check indentation
		    if ( nt > 0 ) {
		      // The first token must start at a multiple of 4 spaces. Column 7, for example, is
		      // level 6 and gets a layout error.
		      final Token first = tokens.get(0);
		      final int level = first.getLocation().getColumn() - 1;
		      // Exceptions: lines starting with case or default, and lines right after a line
		      // whose last token is back-quoted text (type 7).
		      if ( level % 4 != 0 ) {
		        if ( ! first.isKeyword("case") && ! first.isKeyword("default") ) {
		          boolean ok = false;
		          if ( idx > 0 ) {
		            final Line prevLine = codeLines.get(idx - 1);
		            final TokenList prevTokens = prevLine.getTokens();
		            if ( prevTokens.length() != 0 && prevTokens.last().getType() == 7 ) {
		              ok = true;
		            }
		          }
		          if ( ! ok ) {
		            layoutErrorCanContinue(getErrorMessages().layoutErrorLineIndentationLevel(level),first.getLocation());
		          }
		        }
		      }
		    }
		    // Check #begin
		    if ( nt >= 3 && tokens.get(0).isSymbol("#") && tokens.get(1).isKeyword("begin") && tokens.get(2).isName() ) {
		      // Handles `#begin <lang>` with an optional `if (...)`. The language must be one of
		      // the listed codes. The lines up to the matching `#end` are collected as raw text.
		      boolean enabled = true;
		      final String beginLang = tokens.get(2).getText();
		      if ( com.sap.xscript.core.StringOperator.notEqual(beginLang,"cpp") && com.sap.xscript.core.StringOperator.notEqual(beginLang,"hpp") && com.sap.xscript.core.StringOperator.notEqual(beginLang,"cs") && com.sap.xscript.core.StringOperator.notEqual(beginLang,"java") && com.sap.xscript.core.StringOperator.notEqual(beginLang,"js") && com.sap.xscript.core.StringOperator.notEqual(beginLang,"oc") && com.sap.xscript.core.StringOperator.notEqual(beginLang,"oc.h") && com.sap.xscript.core.StringOperator.notEqual(beginLang,"oc.m") && com.sap.xscript.core.StringOperator.notEqual(beginLang,"swift") && com.sap.xscript.core.StringOperator.notEqual(beginLang,"xs") && com.sap.xscript.core.StringOperator.notEqual(beginLang,"xsc.trace") ) {
		        syntaxError(getErrorMessages().unknownLanguageCode(beginLang),tokens.get(2).getLocation());
		      }
		      // The condition is the tokens between "(" and the final ")", which is at least one
		      // token, hence 7 as the minimum count.
		      if ( nt >= 7 && tokens.get(3).isKeyword("if") && tokens.get(4).isSymbol("(") && tokens.get(nt - 1).isSymbol(")") ) {
		        final TokenList ifTokens = tokens.getRange(5,nt - 1);
		        enabled = checkOptions(ifTokens);
		      }
		      final com.sap.xscript.core.CharBuffer verbatimText = new com.sap.xscript.core.CharBuffer();
		      final int beginLine = idx;
		      // `endLine` stays 0 when no `#end` is found. A real end is always after `idx`, so 0
		      // can only mean "not found".
		      int endLine = 0;
		      JOIN: for ( j = idx + 1; j < n; j++ ) {
		        final Line nextLine = codeLines.get(j);
		        final TokenList endTokens = nextLine.getTokens();
		        if ( endTokens.length() >= 2 && endTokens.get(0).isSymbol("#") && endTokens.get(1).isKeyword("end") ) {
		          endLine = j;
		          break JOIN;
		        }
		        else {
		          verbatimText.append(nextLine.getText());
		          verbatimText.add('\n');
		        }
		      }
		      if ( endLine == 0 ) {
		        syntaxError(getErrorMessages().missingMatchingToken("#end"),tokens.get(0).getLocation());
		      }
		      // An xs block keeps its body as ordinary lines when the condition holds, and clears
		      // them when it does not. Only the `#begin` and `#end` marker lines lose their tokens
		      // either way.
		      if ( com.sap.xscript.core.StringOperator.equal(beginLang,"xs") ) {
		        // #begin for XS doesn't create a token and throws out if false.
		        codeLines.get(beginLine).getTokens().clear();
		        if ( ! enabled ) {
		          for ( int k = beginLine + 1; k < endLine; k++ ) {
		            codeLines.get(k).getTokens().clear();
		          }
		        }
		        codeLines.get(endLine).getTokens().clear();
		      }
		      else {
		        // Any other language becomes a single type-10 verbatim token holding the collected
		        // raw text. All lines of the block are cleared first, and then the token is placed
		        // on the `#begin` line if the condition holds.
		        final VerbatimToken verbatim = newVerbatimToken(tokens.get(0).getLocation(),tokens.get(2).getText(),verbatimText.toString(),10);
		        for ( int m = beginLine; m <= endLine; m++ ) {
		          codeLines.get(m).getTokens().clear();
		        }
		        if ( enabled ) {
		          codeLine.setTokens(new TokenList().withCompiler(this).addThis(verbatim));
		        }
		        // Jumps past the block so its lines get no layout checks.
		        idx = endLine;
		      }
		      continue;
		    }
		    // Check #end
		    if ( nt >= 2 && tokens.get(0).isSymbol("#") && tokens.get(1).isKeyword("end") ) {
		      // An `#end` reached here had no `#begin` before it.
		      syntaxError(getErrorMessages().missingMatchingToken("#begin"),tokens.get(0).getLocation());
		      continue;
		    }
		    // Check #trace
		    if ( nt >= 3 && tokens.get(0).isSymbol("#") && tokens.get(1).isKeyword("trace") && tokens.get(2).isName() ) {
		      // Only `#trace on` enables tracing; any other name turns `TRACE`, `DEBUG` and
		      // `VERBOSE` off. The change takes effect while the file is still being read.
		      final boolean enable = tokens.get(2).isKeyword("on");
		      setTRACE(enable);
		      setDEBUG(enable);
		      setVERBOSE(enable);
		      tokens.clear();
		      continue;
		    }
		    
		    // Check layout
		    
		    final int numTokens = tokens.length();
		    for ( j = 0; j < numTokens; j++ ) {
		      
		      final Token token = tokens.get(j);
		      
		      final int tokenType = token.getType();
		      
		      if ( tokenType == 9 ) {
		        if ( token.isSymbol(",") ) {
		          // No space before a comma: the previous token must end exactly where the comma
		          // starts. In "f(a ,b)" the comma is flagged.
		          if ( j > 0 ) {
		            // No space before comma
		            final Token prev = tokens.get(j - 1);
		            final String prevText = prev.getText();
		            if ( prev.getLocation().getLine() == token.getLocation().getLine() && prev.getLocation().getColumn() + prevText.length() != token.getLocation().getColumn() && prev.getType() != 3 && prev.getType() != 7 ) {
		              layoutErrorCanContinue(getErrorMessages().layoutErrorExpectedNoSpaceBeforeComma(),token.getLocation());
		            }
		          }
		          if ( j + 1 < numTokens ) {
		            // One space after comma
		            final Token next = tokens.get(j + 1);
		            // Exactly one space after a comma: the next token must start two columns after
		            // the comma.
		            if ( next.getLocation().getLine() == token.getLocation().getLine() && next.getLocation().getColumn() != token.getLocation().getColumn() + 2 && next.getType() != 3 ) {
		              layoutErrorCanContinue(getErrorMessages().layoutErrorExpectedOneSpaceAfterComma(),token.getLocation());
		            }
		          }
		        }
		        else if ( token.isSymbol("(") ) {
		          if ( j + 1 < numTokens ) {
		            // No space after left paren
		            final Token next = tokens.get(j + 1);
		            // "(" must touch the next token, and ")" must touch the previous one.
		            if ( next.getLocation().getLine() == token.getLocation().getLine() && next.getLocation().getColumn() != token.getLocation().getColumn() + 1 && next.getType() != 3 ) {
		              layoutErrorCanContinue(getErrorMessages().layoutErrorExpectedNoSpaceAfterLeft(),token.getLocation());
		            }
		          }
		        }
		        else if ( token.isSymbol(")") ) {
		          if ( j > 0 ) {
		            // No space before right paren
		            final Token prev = tokens.get(j - 1);
		            final String prevText = prev.getText();
		            if ( prev.getLocation().getLine() == token.getLocation().getLine() && prev.getLocation().getColumn() + prevText.length() != token.getLocation().getColumn() && prev.getType() != 3 && prev.getType() != 7 ) {
		              layoutErrorCanContinue(getErrorMessages().layoutErrorExpectedNoSpaceBeforeRight(),token.getLocation());
		            }
		          }
		        }
		      }
		      
		      // Word tokens are looked up too, since some operators are spelled as words.
		      if ( tokenType == 4 || tokenType == 9 ) {
		        final OperatorInfo maybeOp = OperatorInfo.get(token.getText());
		        if ( maybeOp != null ) {
		          OperatorInfo op = com.sap.xscript.core.NullableObject.getValue(maybeOp);
		          final String opName = op.getName();
		          // Handle ambiguous operator definitions
		          if ( j > 0 && (op == OperatorInfo.ADD() || op == OperatorInfo.SUBTRACT()) ) {
		            // A "+" or "-" right after a comma, brace, paren, `return` or another operator
		            // is treated as unary. So in "f(-x)" the minus is checked as a negative sign.
		            final Token prevOp = tokens.get(j - 1);
		            final int prevType = prevOp.getType();
		            if ( prevType == 9 || prevType == 4 ) {
		              if ( prevOp.isSymbol(",") || prevOp.isSymbol("{") || prevOp.isSymbol("(") || prevOp.isKeyword("return") || OperatorInfo.get(prevOp.getText()) != null ) {
		                if ( op == OperatorInfo.ADD() ) {
		                  op = OperatorInfo.POSITIVE();
		                }
		                else if ( op == OperatorInfo.SUBTRACT() ) {
		                  op = OperatorInfo.NEGATIVE();
		                }
		              }
		            }
		          }
		          final int arity = op.getArity();
		          if ( arity == 1 ) {
		            // A unary operator whose flag bit 8 is set must touch the token before it.
		            // Other unary operators must touch the token after, except `VOID`.
		            if ( (op.getFlags() & 8) != 0 ) {
		              // No space before operator
		              final Token before = tokens.get(j - 1);
		              final String beforeText = before.getText();
		              if ( before.getLocation().getLine() == token.getLocation().getLine() && before.getLocation().getColumn() + beforeText.length() != token.getLocation().getColumn() && before.getType() != 3 && before.getType() != 7 ) {
		                layoutErrorCanContinue(getErrorMessages().layoutErrorExpectedNoSpaceBeforeUnary(opName),before.getLocation());
		              }
		            }
		            else {
		              // No space after operator
		              if ( j + 1 < numTokens ) {
		                final Token after = tokens.get(j + 1);
		                if ( after.getLocation().getLine() == token.getLocation().getLine() && after.getLocation().getColumn() != token.getLocation().getColumn() + opName.length() && after.getType() != 3 ) {
		                  if ( op != OperatorInfo.VOID() ) {
		                    layoutErrorCanContinue(getErrorMessages().layoutErrorExpectedNoSpaceAfterUnary(opName),after.getLocation());
		                  }
		                }
		              }
		            }
		          }
		          else if ( arity == 2 ) {
		            // A binary operator needs exactly one space on each side. In "a + b", 'a' at
		            // column 1 with length 1 plus the space gives column 3, which is where "+"
		            // must be. `COLON` and `QUERY` are exempt before the operator, and only
		            // `QUERY` after it.
		            if ( j > 0 && j + 1 < numTokens ) {
		              final Token left  = tokens.get(j - 1);
		              final Token right = tokens.get(j + 1);
		              final String leftText = left.getText();
		              if ( left.getLocation().getLine() == token.getLocation().getLine() && left.getLocation().getColumn() + leftText.length() + 1 != token.getLocation().getColumn() && left.getType() != 3 && left.getType() != 7 ) {
		                if ( op != OperatorInfo.COLON() && op != OperatorInfo.QUERY() ) {
		                  layoutErrorCanContinue(getErrorMessages().layoutErrorExpectedSpaceBeforeOperator(opName),right.getLocation());
		                }
		              }
		              if ( right.getLocation().getLine() == token.getLocation().getLine() && right.getLocation().getColumn() != token.getLocation().getColumn() + opName.length() + 1 && right.getType() != 3 ) {
		                if ( op != OperatorInfo.QUERY() ) {
		                  layoutErrorCanContinue(getErrorMessages().layoutErrorExpectedSpaceAfterOperator(opName),right.getLocation());
		                }
		              }
		            }
		          }
		        }
		      }
		    }
		  }
		  
		  return codeLines;
}

/**
 * Turns an all-upper-case name into camel case: "MAX_SIZE" becomes "maxSize", or "MaxSize" with
 * `upperFirst`. Names starting with "_", or that are not all upper case and underscores, come back
 * unchanged.
 */
public String prettyField(final String name, final boolean upperFirst) {
		  if ( com.sap.xscript.core.StringFunction.startsWith(name,"_") ) {
		    return name;
		  }
		  if ( ! allUpperUnder(name) ) {
		    return name;
		  }
		  final int n = name.length();
		  final com.sap.xscript.core.CharBuffer buffer = new com.sap.xscript.core.CharBuffer();
		  for ( int i = 0; i < n; i++ ) {
		    char c = com.sap.xscript.core.CharFunction.toLowerCase(name.charAt(i));
		    // Each underscore is skipped and the character after it is upper-cased. A trailing
		    // underscore has nothing after it, so it is kept: "A_" becomes "a_".
		    while ( c == '_' ) {
		      if ( ++i == n ) {
		        break;
		      }
		      c = com.sap.xscript.core.CharFunction.toUpperCase(name.charAt(i));
		    }
		    buffer.add(c);
		  }
		  String newName = buffer.toString();
		  if ( upperFirst ) {
		    newName = com.sap.xscript.core.StringFunction.upperFirst(newName);
		  }
		  // If the new name is reserved in the target language, the original name is used instead.
		  return ReservedName.forTarget(this,newName) ? name : newName;
}

public void print(final String message) {
		  com.sap.xscript.core.SystemConsole.writeLine(message);
}

/**
 * Compiles one source file: lines, includes, tokens, comment handling, package parse, then
 * `compilePackage`.
 */
public void processFile(final String file, final Location location) {
		  
		  LineList lines = new LineList();
		  
		  lines.addAll(parseFile(file,location));
		  
		  lines = processLines(lines);
		  
		  TokenList tokens = combineTokens(lines);
		  
		  tokens = joinComments(tokens);
		  
		  // Comments are joined before they are filtered, so a block of `//` lines is kept or
		  // dropped as a whole.
		  tokens = dropComments(tokens);
		  
		  final ScriptParser parser = newScriptParser(this);
		  final PackageDef pkg = parser.parsePackage(tokens);
		  
		  compilePackage(pkg);
}

/**
 * Replaces each `#include "file"` line with the lines of that file. Each included block is wrapped
 * in a marker line of "@" plus `BEGIN_INCLUDE`, and another of "@" plus `END_INCLUDE`, both placed
 * at the "#" location.
 */
public LineList processLines(final LineList lines) {
		  
		  LineList current = lines;
		  
		  // Handle includes.
		  
		  boolean moreIncludes;
		  
		  // Passes repeat until one expands nothing, so includes inside included files are
		  // expanded on a later pass.
		  do {
		    
		    moreIncludes = false;
		    
		    final int n = current.length();
		    
		    final LineList newLines = new LineList();
		    
		    for ( int i = 0; i < n; i++ ) {
		      
		      final Line line = current.get(i);
		      
		      final TokenList tokens = line.getTokens();
		      final int numTokens = tokens.length();
		      
		      if ( numTokens >= 3 && tokens.get(0).isSymbol("#") && tokens.get(1).isKeyword("include") && tokens.get(2).isString() ) {
		        
		        boolean skipInclude = false;
		        
		        // Any tokens after the file name must be `if (` followed by a condition. When the
		        // condition is false, the include line is dropped and nothing is inserted.
		        if ( numTokens > 3 ) {
		          final TokenRange ifRange = newTokenRange(3,numTokens);
		          tokens.expectKeyword(ifRange,"if");
		          tokens.expectSymbol(ifRange,"(");
		          final TokenList ifTokens = tokens.getRange(4,numTokens);
		          skipInclude = ! checkOptions(ifTokens);
		        }
		        
		        if ( ! skipInclude ) {
		          
		          final Token nameToken = tokens.get(2);
		          final String includeFile = nameToken.stringValue();
		          
		          if ( TRACE_INCLUDE() ) {
		            com.sap.xscript.core.DebugConsole.trace(com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join4("#include \"",includeFile,"\" (",com.sap.xscript.core.ObjectFunction.toString(line.getLocation())),")"));
		          }
		          
		          // The parent file is the file holding the `#include` line, so relative names
		          // resolve against that file's directory first.
		          final String saveParent = getParentFile();
		          setParentFile(line.getLocation().getFile());
		          final LineList includeLines = parseFile(includeFile,nameToken.getLocation());
		          setParentFile(saveParent);
		          
		          final int includeCount = includeLines.length();
		          
		          final Location hashLocation = tokens.get(0).getLocation();
		          
		          // The marker lines have no location or indent of their own; their tokens carry
		          // the location of the "#".
		          final Line pushLine = newLine(new TokenList().withCompiler(this));
		          pushLine.getTokens().add(newToken(hashLocation,"@",9));
		          pushLine.getTokens().add(newToken(hashLocation,BEGIN_INCLUDE,4));
		          newLines.add(pushLine);
		          
		          for ( int j = 0; j < includeCount; j++ ) {
		            
		            final Line includeLine = includeLines.get(j);
		            
		            newLines.add(includeLine);
		          }
		          
		          final Line popLine = newLine(new TokenList().withCompiler(this));
		          popLine.getTokens().add(newToken(hashLocation,"@",9));
		          popLine.getTokens().add(newToken(hashLocation,END_INCLUDE,4));
		          newLines.add(popLine);
		          
		          moreIncludes = true;
		        }
		      }
		      else {
		        newLines.add(line);
		      }
		    }
		    
		    current = newLines;
		  }
		  while ( moreIncludes );
		  
		  return current;
}

/**
 * Applies a single option to the compiler's settings.
 */
public void processOption(String option) {
		  
		  // An option without ":" is also added to the compile options without its leading dash:
		  // "-android" adds "android". If `home/options/android.options` exists, each
		  // space-separated word in it is appended to the arguments and processed in turn. This
		  // also applies to target options such as "-java", and to the bare "-d", "-i" and "-t"
		  // flags.
		  if ( ! com.sap.xscript.core.StringFunction.includes(option,":") ) {
		    
		    getCompileOptions().add(com.sap.xscript.core.StringFunction.slice(option,1));
		    
		    final String optionsFile = com.sap.xscript.core.CharBuffer.join4(getHomeDir(),"/options/",com.sap.xscript.core.StringFunction.slice(option,1),".options");
		    if ( com.sap.xscript.file.FileManager.fileExists(optionsFile) ) {
		      if ( VERBOSE() ) {
		        reading(optionsFile);
		      }
		      final com.sap.xscript.data.StringList lines = com.sap.xscript.file.TextFileReader.readLines(optionsFile);
		      final int line_count = lines.length();
		      for ( int line_index = 0; line_index < line_count; line_index++ ) {
		        final String line = lines.get(line_index);
		        final com.sap.xscript.data.StringList lineOptions = com.sap.xscript.data.StringList.split(line," ").trimAll().dropEmpty();
		        final int lineOption_count = lineOptions.length();
		        for ( int lineOption_index = 0; lineOption_index < lineOption_count; lineOption_index++ ) {
		          final String lineOption = lineOptions.get(lineOption_index);
		          getArguments().add(lineOption);
		          processOption(lineOption);
		        }
		      }
		    }
		  }
		  
		  if ( com.sap.xscript.core.StringOperator.equal(option,"-code:completion") ) {
		    setCodeCompletion(true);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-cpp") ) {
		    setLanguage(1);
		    setGenerateCPP(true);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-cs") ) {
		    setLanguage(2);
		    setGenerateCS(true);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-cs.internal") ) {
		    setLanguage(2);
		    setGenerateCS(true);
		    setCsDotInternal(true);
		    getCompileOptions().add("cs");
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-fpc") ) {
		    setFilePerClass(true);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-html") ) {
		    setLanguage(3);
		    setGenerateHTML(true);
		    getCompileOptions().add("html");
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-java") ) {
		    setLanguage(4);
		    setGenerateJava(true);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-java.internal") ) {
		    setLanguage(4);
		    setGenerateJava(true);
		    setJavaDotInternal(true);
		    getCompileOptions().add("java");
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-js") ) {
		    setLanguage(5);
		    setGenerateJS(true);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-main") ) {
		    setMainCommand(true);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-oc") ) {
		    setLanguage(6);
		    setGenerateOC(true);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-pi") ) {
		    setPublicAndInternal(true);
		    setFilePerClass(true);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-swift") ) {
		    setLanguage(7);
		    setGenerateSwift(true);
		  }
		  else if ( com.sap.xscript.core.StringFunction.startsWith(option,"-define:") ) {
		    final String suffix = com.sap.xscript.core.StringFunction.slice(option,8);
		    int equal = com.sap.xscript.core.StringFunction.indexOf(suffix,"=");
		    if ( equal == -1 ) {
		      equal = com.sap.xscript.core.StringFunction.indexOf(suffix,":");
		    }
		    final String name = com.sap.xscript.core.StringFunction.slice(suffix,0,equal);
		    final String value = equal == -1 ? "" : com.sap.xscript.core.StringFunction.slice(suffix,equal + 1);
		    getCompileDefines().set(name,value);
		  }
		  else if ( com.sap.xscript.core.StringFunction.startsWith(option,"-export:") ) {
		    // The value "none" sets the flag; any other name becomes the export name.
		    final String exportName = com.sap.xscript.core.StringFunction.slice(option,8);
		    if ( com.sap.xscript.core.StringOperator.equal(exportName,"none") ) {
		      setExportNone(true);
		    }
		    else {
		      setExportName(exportName);
		    }
		  }
		  else if ( com.sap.xscript.core.StringFunction.startsWith(option,"-examples") ) {
		    setGenerateExamples(true);
		  }
		  else if ( com.sap.xscript.core.StringFunction.startsWith(option,"-error:core.in.examples") ) {
		    setCoreInExamplesError(true);
		  }
		  else if ( com.sap.xscript.core.StringFunction.startsWith(option,"-warning:core.in.examples") ) {
		    setCoreInExamplesWarning(true);
		  }
		  else if ( com.sap.xscript.core.StringFunction.startsWith(option,"-html:") ) {
		    // A comma list: "-html:java,swift" stores ["java", "swift"] as HTML targets and also
		    // selects HTML output.
		    final String htmlSuffix = com.sap.xscript.core.StringFunction.slice(option,6);
		    setHtmlTargets(com.sap.xscript.data.StringList.split(htmlSuffix,","));
		    setLanguage(3);
		    setGenerateHTML(true);
		    getCompileOptions().add("html");
		  }
		  else if ( com.sap.xscript.core.StringFunction.startsWith(option,"-import:") ) {
		    final String importName = com.sap.xscript.core.StringFunction.slice(option,8);
		    if ( com.sap.xscript.core.StringOperator.equal(importName,"none") ) {
		      setImportNone(true);
		    }
		    else if ( com.sap.xscript.core.StringFunction.startsWith(importName,"java.examples:") ) {
		      getJavaExampleImports().add(com.sap.xscript.core.StringFunction.slice(importName,14));
		    }
		  }
		  else if ( com.sap.xscript.core.StringFunction.startsWith(option,"-ts.import:") ) {
		    // "-ts.import:xs=mod" adds the line `import * as xs from "./mod"`.
		    final String aliasEqModule = com.sap.xscript.core.StringFunction.slice(option,11);
		    final String alias = com.sap.xscript.core.StringFunction.beforeFirst(aliasEqModule,"=");
		    final String module = com.sap.xscript.core.StringFunction.afterFirst(aliasEqModule,"=");
		    getTsImports().add(com.sap.xscript.core.CharBuffer.join5("import * as ",alias," from \"./",module,"\""));
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-no:debug") ) {
		    setNoDebugComments(true);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-no:version") ) {
		    setGenerateVersion(false);
		  }
		  else if ( com.sap.xscript.core.StringFunction.startsWith(option,"-product:") ) {
		    // Only the first underscore becomes a space. An empty name leaves the product
		    // unchanged.
		    final String productName = com.sap.xscript.core.StringFunction.slice(option,9);
		    if ( productName.length() != 0 ) {
		      setProduct(com.sap.xscript.core.StringFunction.replaceFirst(productName,"_"," "));
		    }
		  }
		  else if ( com.sap.xscript.core.StringFunction.startsWith(option,"-output:") ) {
		    final String outputName = com.sap.xscript.core.StringFunction.slice(option,8);
		    setOutputName(outputName);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-v") ) {
		    setVERBOSE(true);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-xsb:runtime") ) {
		    // Switching on this runtime also makes the debug console start capturing its output.
		    setXsbRuntime(true);
		    com.sap.xscript.core.DebugConsole.startCapture();
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-X:bootstrap") ) {
		    setBootstrap(true);
		    getCompileOptions().add("xsc.bootstrap");
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-X:csdl.to.cs") || com.sap.xscript.core.StringOperator.equal(option,"-X:csdl.to.java") || com.sap.xscript.core.StringOperator.equal(option,"-X:csdl.to.swift") || com.sap.xscript.core.StringOperator.equal(option,"-X:csdl.to.ts") ) {
		    setCsdlToAny(true);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-X:debug") ) {
		    setDEBUG(true);
		    setVERBOSE(true);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-X:trace") ) {
		    setTRACE(true);
		    setDEBUG(true);
		    setVERBOSE(true);
		  }
		  else if ( com.sap.xscript.core.StringFunction.startsWith(option,"-X:no.trace.test") ) {
		    setTraceTest(false);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-X:interpolate") ) {
		    setXsInterpolate(true);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-X:unqualified") ) {
		    setXsUnqualified(true);
		  }
		  else if ( com.sap.xscript.core.StringOperator.equal(option,"-X:allow@const") ) {
		    setAllowConstAttribute(true);
		  }
}

public void reading(final String file) {
		  if ( getCsdlToAny() && com.sap.xscript.core.StringFunction.endsWith(file,".xs") ) {
		    return;
		  }
		  print(com.sap.xscript.core.CharBuffer.join2("Reading file: ",file));
}

/**
 * Resolves type text to a `Type`. It handles function types ("(int,string)=>boolean"), nullable
 * types ("T?"), built-in types and class names, and caches every result under the original text.
 */
public Type resolveType(final String name, final Location location) {
		  
		  Type t = getTypeCache().get(name);
		  if ( t != null ) {
		    return t;
		  }
		  
		  final int arrow = com.sap.xscript.core.StringFunction.indexOf(name,"=>");
		  if ( arrow != -1 ) {
		    // The parentheses are removed from the part before "=>". A trailing " throws" (seven
		    // characters) is cut off and makes the function type able to throw.
		    String prefix = com.sap.xscript.core.StringFunction.replaceAll(com.sap.xscript.core.StringFunction.replaceAll(com.sap.xscript.core.StringFunction.slice(name,0,arrow),"(",""),")","");
		    final String suffix = com.sap.xscript.core.StringFunction.slice(name,arrow + 2);
		    boolean noThrows = true;
		    if ( com.sap.xscript.core.StringFunction.endsWith(prefix," throws") ) {
		      prefix = com.sap.xscript.core.StringFunction.slice(prefix,0,-7);
		      noThrows = false;
		    }
		    final TypeList parameters = new TypeList();
		    final com.sap.xscript.data.StringList param_list = com.sap.xscript.data.StringList.split(prefix,",");
		    final int param_count = param_list.length();
		    for ( int param_index = 0; param_index < param_count; param_index++ ) {
		      final String param = param_list.get(param_index);
		      parameters.add(resolveType(param,location));
		    }
		    // Parameter and result types are resolved recursively, so they are cached too.
		    final Type result = resolveType(suffix,location);
		    final FunctionType ft = newFunctionType(result,noThrows,name,parameters);
		    getTypeCache().set(name,ft);
		    return ft;
		  }
		  
		  // "T?" resolves "T" (trimmed) and stores the nullable form under "T?".
		  if ( com.sap.xscript.core.StringFunction.endsWith(name,"?") ) {
		    final String base = com.sap.xscript.core.StringFunction.trim(com.sap.xscript.core.StringFunction.slice(name,0,name.length() - 1));
		    final Type pt = resolveType(base,location);
		    final Type nt = pt.makeNullable();
		    getTypeCache().set(name,nt);
		    return nt;
		  }
		  
		  // Built-in names are checked first, then classes, with the same bootstrap prefix
		  // fallback as `findRequiredClass`.
		  t = BuiltinTypes.get(name);
		  if ( t == null ) {
		    ClassDef cls = findClass(name);
		    if ( cls == null && getBootstrap() && (com.sap.xscript.core.StringFunction.startsWith(name,"xscript.core.") || com.sap.xscript.core.StringFunction.startsWith(name,"xscript.data.")) ) {
		      cls = findClass(com.sap.xscript.core.StringFunction.slice(name,13));
		    }
		    if ( cls != null ) {
		      t = cls.getType();
		    }
		  }
		  // An unknown name is a type error.
		  if ( t == null ) {
		    typeError(getErrorMessages().undefinedType(name),location);
		  }
		  final Type resolved = com.sap.xscript.core.NullableObject.getValue(t);
		  getTypeCache().set(name,resolved);
		  return resolved;
}

/**
 * Main entry point. It gathers the arguments, handles `-build`, applies the options, fixes the
 * target settings, imports the defaults, compiles each source file, and then writes the build
 * records or reports errors.
 */
public void run() {
		  
		  // The language is reset to 0, and "xsc" is always a compile option, so conditions can
		  // test it.
		  setStack(newStack(this));
		  setLanguage(0);
		  
		  getCompileOptions().add("xsc");
		  
		  String prevArg = null;
		  
		  // Setup command line arguments
		  
		  final com.sap.xscript.data.StringList arguments = getArguments();
		  // The copy is taken before the environment options are appended, so `xs.build` records
		  // only what was given on the command line.
		  setCopyBuildArguments(arguments.copy());
		  
		  // `XSC_OPTIONS` is split on spaces if it contains one, otherwise on commas. "-java,-v",
		  // for example, gives two options.
		  final String envOptions = com.sap.xscript.core.SystemEnvironment.getString("XSC_OPTIONS");
		  final com.sap.xscript.data.StringList envOptionsList = com.sap.xscript.data.StringList.split(envOptions,com.sap.xscript.core.StringFunction.includes(envOptions," ") ? " " : ",");
		  
		  // Options listed here are removed from the compile options after all options have been
		  // processed. The leading dash is dropped first, so "-android" removes "android".
		  final String envIgnoreOptions = com.sap.xscript.core.SystemEnvironment.getString("XSC_IGNORE_OPTIONS");
		  final com.sap.xscript.data.StringList envIgnoreOptionsList = com.sap.xscript.data.StringList.split(envIgnoreOptions,com.sap.xscript.core.StringFunction.includes(envIgnoreOptions," ") ? " " : ",");
		  
		  arguments.addAll(envOptionsList);
		  
		  // Every line of this file is split on spaces and appended, after the `XSC_OPTIONS`
		  // values.
		  final String envOptionsFile = com.sap.xscript.core.SystemEnvironment.getString("XSC_OPTIONS_FILE");
		  
		  if ( envOptionsFile.length() != 0 ) {
		    
		    final com.sap.xscript.data.StringList envLines = com.sap.xscript.file.TextFileReader.readLines(envOptionsFile);
		    
		    final int line_count = envLines.length();
		    for ( int line_index = 0; line_index < line_count; line_index++ ) {
		      final String line = envLines.get(line_index);
		      final com.sap.xscript.data.StringList lineOptions = com.sap.xscript.data.StringList.split(line," ").trimAll().dropEmpty();
		      arguments.addAll(lineOptions);
		    }
		  }
		  
		  // Both switches present is an error that ends the compile at once.
		  if ( arguments.includes("-smp3") && arguments.includes("-mobile") ) {
		    final String message = "Mobile and smp3 switches cannot be used at the same time.";
		    getErrorList().add(message);
		    errorExit();
		  }
		  
		  {
		    // Code completion is found before the main loop so that `-build` can turn off running,
		    // wherever `-code:completion` appears in the list.
		    final int arg_count = arguments.length();
		    for ( int arg_index = 0; arg_index < arg_count; arg_index++ ) {
		      final String arg = arguments.get(arg_index);
		      if ( com.sap.xscript.core.StringOperator.equal(arg,"-code:completion") ) {
		        setCodeCompletion(true);
		      }
		    }
		  }
		  
		  // The count is kept in a variable because `-build -run` removes "-run" from the list
		  // during the loop.
		  int countArguments = arguments.length();
		  
		  for ( int i = 0; i < countArguments; i++ ) {
		    
		    String arg = arguments.get(i);
		    
		    // "-proxy.xs:/a/b.xml" becomes "/a/proxy-b.xs": "proxy-" is put before the file name
		    // and ".xml" is replaced by ".xs".
		    if ( com.sap.xscript.core.StringFunction.startsWith(arg,"-proxy.xs:") ) {
		      
		      String xmlFile = com.sap.xscript.core.StringFunction.slice(arg,10);
		      
		      final String xmlDir  = com.sap.xscript.file.FileManager.parentDirectory(xmlFile);
		      final String xmlName = com.sap.xscript.file.FileManager.unqualifiedName(xmlFile);
		      if ( xmlDir != null ) {
		        xmlFile = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join3(xmlDir,"/proxy-",xmlName));
		      }
		      else {
		        xmlFile = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join2("proxy-",xmlName));
		      }
		      
		      final String xsFile = com.sap.xscript.core.StringFunction.withSuffix(com.sap.xscript.core.StringFunction.removeSuffix(xmlFile,".xml"),".xs");
		      
		      // The argument is replaced in the list, so the file loop later in `run` compiles the
		      // `.xs` file.
		      arguments.set(i,xsFile);
		      
		      arg = xsFile;
		    }
		    
		    // Prints the usage text; `run` then carries on with the remaining arguments.
		    if ( com.sap.xscript.core.StringOperator.equal(arg,"-help") ) {
		      usage();
		    }
		    else if ( com.sap.xscript.core.StringOperator.equal(arg,"-build") && i + 1 < countArguments ) {
		      
		      // "-build -run file" asks to run the result, but only when a file follows "-run".
		      // "-run" is then removed, so the next argument is the file.
		      setRunMainScript(com.sap.xscript.core.StringOperator.equal(arguments.get(i + 1),"-run") && i + 2 < countArguments);
		      
		      if ( getRunMainScript() ) {
		        arguments.removeAt(i + 1);
		        countArguments--;
		      }
		      
		      if ( getCodeCompletion() ) {
		        setRunMainScript(false);
		      }
		      
		      final boolean hasBuildArgumentsOtherThanFileName = i + 1 < countArguments;
		      
		      // The file to build is resolved to a full path, which is how `updateBuildFile` keys
		      // its entries.
		      final String buildFile = com.sap.xscript.file.FileManager.resolveName(arguments.get(i + 1));
		      
		      final String xsBuildFile = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/xs.build"));
		      // Each line in xs.build has the form file=arg1|arg2|... . When the build file has an
		      // entry, it is compiled again with the stored arguments. A home where no -main compile
		      // has written xs.build yet has no entries.
		      final com.sap.xscript.data.StringList xsBuildLines = com.sap.xscript.file.FileManager.fileExists(xsBuildFile) ? com.sap.xscript.file.TextFileReader.readLines(xsBuildFile) : new com.sap.xscript.data.StringList();
		      final boolean isPackageFile = isPackageFile(buildFile);
		      
		      // An entry whose file matches sends the build back through `run` with the stored
		      // arguments. `saveBuildArguments` is cleared, so that nested run leaves `xs.build`
		      // as it is. A package file with nothing after its name is compiled directly instead.
		      final int line_count = xsBuildLines.length();
		      for ( int line_index = 0; line_index < line_count; line_index++ ) {
		        final String line = xsBuildLines.get(line_index);
		        final String file = com.sap.xscript.core.StringFunction.beforeFirst(line,"=");
		        if ( com.sap.xscript.core.StringOperator.equal(file,buildFile) && ( ! isPackageFile || hasBuildArgumentsOtherThanFileName ) ) {
		          setArguments(com.sap.xscript.data.StringList.split(com.sap.xscript.core.StringFunction.afterFirst(line,"="),"|"));
		          setSaveBuildArguments(false);
		          setBuildMainScript(file);
		          clearJavacFiles();
		          // The nested run reuses this compiler's state, and this call returns once that
		          // run and the javac file write are done.
		          run();
		          setJavacFiles();
		          return;
		        }
		      }
		      
		      // A file with no stored entry must be a package file. Otherwise the message explains
		      // how to compile its package first.
		      if ( ! isPackageFile ) {
		        final String message = com.sap.xscript.core.CharBuffer.join4("I don't know how to build the source file \"",com.sap.xscript.file.FileManager.resolveName(buildFile),"\".\n\nBefore using xs-build to build this file, please compile its package at least once using a command-line build script or:\n\n","  xs-build <some-package>.xs\n\nor:\n\n  xsc -java -main <other-options> <some-package>.xs");
		        getErrorList().add(message);
		        errorExit();
		      }
		      
		      // A package file is built as Java with a main class, and it also becomes the build
		      // script for choosing the main class.
		      setGenerateJava(true);
		      setLanguage(4);
		      
		      setBuildMainScript(buildFile);
		      setMainCommand(true);
		    }
		    else if ( com.sap.xscript.core.StringFunction.startsWith(arg,"-") ) {
		      processOption(arg);
		    }
		    else if ( com.sap.xscript.core.NullableString.hasValue(prevArg,"-d") ) {
		      setOutputDir(com.sap.xscript.file.FileManager.resolveName(arg));
		    }
		    else if ( com.sap.xscript.core.NullableString.hasValue(prevArg,"-i") ) {
		      // Each `-i` directory is resolved and added to the list that `parseFile` searches
		      // for relative names.
		      getSourceDirs().add(com.sap.xscript.file.FileManager.resolveName(arg));
		      if ( VERBOSE() && ! getCsdlToAny() ) {
		        com.sap.xscript.core.DebugConsole.info(com.sap.xscript.core.CharBuffer.join2("Adding include directory: ",getSourceDirs().last()));
		      }
		    }
		    else if ( com.sap.xscript.core.NullableString.hasValue(prevArg,"-t") ) {
		      final String td = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.file.FileManager.resolveName(arg));
		      getTemplateDirs().add(td);
		      if ( VERBOSE() && ! getCsdlToAny() ) {
		        com.sap.xscript.core.DebugConsole.info(com.sap.xscript.core.CharBuffer.join2("Adding template directory: ",getTemplateDirs().last()));
		      }
		    }
		    else if ( com.sap.xscript.core.NullableString.hasValue(prevArg,"-javadoc:fileset") ) {
		      setJavadocFileset(arg);
		    }
		    else if ( com.sap.xscript.core.NullableString.hasValue(prevArg,"-mdpp") ) {
		      setMarkdownDir(com.sap.xscript.file.FileManager.resolveName(arg));
		    }
		    else if ( com.sap.xscript.core.NullableString.hasValue(prevArg,"-rename:class") ) {
		      final String oldName = com.sap.xscript.core.StringFunction.beforeFirst(arg,"=");
		      final String newName = com.sap.xscript.core.StringFunction.afterFirst(arg,"=");
		      if ( oldName.length() != 0 && newName.length() != 0 ) {
		        getRenameClasses().set(oldName,newName);
		      }
		    }
		    else if ( com.sap.xscript.core.NullableString.hasValue(prevArg,"-swift:import") ) {
		      getSwiftImports().add(arg);
		    }
		    else if ( com.sap.xscript.core.NullableString.hasValue(prevArg,"-oc:import") ) {
		      getOcImports().add(arg);
		    }
		    else if ( com.sap.xscript.core.NullableString.hasValue(prevArg,"-swift:rename") ) {
		      final String oldName = com.sap.xscript.core.StringFunction.beforeFirst(arg,"=");
		      final String newName = com.sap.xscript.core.StringFunction.afterFirst(arg,"=");
		      if ( oldName.length() != 0 && newName.length() != 0 ) {
		        getSwiftRenames().set(oldName,newName);
		      }
		    }
		    else if ( com.sap.xscript.core.NullableString.hasValue(prevArg,"-X:home") ) {
		      // `-X:home` also adds `home/templates` as a template directory. A later
		      // `-X:templates` clears the template directories, this one included.
		      setHomeDir(com.sap.xscript.file.FileManager.resolveName(arg));
		      final String td = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/templates"));
		      getTemplateDirs().add(td);
		    }
		    else if ( com.sap.xscript.core.NullableString.hasValue(prevArg,"-X:log") ) {
		      setLogFile(com.sap.xscript.file.FileManager.resolveName(arg));
		    }
		    else if ( com.sap.xscript.core.NullableString.hasValue(prevArg,"-X:templates") ) {
		      getTemplateDirs().clear();
		      final String td = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.file.FileManager.resolveName(arg));
		      getTemplateDirs().add(td);
		    }
		    
		    // `prevArg` lets the next iteration know whether it is reading the value of a `-d`,
		    // `-i`, or similar option.
		    prevArg = arg;
		  }
		  
		  // Minifying applies only to the JavaScript target, and minified output never gets debug
		  // comments.
		  if ( ! getGenerateJS() ) {
		    setMINIFY_TS(false);
		  }
		  
		  setNoDebugComments(getNoDebugComments() || MINIFY_TS());
		  
		  // The renaming tool is set up once all options are known.
		  getRenamingTool().setup(this);
		  
		  // Process ignored options
		  
		  {
		    // Options from `XSC_IGNORE_OPTIONS` are removed only now, after option files may have
		    // added them.
		    final int option_count = envIgnoreOptionsList.length();
		    for ( int option_index = 0; option_index < option_count; option_index++ ) {
		      final String option = envIgnoreOptionsList.get(option_index);
		      final String optionName = com.sap.xscript.core.StringFunction.removePrefix(option,"-");
		      com.sap.xscript.core.Ignore.valueOf_boolean(getCompileOptions().remove(optionName));
		    }
		  }
		  
		  // These flags are static on `Type`, so they affect the whole process.
		  final boolean androidJava = getGenerateJava() && getCompileOptions().has("android");
		  if ( androidJava ) {
		    Type.setANDROID_NULLABILITY_ANNOTATIONS(true);
		    Type.setANDROID_NULLABILITY_TYPE_ANNOTATIONS(true);
		  }
		  
		  final boolean hapiRuntime = getCompileOptions().has("HAPI_RUNTIME");
		  setHapiRuntime(hapiRuntime);
		  
		  // Nested target classes are used unless the build is bootstrap, HAPI runtime, JavaScript
		  // or Objective-C, or the environment disables them.
		  setTargetNestedClasses(! getBootstrap() && ! hapiRuntime && ! getGenerateJS() && ! getGenerateOC() && ! trueInSystemEnvironment("XSC_DISABLE_NESTED_TARGET_CLASSES"));
		  
		  // Each doc generator needs both its target and its option, for example Java plus
		  // "javadoc". Bootstrap builds leave the doc flags as they are.
		  if ( ! getBootstrap() ) {
		    setGenerateJavaDoc(getGenerateJava() && getCompileOptions().has("javadoc"));
		    setGenerateOCDoc(getGenerateOC() && getCompileOptions().has("ocdoc"));
		    setGenerateSwiftDoc(getGenerateSwift() && getCompileOptions().has("swiftdoc"));
		    setGenerateCSDoc(getGenerateCS() && getCompileOptions().has("csdoc"));
		  }
		  
		  // Process @data compile options
		  
		  final boolean dataClient = getCompileOptions().has("data.client");
		  final boolean dataMobile = getCompileOptions().has("data.mobile");
		  final boolean dataServer = getCompileOptions().has("data.server");
		  
		  // Examples: "data.mobile" with `-swift` needs the SQL database, "data.client" with `-js`
		  // does too, and "data.server" with `-js` does not. The environment variable
		  // `NO_SQL_DATABASE` turns it off in every case.
		  boolean sqlDatabase = false;
		  
		  sqlDatabase = sqlDatabase || dataMobile && ( getGenerateCS() || getGenerateJava() || getGenerateSwift() || getGenerateHTML() );
		  
		  sqlDatabase = sqlDatabase || ( dataClient || dataServer ) && ( getGenerateCS() || getGenerateJava() || getGenerateHTML() );
		  
		  sqlDatabase = sqlDatabase || dataClient && getGenerateJS();
		  
		  if ( sqlDatabase && trueInSystemEnvironment("NO_SQL_DATABASE") ) {
		    sqlDatabase = false;
		  }
		  
		  if ( sqlDatabase ) {
		    
		    // C# and Swift also get "sqlite3.db".
		    getCompileOptions().add("sql.database");
		    
		    if ( getGenerateCS() || getGenerateSwift() ) {
		      getCompileOptions().add("sqlite3.db");
		    }
		    
		    // Offline data is added for every target but JavaScript, and for JavaScript only when
		    // `XS_INDEXED_DB` is set. A JDK7 build or a JavaScript build then stops simulating
		    // offline OData.
		    if ( ! getGenerateJS() || trueInSystemEnvironment("XS_INDEXED_DB") ) {
		      
		      getCompileOptions().add("data.offline");
		      
		      if ( BUILD_JDK7() || getGenerateJS() ) {
		        setSIMULATE_OFFLINE_ODATA(false);
		      }
		    }
		  }
		  
		  // Simulation also needs "data.offline" and a non-HTML target. When it is off, its
		  // compile option is removed so conditions cannot see it.
		  if ( ! getCompileOptions().has("data.offline") ) {
		    setSIMULATE_OFFLINE_ODATA(false);
		  }
		  
		  if ( getGenerateHTML() ) {
		    setSIMULATE_OFFLINE_ODATA(false);
		  }
		  
		  if ( ! SIMULATE_OFFLINE_ODATA() ) {
		    com.sap.xscript.core.Ignore.valueOf_boolean(getCompileOptions().remove("SIMULATE_OFFLINE_ODATA"));
		  }
		  
		  // Disable javadoc generator if no.javadoc compiler option
		  
		  final boolean noJavadoc = getCompileOptions().has("no.javadoc");
		  // The "no.*" options win over the doc flags set above.
		  if ( noJavadoc ) {
		    setGenerateJavaDoc(false);
		  }
		  
		  final boolean noSwiftdoc = getCompileOptions().has("no.swiftdoc");
		  if ( noSwiftdoc ) {
		    setGenerateSwiftDoc(false);
		  }
		  
		  final boolean noCSdoc = getCompileOptions().has("no.csdoc");
		  if ( noCSdoc ) {
		    setGenerateCSDoc(false);
		  }
		  
		  final boolean noDoxygen = getCompileOptions().has("no.doxygen");
		  if ( noDoxygen ) {
		    setGenerateOCDoc(false);
		  }
		  
		  // `-mdpp` runs only the markdown step and returns before any target check or compile.
		  final String markdownDir = getMarkdownDir();
		  if ( markdownDir != null ) {
		    newMarkdownPP(this).run(markdownDir);
		    return;
		  }
		  
		  // `optionError` ends the compile, so no output directory is ever chosen for language 0.
		  if ( getLanguage() == 0 ) {
		    optionError("Missing target generation option (one of: -html, -java, -cs, -js, -oc, -swift)");
		  }
		  
		  // Java with `-main` exposes "java.main" to the compile conditions.
		  if ( getGenerateJava() && isMainCommand() ) {
		    getCompileOptions().add("java.main");
		  }
		  
		  // With no `-d`, output goes under the home directory by language, for example
		  // `genfiles/java` for 4 and `docs` for 3.
		  final String outputDir = getOutputDir();
		  if ( outputDir.length() == 0 ) {
		    switch ( getLanguage() ) {
		      case 1:
		        setOutputDir(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/genfiles/cpp"));
		        break;
		      case 2: {
		        setOutputDir(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/genfiles/cs"));
		        break;
		      }
		      case 3: {
		        setOutputDir(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/docs"));
		        break;
		      }
		      case 4: {
		        setOutputDir(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/genfiles/java"));
		        break;
		      }
		      case 5: {
		        setOutputDir(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/genfiles/js"));
		        break;
		      }
		      case 6: {
		        setOutputDir(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/genfiles/oc"));
		        break;
		      }
		      case 7: {
		        setOutputDir(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/genfiles/swift"));
		        break;
		      }
		    }
		    setOutputDir(com.sap.xscript.file.FileManager.resolveName(getOutputDir()));
		    if ( VERBOSE() && ! getCsdlToAny() ) {
		      com.sap.xscript.core.DebugConsole.info(com.sap.xscript.core.CharBuffer.join2("Default output directory: ",getOutputDir()));
		    }
		  }
		  
		  // The log file stays open for all the source files and is closed after the last one.
		  final String logFile = getLogFile();
		  if ( logFile != null ) {
		    com.sap.xscript.core.DebugConsole.open(logFile);
		  }
		  
		  // Template names and the default imports must be in place before the first source file
		  // is parsed.
		  setTemplateNames(findTemplates());
		  
		  importDefault();
		  
		  prevArg = null;
		  
		  final com.sap.xscript.data.StringList argList = getArguments();
		  final int argCount = argList.length();
		  
		  for ( int argIndex = 0; argIndex < argCount; argIndex++ ) {
		    
		    final String fileArg = argList.get(argIndex);
		    
		    // A source file is any non-empty argument that is not an option and is not the value
		    // of a value-taking option. Files are compiled in order and share the class map, the
		    // imports and the error list.
		    if ( fileArg.length() != 0 && ! com.sap.xscript.core.StringFunction.startsWith(fileArg,"-") && ! com.sap.xscript.core.NullableString.hasValue(prevArg,"-d") && ! com.sap.xscript.core.NullableString.hasValue(prevArg,"-i") && ! com.sap.xscript.core.NullableString.hasValue(prevArg,"-t") && ! com.sap.xscript.core.NullableString.hasValue(prevArg,"-javadoc:fileset") && ! com.sap.xscript.core.NullableString.hasValue(prevArg,"-mdpp") && ! com.sap.xscript.core.NullableString.hasValue(prevArg,"-rename:class") && ! com.sap.xscript.core.NullableString.hasValue(prevArg,"-swift:import") && ! com.sap.xscript.core.NullableString.hasValue(prevArg,"-swift:rename") && ! com.sap.xscript.core.NullableString.hasValue(prevArg,"-X:home") && ! com.sap.xscript.core.NullableString.hasValue(prevArg,"-X:log") && ! com.sap.xscript.core.NullableString.hasValue(prevArg,"-X:templates") && ! com.sap.xscript.core.NullableString.hasValue(prevArg,"-oc:import") ) {
		      
		      processFile(fileArg,INTERNAL_LOCATION);
		      
		      if ( getGenerateJava() && getGenerateJavaDoc() ) {
		        
		        // With no `-javadoc:fileset`, the source file's base name is used: "src/pkg.xs"
		        // gives "pkg".
		        String javadocFileset = getJavadocFileset();
		        if ( javadocFileset.length() == 0 ) {
		          javadocFileset = com.sap.xscript.core.StringFunction.removeSuffix(com.sap.xscript.file.FileManager.unqualifiedName(fileArg),".xs");
		        }
		        
		        // A fileset with no directory part is placed in the output directory, so "pkg"
		        // becomes "outputDir/pkg".
		        javadocFileset = com.sap.xscript.core.StringFunction.replaceAll(javadocFileset,"\\","/");
		        if ( ! com.sap.xscript.core.StringFunction.includes(javadocFileset,"/") ) {
		          javadocFileset = com.sap.xscript.core.CharBuffer.join3(getOutputDir(),"/",javadocFileset);
		        }
		        
		        final String javadocOptionsFile = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join2(javadocFileset,".javadoc.files"));
		        final String javadocOptionsText = getJavadocFiles().joinLines();
		        
		        com.sap.xscript.file.TextFileWriter.writeFile(javadocOptionsFile,javadocOptionsText);
		        
		        // The list is cleared so the next source file writes only its own javadoc files.
		        getJavadocFiles().clear();
		      }
		    }
		    
		    prevArg = fileArg;
		  }
		  
		  if ( logFile != null ) {
		    com.sap.xscript.core.DebugConsole.close();
		  }
		  
		  // Errors recorded by the CanContinue variants end the compile here. A clean compile
		  // updates `xs.build` and the javac file list.
		  if ( getErrorList().length() != 0 ) {
		    errorExit();
		  }
		  else {
		    updateBuildFile();
		    setJavacFiles();
		  }
}

public ClassDef schemaFormat() {
		  return coreClass("SchemaFormat",INTERNAL_LOCATION);
}

public final void setAllowConstAttribute(final boolean value) {
		  allowConstAttribute_ = value;
}

public final void setAllowSuperCall(final boolean value) {
		  allowSuperCall_ = value;
}

public final void setAllowThisCall(final boolean value) {
		  allowThisCall_ = value;
}

public final void setArguments(final com.sap.xscript.data.StringList value) {
		  arguments_ = value;
}

public final void setBUILD_JDK7(final boolean value) {
		  BUILD_JDK7_ = value;
}

public final void setBackQuoted(final Token value) {
		  backQuoted_ = value;
}

public final void setBootstrap(final boolean value) {
		  bootstrap_ = value;
}

public final void setBuildMainScript(final String value) {
		  buildMainScript_ = value;
}

public final void setCS_OPTIONAL_ARGUMENTS(final boolean value) {
		  CS_OPTIONAL_ARGUMENTS_ = value;
}

public final void setClassMap(final ClassDefMap value) {
		  classMap_ = value;
}

public final void setCodeCompletion(final boolean value) {
		  codeCompletion_ = value;
}

public final void setCodeCompletionExpression(final String value) {
		  codeCompletionExpression_ = value;
}

public final void setCompileDefines(final com.sap.xscript.data.StringMap value) {
		  compileDefines_ = value;
}

public final void setCompileOptions(final com.sap.xscript.data.StringSet value) {
		  compileOptions_ = value;
}

public final void setCompilingClass(final ClassDef value) {
		  compilingClass_ = value;
}

public final void setCompilingFunction(final FunctionDef value) {
		  compilingFunction_ = value;
}

public final void setCompilingFunctionToJS(final FunctionDef value) {
		  compilingFunctionToJS_ = value;
}

public final void setCompilingPackage(final PackageDef value) {
		  compilingPackage_ = value;
}

public final void setCopyBuildArguments(final com.sap.xscript.data.StringList value) {
		  copyBuildArguments_ = value;
}

public final void setCoreInExamplesError(final boolean value) {
		  coreInExamplesError_ = value;
}

public final void setCoreInExamplesWarning(final boolean value) {
		  coreInExamplesWarning_ = value;
}

public final void setCsDotInternal(final boolean value) {
		  csDotInternal_ = value;
}

public final void setCsdlToAny(final boolean value) {
		  csdlToAny_ = value;
}

public final void setDEBUG(final boolean value) {
		  DEBUG_ = value;
}

public final void setEmbedded(final boolean value) {
		  embedded_ = value;
}

public final void setErrorList(final com.sap.xscript.data.StringList value) {
		  errorList_ = value;
}

public final void setErrorMessages(final ErrorMessages value) {
		  errorMessages_ = value;
}

public final void setExampleFiles(final com.sap.xscript.data.StringList value) {
		  exampleFiles_ = value;
}

public final void setExportName(final String value) {
		  exportName_ = value;
}

public final void setExportNone(final boolean value) {
		  exportNone_ = value;
}

public final void setExtraConstantFields(final boolean value) {
		  extraConstantFields_ = value;
}

public final void setFieldNameGenerator(final ShortNameGenerator value) {
		  fieldNameGenerator_ = value;
}

public final void setFilePerClass(final boolean value) {
		  filePerClass_ = value;
}

public final void setGenerateCPP(final boolean value) {
		  generateCPP_ = value;
}

public final void setGenerateCS(final boolean value) {
		  generateCS_ = value;
}

public final void setGenerateCSDoc(final boolean value) {
		  generateCSDoc_ = value;
}

public final void setGenerateExamples(final boolean value) {
		  generateExamples_ = value;
}

public final void setGenerateHTML(final boolean value) {
		  generateHTML_ = value;
}

public final void setGenerateJS(final boolean value) {
		  generateJS_ = value;
}

public final void setGenerateJava(final boolean value) {
		  generateJava_ = value;
}

public final void setGenerateJavaDoc(final boolean value) {
		  generateJavaDoc_ = value;
}

public final void setGenerateOC(final boolean value) {
		  generateOC_ = value;
}

public final void setGenerateOCDoc(final boolean value) {
		  generateOCDoc_ = value;
}

public final void setGenerateSwift(final boolean value) {
		  generateSwift_ = value;
}

public final void setGenerateSwiftDoc(final boolean value) {
		  generateSwiftDoc_ = value;
}

public final void setGenerateVersion(final boolean value) {
		  generateVersion_ = value;
}

public final void setHapiRuntime(final boolean value) {
		  hapiRuntime_ = value;
}

public final void setHomeDir(final String value) {
		  homeDir_ = value;
}

public final void setHtmlTargets(final com.sap.xscript.data.StringList value) {
		  htmlTargets_ = value;
}

public final void setImportNone(final boolean value) {
		  importNone_ = value;
}

public final void setImportedSet(final com.sap.xscript.data.StringSet value) {
		  importedSet_ = value;
}

public final void setImporting(final boolean value) {
		  isImporting_ = value;
}

public final void setInLambdaValue(final boolean value) {
		  inLambdaValue_ = value;
}

public final void setInTemplateCall(final int value) {
		  inTemplateCall_ = value;
}

public final void setInVerbatimNonXS(final boolean value) {
		  inVerbatimNonXS_ = value;
}

public final void setJavaDotInternal(final boolean value) {
		  javaDotInternal_ = value;
}

public final void setJavaExampleImports(final com.sap.xscript.data.StringSet value) {
		  javaExampleImports_ = value;
}

public final void setJavaMainClass(final String value) {
		  javaMainClass_ = value;
}

/**
 * Writes the file list and main-class scripts that the build uses to compile and run Java. The old
 * files are always removed first. New ones are written only for a Java `-build -run` that is not
 * code completion.
 */
public void setJavacFiles() {
		  
		  clearJavacFiles();
		  
		  final String javacFiles = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/genfiles/java/xs.build.javac.files"));
		  final String setenvMainBat = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/genfiles/java/xs.build.setmain.bat"));
		  final String setenvMainSh = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/genfiles/java/xs.build.setmain.sh"));
		  
		  if ( ! getGenerateJava() || ! getRunMainScript() || getCodeCompletion() ) {
		    return;
		  }
		  
		  // Lists every generated `.java` file in quotes, one per line, with backslashes doubled:
		  // `C:\a\B.java` becomes `"C:\\a\\B.java"`.
		  final com.sap.xscript.file.TextFileWriter writer = com.sap.xscript.file.TextFileWriter.open(javacFiles);
		  
		  final com.sap.xscript.data.StringList file_list = getOutputFiles();
		  final int file_count = file_list.length();
		  for ( int file_index = 0; file_index < file_count; file_index++ ) {
		    final String file = file_list.get(file_index);
		    if ( com.sap.xscript.core.StringFunction.endsWith(file,".java") ) {
		      final String quotedFile = com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharFunction.toString('"'),com.sap.xscript.core.StringFunction.replaceAll(file,"\\","\\\\")),com.sap.xscript.core.CharFunction.toString('"'));
		      writer.writeString(quotedFile);
		      writer.writeString("\n");
		    }
		  }
		  
		  writer.close();
		  
		  // The main class goes into one batch script (CRLF line end) and one shell script (LF).
		  final String mainClass = getJavaMainClass();
		  if ( mainClass != null ) {
		    com.sap.xscript.file.TextFileWriter.writeFile(setenvMainBat,com.sap.xscript.core.CharBuffer.join3("set XS_BUILD_MAIN_CLASS=",mainClass,"\r\n"));
		    com.sap.xscript.file.TextFileWriter.writeFile(setenvMainSh,com.sap.xscript.core.CharBuffer.join3("XS_BUILD_MAIN_CLASS=",mainClass,"\n"));
		  }
}

public final void setJavadocFiles(final com.sap.xscript.data.StringList value) {
		  javadocFiles_ = value;
}

public final void setJavadocFileset(final String value) {
		  javadocFileset_ = value;
}

public final void setLanguage(final int value) {
		  language_ = value;
}

public final void setLastCaught(final String value) {
		  lastCaught_ = value;
}

public final void setLogFile(final String value) {
		  logFile_ = value;
}

public final void setMINIFY_TS(final boolean value) {
		  MINIFY_TS_ = value;
}

public final void setMainCommand(final boolean value) {
		  isMainCommand_ = value;
}

public final void setMarkdownDir(final String value) {
		  markdownDir_ = value;
}

public final void setMinifiedNamesForTemplateCalls(final com.sap.xscript.data.StringMap value) {
		  minifiedNamesForTemplateCalls_ = value;
}

public final void setNoDebugComments(final boolean value) {
		  noDebugComments_ = value;
}

public final void setNoThrowsCaller(final boolean value) {
		  noThrowsCaller_ = value;
}

public final void setNotCheckingCoverage(final boolean value) {
		  notCheckingCoverage_ = value;
}

public final void setOcImports(final com.sap.xscript.data.StringSet value) {
		  ocImports_ = value;
}

public final void setOc_new_self(final boolean value) {
		  oc_new_self_ = value;
}

public final void setOutputDir(final String value) {
		  outputDir_ = value;
}

public final void setOutputFiles(final com.sap.xscript.data.StringList value) {
		  outputFiles_ = value;
}

public final void setOutputName(final String value) {
		  outputName_ = value;
}

public final void setPackageMap(final PackageDefMap value) {
		  packageMap_ = value;
}

public final void setParentFile(final String value) {
		  parentFile_ = value;
}

public final void setParsedFiles(final com.sap.xscript.data.StringList value) {
		  parsedFiles_ = value;
}

public static void setProduct(String value) {
		  product_ = value;
}

public final void setPublicAndInternal(final boolean value) {
		  publicAndInternal_ = value;
}

public final void setRenameClasses(final com.sap.xscript.data.StringMap value) {
		  renameClasses_ = value;
}

public final void setRenamingTool(final RenamingTool value) {
		  renamingTool_ = value;
}

public final void setRunMainScript(final boolean value) {
		  runMainScript_ = value;
}

public final void setSIMULATE_OFFLINE_ODATA(final boolean value) {
		  SIMULATE_OFFLINE_ODATA_ = value;
}

public final void setSaveBuildArguments(final boolean value) {
		  saveBuildArguments_ = value;
}

public final void setSomeExpressionThrows(final boolean value) {
		  someExpressionThrows_ = value;
}

public final void setSourceDirs(final com.sap.xscript.data.StringList value) {
		  sourceDirs_ = value;
}

public final void setStack(final Stack value) {
		  stack_ = value;
}

public final void setStarComment(final Token value) {
		  starComment_ = value;
}

public final void setStarCommentLocation(final Location value) {
		  starCommentLocation_ = value;
}

public final void setSwiftDeferLevel(final int value) {
		  swiftDeferLevel_ = value;
}

public final void setSwiftImports(final com.sap.xscript.data.StringSet value) {
		  swiftImports_ = value;
}

public final void setSwiftRenames(final com.sap.xscript.data.StringMap value) {
		  swiftRenames_ = value;
}

public final void setTRACE(final boolean value) {
		  TRACE_ = value;
}

public final void setTRACE_AFTER_IMPORTS(final boolean value) {
		  TRACE_AFTER_IMPORTS_ = value;
}

public final void setTRACE_INCLUDE(final boolean value) {
		  TRACE_INCLUDE_ = value;
}

public final void setTargetNestedClasses(final boolean value) {
		  targetNestedClasses_ = value;
}

public final void setTemplateClasses(final ClassDefMap value) {
		  templateClasses_ = value;
}

public final void setTemplateDirs(final com.sap.xscript.data.StringList value) {
		  templateDirs_ = value;
}

public final void setTemplateNames(final com.sap.xscript.data.StringSet value) {
		  templateNames_ = value;
}

public final void setTraceTest(final boolean value) {
		  traceTest_ = value;
}

public final void setTsImports(final com.sap.xscript.data.StringList value) {
		  tsImports_ = value;
}

public final void setTypeCache(final TypeMap value) {
		  typeCache_ = value;
}

public final void setVERBOSE(final boolean value) {
		  VERBOSE_ = value;
}

public final void setWarningMessages(final WarningMessages value) {
		  warningMessages_ = value;
}

public final void setWritingClass(final ClassWriter value) {
		  writingClass_ = value;
}

public final void setWritingMethod(final MethodWriter value) {
		  writingMethod_ = value;
}

public final void setXsInterpolate(final boolean value) {
		  xsInterpolate_ = value;
}

public final void setXsUnqualified(final boolean value) {
		  xsUnqualified_ = value;
}

public final void setXsbRuntime(final boolean value) {
		  xsbRuntime_ = value;
}

public ClassDef stringFunction() {
		  return functionClass(Type.STRING);
}

/**
 * Records the error and ends the compile through `errorExit`.
 */
public void syntaxError(final String message, final Location location) {
		  syntaxErrorCanContinue(message,location);
		  errorExit();
}

/**
 * The entry reads "location SyntaxError: message"; unlike `typeErrorCanContinue`, duplicates are
 * kept.
 */
public void syntaxErrorCanContinue(final String message, final Location location) {
		  final String fullMessage = com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.ObjectFunction.toString(location)," SyntaxError: "),message);
		  getErrorList().add(fullMessage);
}

/**
 * Always ends the compile; there is no CanContinue form.
 */
public void systemError(final String message, final Location location) {
		  final String fullMessage = com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.ObjectFunction.toString(location)," SystemError: "),message);
		  getErrorList().add(fullMessage);
		  errorExit();
}

public String targetClass(final String name) {
		  return targetName(name);
}

/**
 * C# turns all-upper-case names into Pascal case, so "MAX_SIZE" becomes "MaxSize". Swift renames
 * "Nullable" to "Optional" and otherwise uses camel case, so "MAX_SIZE" becomes "maxSize".
 */
public String targetField(final String name) {
		  String t = targetName(name);
		  if ( getGenerateCS() ) {
		    t = prettyField(t,true);
		  }
		  if ( getGenerateSwift() ) {
		    if ( com.sap.xscript.core.StringFunction.includes(t,"Nullable") ) {
		      t = com.sap.xscript.core.StringFunction.replaceAll(t,"Nullable","Optional");
		    }
		    else {
		      t = prettyField(t,false);
		    }
		  }
		  return t;
}

/**
 * Chooses the getter name for a property in the current target language.
 */
public String targetGetter(final PropertyDef p) {
		  
		  // When a static property has the same name as an instance one, the static getter is
		  // renamed: Java "getStaticFoo", C# "_Foo", JavaScript "_foo".
		  if ( p.getStaticWithSameNameAsInstance() ) {
		    if ( getGenerateJava() ) {
		      return com.sap.xscript.core.CharBuffer.join2("getStatic",CamelCase.upperFirst(p.getName()));
		    }
		    else if ( getGenerateCS() ) {
		      return com.sap.xscript.core.CharBuffer.join2("_",CamelCase.upperFirst(p.getName()));
		    }
		    else if ( getGenerateJS() ) {
		      return com.sap.xscript.core.CharBuffer.join2("_",p.getName());
		    }
		  }
		  
		  // C# uses the property name with an upper-case first letter, with no reserved-name
		  // check.
		  if ( getGenerateCS() ) {
		    return CamelCase.upperFirst(p.getName());
		  }
		  
		  final String t = targetName(p.getName());
		  
		  if ( getGenerateSwift() ) {
		    String s = t;
		    if ( com.sap.xscript.core.StringFunction.includes(s,"Nullable") ) {
		      s = com.sap.xscript.core.StringFunction.replaceAll(s,"Nullable","Optional");
		    }
		    return s;
		  }
		  
		  // Java uses "getName" for "name", except for the kept names below. Read-only count,
		  // length, size and undefined are kept as they are. A JavaBean boolean "isOpen" is kept.
		  // A non-JavaBean property named like "isOpen", "is_x" or "hasItems" is kept unless the
		  // property turns that naming off. An all-upper-case name such as "URL" is kept.
		  if ( getGenerateJava() ) {
		    if ( p.getAttributes().isReadonly() ) {
		      if ( com.sap.xscript.core.StringOperator.equal(t,"count") || com.sap.xscript.core.StringOperator.equal(t,"length") || com.sap.xscript.core.StringOperator.equal(t,"size") || com.sap.xscript.core.StringOperator.equal(t,"undefined") ) {
		        return t;
		      }
		    }
		    if ( p.getAttributes().getJavaBean() ) {
		      if ( com.sap.xscript.core.StringOperator.equal(p.getTypeName(),"boolean") ) {
		        if ( hasPrefixThenUpper(t,"is") ) {
		          return t;
		        }
		      }
		    }
		    else if ( ! p.getNoJavaBeanStyleNaming_has_is() ) {
		      if ( hasPrefixThenUnderUpper(t,"is") || hasPrefixThenUnderUpper(t,"has") ) {
		        return t;
		      }
		    }
		    if ( hasNoLowerCase(t) ) {
		      return t;
		    }
		    return com.sap.xscript.core.CharBuffer.join2("get",CamelCase.upperFirst(t));
		  }
		  
		  return t;
}

public String targetLabel(final String name) {
		  return targetName(name);
}

/**
 * Java goes through `MemberName`, C# uses the name with an upper-case first letter, and the other
 * targets go through `targetName`.
 */
public String targetMember(final MemberDef member) {
		  if ( getGenerateJava() ) {
		    return MemberName.forJava(member.getName());
		  }
		  else if ( getGenerateCS() ) {
		    return CamelCase.upperFirst(member.getName());
		  }
		  else {
		    return targetName(member.getName());
		  }
}

/**
 * Chooses the method name for a function in the current target language.
 */
public String targetMethod(final FunctionDef f) {
		  
		  String name = f.getName();
		  
		  // Constructors become "_init" in every target.
		  if ( com.sap.xscript.core.StringOperator.equal(name,"new") ) {
		    return newInitMethod();
		  }
		  
		  if ( getGenerateCS() ) {
		    
		    final Attributes classAttributes = f.getClassAttributes();
		    
		    // C# list, map and set methods get .NET-style names: for a map, `get` becomes GetValue
		    // and `has` becomes ContainsKey. These early returns skip the "static_" prefix applied
		    // at the end of this method.
		    if ( classAttributes.isList() ) {
		      switch ( name ) {
		        case "includes":
		          return "Contains";
		        case "insertAt":
		          return "Insert";
		      }
		    }
		    else if ( classAttributes.isMap() ) {
		      switch ( name ) {
		        case "delete":
		          return "Remove";
		        case "entries":
		          return "GetEntries";
		        case "get":
		          return "GetValue";
		        case "has":
		          return "ContainsKey";
		        case "keys":
		          return "GetKeys";
		        case "set":
		          return "Add";
		        case "setThis":
		          return "AddThis";
		        case "values":
		          return "GetValues";
		      }
		    }
		    else if ( classAttributes.isSet() ) {
		      switch ( name ) {
		        case "has":
		          return "Contains";
		        case "values":
		          return "GetValues";
		      }
		    }
		    
		    // Every other C# method name has its first letter raised, and `hashCode` becomes
		    // GetHashCode.
		    switch ( name ) {
		      case "hashCode":
		        name = "GetHashCode";
		        break;
		      default:
		        name = CamelCase.upperFirst(name);
		        break;
		    }
		  }
		  else if ( getGenerateSwift() ) {
		    // An explicit Swift name on the function wins, after reserved-name escaping.
		    final String swiftName = f.getAttributes().getSwiftName();
		    if ( swiftName != null ) {
		      return targetName(swiftName);
		    }
		    if ( com.sap.xscript.core.StringFunction.includes(name,"Nullable") ) {
		      name = com.sap.xscript.core.StringFunction.replaceAll(name,"Nullable","Optional");
		      // "toNullableString" first becomes "toOptionalString", and then the 10-character
		      // "toOptional" is replaced: "optionalString".
		      if ( com.sap.xscript.core.StringFunction.startsWith(name,"toOptional") ) {
		        name = com.sap.xscript.core.CharBuffer.join2("optional",com.sap.xscript.core.StringFunction.substring(name,10));
		      }
		    }
		    // Swift drops the "get" of getters: "getName" becomes "name", unless that is reserved.
		    // If the result names a built-in type, "Value" is added, so a getter named after a
		    // built-in type such as `string` ends up as "stringValue".
		    if ( com.sap.xscript.core.StringFunction.startsWith(name,"get") && name.length() > 3 && com.sap.xscript.core.CharFunction.isUpperCase(name.charAt(3)) ) {
		      final String suffix = com.sap.xscript.core.StringFunction.lowerFirst(com.sap.xscript.core.StringFunction.slice(name,3));
		      if ( ! ReservedName.forTarget(this,suffix) ) {
		        name = suffix;
		        if ( BuiltinTypes.get(name) != null ) {
		          name = com.sap.xscript.core.CharBuffer.join2(name,"Value");
		        }
		      }
		    }
		    else if ( com.sap.xscript.core.StringFunction.startsWith(name,"set") && name.length() > 3 && com.sap.xscript.core.CharFunction.isUpperCase(name.charAt(3)) ) {
		      // A setter keeps "set" but gets "Value" added when the rest names a built-in type,
		      // for example "setInt" becomes "setIntValue" if `int` is built in.
		      final String suffix = com.sap.xscript.core.StringFunction.lowerFirst(com.sap.xscript.core.StringFunction.slice(name,3));
		      if ( BuiltinTypes.get(suffix) != null ) {
		        name = com.sap.xscript.core.CharBuffer.join2(name,"Value");
		      }
		    }
		    else {
		      name = targetName(name);
		    }
		    // A trailing "Async" is dropped unless what remains is reserved: "loadAsync" becomes
		    // "load".
		    if ( com.sap.xscript.core.StringFunction.endsWith(name,"Async") ) {
		      if ( name.length() > 5 ) {
		        final String prefix = com.sap.xscript.core.StringFunction.slice(name,0,name.length() - 5);
		        if ( ! ReservedName.forTarget(this,prefix) ) {
		          name = prefix;
		        }
		      }
		    }
		  }
		  else {
		    name = targetName(name);
		  }
		  
		  // Java and C# prefix "static_" when a static method shares its name with an instance
		  // one, for example "static_Foo" in C#.
		  if ( f.getStaticWithSameNameAsInstance() && ( getGenerateJava() || getGenerateCS() ) ) {
		    name = com.sap.xscript.core.CharBuffer.join2("static_",name);
		  }
		  
		  return name;
}

/**
 * Reserved words are escaped: Swift wraps them in back quotes ("`class`"), and every other target
 * adds an underscore ("class_"). JavaScript also renames "arguments" to "args".
 */
public String targetName(final String name) {
		  
		  if ( ReservedName.forTarget(this,name) ) {
		    
		    if ( getGenerateSwift() ) {
		      return com.sap.xscript.core.CharBuffer.join3("`",name,"`");
		    }
		    else {
		      return com.sap.xscript.core.CharBuffer.join2(name,"_");
		    }
		  }
		  
		  if ( getGenerateJS() && com.sap.xscript.core.StringOperator.equal(name,"arguments") ) {
		    return "args";
		  }
		  
		  return name;
}

public String targetParam(final String name) {
		  return targetName(name);
}

/**
 * C#, JavaScript and Swift use the getter name for setters too.
 */
public String targetSetter(final PropertyDef p) {
		  if ( getGenerateCS() || getGenerateJS() || getGenerateSwift() ) {
		    return targetGetter(p);
		  }
		  // Java setters follow the getter rules: the static form is "setStaticFoo", JavaBean
		  // "isOpen" gives "setOpen", "hasItems" gives "setItems", and "name" gives "setName".
		  if ( p.getStaticWithSameNameAsInstance() && getGenerateJava() ) {
		    return com.sap.xscript.core.CharBuffer.join2("setStatic",CamelCase.upperFirst(p.getName()));
		  }
		  final String t = targetName(p.getName());
		  if ( getGenerateJava() ) {
		    if ( p.getAttributes().getJavaBean() ) {
		      if ( com.sap.xscript.core.StringOperator.equal(p.getTypeName(),"boolean") ) {
		        if ( hasPrefixThenUpper(t,"is") ) {
		          return com.sap.xscript.core.CharBuffer.join2("set",CamelCase.upperFirst(com.sap.xscript.core.StringFunction.substring(t,2)));
		        }
		      }
		    }
		    else if ( ! p.getNoJavaBeanStyleNaming_has_is() ) {
		      if ( hasPrefixThenUnderUpper(t,"is") ) {
		        return com.sap.xscript.core.CharBuffer.join2("set",CamelCase.upperFirst(com.sap.xscript.core.StringFunction.substring(t,2)));
		      }
		      else if ( hasPrefixThenUnderUpper(t,"has") ) {
		        return com.sap.xscript.core.CharBuffer.join2("set",CamelCase.upperFirst(com.sap.xscript.core.StringFunction.substring(t,3)));
		      }
		    }
		    return com.sap.xscript.core.CharBuffer.join2("set",CamelCase.upperFirst(t));
		  }
		  // Any other target, such as C++, Objective-C or HTML, uses "set" plus the name with an
		  // upper-case first letter.
		  return com.sap.xscript.core.CharBuffer.join2("set",CamelCase.upperFirst(t));
}

public String targetVar(final String name) {
		  return targetName(name);
}

public void trace(final String message) {
		  com.sap.xscript.core.DebugConsole.trace(message);
}

/**
 * For "SIMULATE_OFFLINE_ODATA" this returns the field, which `run` may have cleared, rather than
 * the environment value.
 */
public boolean trueInSystemEnvironment(final String option) {
		  if ( com.sap.xscript.core.StringOperator.equal(option,"SIMULATE_OFFLINE_ODATA") ) {
		    return SIMULATE_OFFLINE_ODATA();
		  }
		  else {
		    return com.sap.xscript.core.SystemEnvironment.getBoolean(option);
		  }
}

/**
 * Records the error and ends the compile through `errorExit`.
 */
public void typeError(final String message, final Location location) {
		  typeErrorCanContinue(message,location);
		  errorExit();
}

public void typeErrorCanContinue(final String message, final Location location) {
		  final String fullMessage = com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.ObjectFunction.toString(location)," TypeError: "),message);
		  // The same message at the same location is recorded only once, so repeated lookups of
		  // one undefined name report a single error.
		  if ( ! getErrorList().includes(fullMessage) ) {
		    getErrorList().add(fullMessage);
		  }
}

/**
 * Records, for every file read in this compile, the arguments needed to rebuild it. Only a `-main`
 * compile writes the file, and a replayed `-build` does not.
 */
public void updateBuildFile() {
		  
		  if ( ! isMainCommand() || ! getSaveBuildArguments() ) {
		    return;
		  }
		  
		  final String xsBuildFile = com.sap.xscript.file.FileManager.resolveName(com.sap.xscript.core.CharBuffer.join2(getHomeDir(),"/xs.build"));
		  
		  // develop a map of string -> string
		  
		  final com.sap.xscript.data.StringMap fileToArguments = new com.sap.xscript.data.StringMap();
		  
		  // fill map with content of xs.build file
		  if ( com.sap.xscript.file.FileManager.fileExists(xsBuildFile) ) {
		    // Entries already in `xs.build` are kept, and each line is split at its first "=".
		    final com.sap.xscript.data.StringList lines = com.sap.xscript.file.TextFileReader.readLines(xsBuildFile);
		    final int line_count = lines.length();
		    for ( int line_index = 0; line_index < line_count; line_index++ ) {
		      final String line = lines.get(line_index);
		      final String file = com.sap.xscript.core.StringFunction.beforeFirst(line,"=");
		      final String BuildArguments = com.sap.xscript.core.StringFunction.afterFirst(line,"=");
		      fileToArguments.set(file,BuildArguments);
		    }
		  }
		  
		  // join arguments with pipes as separators
		  
		  final com.sap.xscript.data.StringList argumentsWithoutBuildAndRun = new com.sap.xscript.data.StringList();
		  
		  // "-build" and "-run" are left out, and "-java" and "-main" are added if missing.
		  // "-build -run pkg.xs" is therefore stored as "pkg.xs|-java|-main", which a later
		  // `-build` replays as arguments.
		  final com.sap.xscript.data.StringList argument_list = getCopyBuildArguments();
		  final int argument_count = argument_list.length();
		  for ( int argument_index = 0; argument_index < argument_count; argument_index++ ) {
		    final String argument = argument_list.get(argument_index);
		    if ( com.sap.xscript.core.StringOperator.notEqual(argument,"-build") && com.sap.xscript.core.StringOperator.notEqual(argument,"-run") ) {
		      argumentsWithoutBuildAndRun.add(argument);
		    }
		  }
		  
		  if ( ! argumentsWithoutBuildAndRun.includes("-java") ) {
		    argumentsWithoutBuildAndRun.add("-java");
		  }
		  
		  if ( ! argumentsWithoutBuildAndRun.includes("-main") ) {
		    argumentsWithoutBuildAndRun.add("-main");
		  }
		  
		  final String buildArguments = argumentsWithoutBuildAndRun.join("|");
		  
		  // concatenate parsed files with arguments
		  
		  final com.sap.xscript.data.StringList parsedList = getParsedFiles();
		  
		  // Every parsed file, included and imported ones too, gets the same arguments, so
		  // building any of them repeats this compile.
		  final int parsedCount = parsedList.length();
		  for ( int parsedIndex = 0; parsedIndex < parsedCount; parsedIndex++ ) {
		    final String parsedFile = parsedList.get(parsedIndex);
		    fileToArguments.set(parsedFile,buildArguments);
		  }
		  
		  // go through the whole list and write the file again
		  
		  com.sap.xscript.data.StringList runFileNames = fileToArguments.keys();
		  // Lines are sorted by file name, so the file content does not depend on the order files
		  // were read.
		  runFileNames.sort();
		  final com.sap.xscript.file.TextFileWriter runFileWriter = com.sap.xscript.file.TextFileWriter.open(xsBuildFile);
		  {
		    final int runCount = runFileNames.length();
		    for ( int runIndex = 0; runIndex < runCount; runIndex++ ) {
		      final String runFile = runFileNames.get(runIndex);
		      final String runArguments = fileToArguments.getRequired(runFile);
		      runFileWriter.writeString(com.sap.xscript.core.CharBuffer.join4(runFile,"=",runArguments,"\n"));
		    }
		  }
		  runFileWriter.close();
}

/**
 * Only prints the help text; `run` continues after it.
 */
public void usage() {
		  
		  com.sap.xscript.core.SystemConsole.writeLine("Usage: xsc <proxyfile.xs> [ options ]");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -<option file name>               The file in \"options\" folder containing options");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -build <package file name>         Each class and exception must belong to a package.");
		  com.sap.xscript.core.SystemConsole.writeLine("                                           A package file contains a <code>package</code> definition");
		  com.sap.xscript.core.SystemConsole.writeLine("                                           followed by zero or more <code>import</code> statements, and");
		  com.sap.xscript.core.SystemConsole.writeLine("                                           then zero or more class / exception definitions.");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -d <directory name>                Generates output to the given directory");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -i <directory name>                Adds include directory");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -t <directoryName>                 Adds template directory");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -swift:import <type name>          Imports type in the generated swift classes");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -X:home <home directory>           Sets XScript home directory");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -X:log <log file name>             Sets the log file name");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -no.javadoc                        Switches off java doc generation");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -no.swiftdoc                       Switches off swift doc generation");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -no.doxygen                        Switches off OC doc generation");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -cpp                               Generates for C++ target");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -cs                                Generates for C# target");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -cs.internal                       Generates for C# target with “Internal.” prefix");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -fpc                               Generates 1 file for 1 class");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -html                              Generates html");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -java                              Generates for java target");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -js                                Generates for javascript target");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -main                              Generates java main");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -pi                                Generates 1 file for 1 class.");
		  com.sap.xscript.core.SystemConsole.writeLine("                                           Internal and public classes will be generated to different folders");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -swift                             Generates for swift target");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -define:<name:value>               Defines variables for verbatim code with key-value pairs, e.g.: -define:XS:com.sap.xscript");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -export:<exportname>               Exports with the exportname otherwhise \"none\"");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -examples                          Generates examples");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -error:core.in.examples            Fails if there is an error in examples");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -warning:core.in.examples          Warns if there is an error in examples");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -html:<target name>                Generates html doc for the given target (e.g.: -html:java,swift)");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -import:<namespace>                Imports the given java namespaces; e.g.: -import:java.examples:java.util or -import:none");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -ts.import:<template>              Importing with alias, e.g.: -ts.import:xs=sap.xscript will compile to the following: import * as xs from \"./sap.xscript\"");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -no:debug                          Generates without debug comments");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -no:version                        Product version will not be generated to the classes");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -product:<product name>            Specifies the product name to be logged into the classes");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -output:< file name>                Generates output to the file");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -v                                 Verbose logging during generation");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -X:debug                           Logging verbose and debug messages");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -X:trace                           Logging verbose, debug and trace messages");
		  com.sap.xscript.core.SystemConsole.writeLine("");
		  com.sap.xscript.core.SystemConsole.writeLine("Option: -X:no.trace.test                   Don’t trace tests");
		  com.sap.xscript.core.SystemConsole.writeLine("");
}

/**
 * Warnings go straight to the debug console and are never added to the error list, so they do not
 * stop the compile.
 */
public void warning(final String message, final Location location) {
		  com.sap.xscript.core.DebugConsole.warn(com.sap.xscript.core.CharBuffer.join3(location.toString(),": ",message));
}

/**
 * Silent for `.xs` files in csdl-to-* mode.
 */
public void writing(final String file) {
		  if ( getCsdlToAny() && com.sap.xscript.core.StringFunction.endsWith(file,".xs") ) {
		    return;
		  }
		  print(com.sap.xscript.core.CharBuffer.join2("Writing file: ",file));
}

// -- Factory functions

private static ScriptParser newScriptParser(final Compiler compiler) {
		  // Each factory below builds an object and sets its fields through setters; the parsers
		  // and writers get this compiler.
		  final ScriptParser result = new ScriptParser();
		  result.setCompiler(compiler);
		  return result;
}

private static DocGenerator newDocGenerator(final Compiler compiler) {
		  final DocGenerator result = new DocGenerator();
		  result.setCompiler(compiler);
		  return result;
}

private static PackageWriter newPackageWriter(final PackageDef myPackage, final String name, final int language, final Compiler compiler) {
		  final PackageWriter result = new PackageWriter();
		  result.setMyPackage(myPackage);
		  result.setName(name);
		  result.setLanguage(language);
		  result.setCompiler(compiler);
		  return result;
}

private static HtmlExamples newHtmlExamples(final Compiler compiler) {
		  final HtmlExamples result = new HtmlExamples();
		  result.setCompiler(compiler);
		  return result;
}

private static PackageDef newPackageDef(final boolean imported, final String name) {
		  final PackageDef result = new PackageDef();
		  result.setImported(imported);
		  result.setName(name);
		  return result;
}

private static VerbatimCode newVerbatimCode(final String text, final Compiler compiler) {
		  final VerbatimCode result = new VerbatimCode();
		  result.setText(text);
		  result.setCompiler(compiler);
		  return result;
}

private static Token newToken(final Location location, final String text, final int type) {
		  // Token type codes as `parseLine` uses them: 1 true/false, 2 char, 3 comment, 4 word, 5
		  // null, 6 number, 7 back-quoted text, 8 string, 9 symbol, 10 verbatim.
		  final Token result = new Token();
		  result.setLocation(location);
		  result.setText(text);
		  result.setType(type);
		  return result;
}

private static NumberToken newNumberToken(final Location location, final String text, final int type, final double value) {
		  final NumberToken result = new NumberToken();
		  result.setLocation(location);
		  result.setText(text);
		  result.setType(type);
		  result.setValue(value);
		  return result;
}

private static CharToken newCharToken(final Location location, final String text, final int type, final char value) {
		  final CharToken result = new CharToken();
		  result.setLocation(location);
		  result.setText(text);
		  result.setType(type);
		  result.setValue(value);
		  return result;
}

private static StringToken newStringToken(final Location location, final String text, final int type, final String value) {
		  final StringToken result = new StringToken();
		  result.setLocation(location);
		  result.setText(text);
		  result.setType(type);
		  result.setValue(value);
		  return result;
}

private static Line newLine(final int indent, final Location location, final TokenList tokens, final String text) {
		  final Line result = new Line();
		  result.setIndent(indent);
		  result.setLocation(location);
		  result.setTokens(tokens);
		  result.setText(text);
		  return result;
}

private static Location newLocation(final String file, final int line) {
		  // Sets no column. `parseText` uses this for the location of a whole line.
		  final Location result = new Location();
		  result.setFile(file);
		  result.setLine(line);
		  return result;
}

private static VerbatimToken newVerbatimToken(final Location location, final String language, final String text, final int type) {
		  final VerbatimToken result = new VerbatimToken();
		  result.setLocation(location);
		  result.setLanguage(language);
		  result.setText(text);
		  result.setType(type);
		  return result;
}

private static TokenRange newTokenRange(final int from, final int to) {
		  final TokenRange result = new TokenRange();
		  result.setFrom(from);
		  result.setTo(to);
		  return result;
}

private static Line newLine(final TokenList tokens) {
		  // Sets no location or indent. `processLines` uses this for the include marker lines.
		  final Line result = new Line();
		  result.setTokens(tokens);
		  return result;
}

private static FunctionType newFunctionType(final Type result, final boolean noThrows, final String name, final TypeList parameters) {
		  final FunctionType functionType = new FunctionType();
		  functionType.setResult(result);
		  functionType.setNoThrows(noThrows);
		  functionType.setName(name);
		  functionType.setParameters(parameters);
		  return functionType;
}

private static Stack newStack(final Compiler compiler) {
		  final Stack result = new Stack();
		  result.setCompiler(compiler);
		  return result;
}

private static MarkdownPP newMarkdownPP(final Compiler compiler) {
		  final MarkdownPP result = new MarkdownPP();
		  result.setCompiler(compiler);
		  return result;
}

}
