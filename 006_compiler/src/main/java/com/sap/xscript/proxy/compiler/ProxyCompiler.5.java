package com.sap.xscript.proxy.compiler;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemConsole;
import com.sap.xscript.csdl.CsdlException;
import com.sap.xscript.csdl.CsdlFetcher;
import com.sap.xscript.csdl.CsdlIdentifier;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.data.Annotation;
import com.sap.xscript.data.AnnotationMap;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.DataMethodList;
import com.sap.xscript.data.DataMethodMap;
import com.sap.xscript.data.DataService;
import com.sap.xscript.data.OnlineODataProvider;
import com.sap.xscript.data.ServiceOptions;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.data.StringSet;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.file.TextFileWriter;
import com.sap.xscript.xml.XmlCompression;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlParser;

/**
 * Command-line front end. It parses arguments and options, loads the input metadata with extra
 * annotations and definitions merged in, writes a "proxy-" copy of the metadata beside the output
 * file, then writes the generated output.
 */
public class ProxyCompiler extends CsdlFetcher {
    /**
     * Shared by all instances; maps names given after "-parser:" to CSDL option bits.
     */
    private static CsdlOptionMap csdlOptionMap = CsdlOptionMap.create();
    private boolean androidProxies = false;
    private boolean androidParcelable = false;
    private boolean asyncAwait = false;
    private boolean asyncLegacy = false;
    private boolean asyncNone = false;
    private boolean asyncResult = false;
    private String classPrefix = "";
    private boolean captureUsage = false;
    private boolean csdlToCS = false;
    private boolean csdlToJava = false;
    private boolean csdlToSwift = false;
    private boolean csdlToTS = false;
    private boolean csdlToXS = false;
    private String csNamespace;
    private StringMap externalAnnotations = new StringMap();
    private StringMap externalDefinitions = new StringMap();
    private boolean externalDefinitionsAreOfflineClientOnly = false;
    private boolean genericLists = false;
    private boolean includeServerOnly = false;
    private String inputFile = "";
    private boolean internalAccess = false;
    private boolean javaAsyncMethods = false;
    private boolean javaBeanProperties = false;
    private String javaPackage;
    private boolean legacyAnyService = false;
    private boolean noCompressMetadata = false;
    private boolean noDefaultValues = false;
    private boolean noRefreshMetadata = false;
    private boolean noSparseEntities = false;
    private boolean noThrowUndefined = false;
    private String ocPrefix;
    private boolean offlineService = false;
    private boolean onlineService = false;
    private boolean openEnumerations = false;
    private String outputDir;
    private String packageName;
    private String referenceDir;
    /**
     * Used when -proxy:SPLIT_DATA_SERVICE is given without a count.
     */
    private int splitEvery = 100;
    private boolean splitFlag = false;
    private boolean swiftIdentifiable = false;
    private String swiftPrefix = "";
    private boolean targetPathFlag = false;
    private boolean testRefreshMetadata = false;
    private boolean verbose = false;

    private void processOptions(StringList options) {
        int n = options.length();
        for (int i = 0; i < n; ++i) {
            String option = options.get(i);

            switch (option) {
            case "-package":
            case "-namespace":
                // ++i both tests for and consumes the value. A following token beginning with "-"
                // counts as a missing value. The other value-taking options follow the same
                // pattern.
                if (++i >= n || StringFunction.startsWith(options.get(i), "-")) {
                    DebugConsole.error("Missing package name");
                    usage();
                    break;
                }
                packageName = options.get(i);
                break;

            case "-service":
                if (++i >= n || StringFunction.startsWith(options.get(i), "-")) {
                    DebugConsole.error("Missing service class name");
                    usage();
                    break;
                }
                option = options.get(i);
                // This is a substring test, not a prefix test, so the class name is whatever
                // follows the first "generic:". "generic:MyService" selects the legacy service
                // with class MyService, while plain "generic" selects it without setting a class
                // name.
                if (StringFunction.includes(option, "generic:")) {
                    setLegacyService(true);
                    asyncLegacy = true;
                    setServiceClass(StringFunction.afterFirst(option, "generic:"));
                } else if (StringOperator.equal(option, "generic")) {
                    setLegacyService(true);
                    asyncLegacy = true;
                } else {
                    setServiceClass(option);
                }
                break;

            case "-internal":
                internalAccess = true;
                break;

            case "-generic":
                genericLists = true;
                break;

            case "-any":
                // Accepted, but has no effect.
                break;

            case "-legacy":
                clearServiceOptions();
                setLegacyService(true);
                asyncLegacy = true;
                break;

            case "-legacy:any":
                clearServiceOptions();
                legacyAnyService = true;
                asyncLegacy = true;
                break;

            case "-offline":
                clearServiceOptions();
                offlineService = true;
                break;

            case "-online":
                clearServiceOptions();
                onlineService = true;
                break;

            case "-async:none":
                clearAsyncOptions();
                asyncNone = true;
                break;

            case "-async:await":
                clearAsyncOptions();
                asyncAwait = true;
                break;

            case "-async:legacy":
                clearAsyncOptions();
                asyncLegacy = true;
                break;

            case "-async:result":
                clearAsyncOptions();
                asyncResult = true;
                break;

            case "-pretty":
                setPrettyNames(true);
                break;

            case "-prefix":
                if (++i >= n || StringFunction.startsWith(options.get(i), "-")) {
                    DebugConsole.error("Missing class prefix");
                    usage();
                    break;
                }
                String prefix = options.get(i);
                // The prefix must already be a valid identifier. If CsdlIdentifier.fix would
                // change it, a CsdlException ends option parsing instead of the usage message. -oc
                // and -swift apply the same check.
                if (StringOperator.notEqual(CsdlIdentifier.fix(prefix), prefix))
                    throw CsdlException.withMessage(CharBuffer.join3("Invalid class name prefix: ", prefix, "."));
                classPrefix = prefix;
                break;

            case "-java":
                if (++i >= n || StringFunction.startsWith(options.get(i), "-")) {
                    DebugConsole.error("Missing Java package");
                    usage();
                    break;
                }
                javaPackage = options.get(i);
                break;

            case "-cs":
                if (++i >= n || StringFunction.startsWith(options.get(i), "-")) {
                    DebugConsole.error("Missing C# namespace");
                    usage();
                    break;
                }
                csNamespace = options.get(i);
                break;

            case "-oc":
                if (++i >= n || StringFunction.startsWith(options.get(i), "-")) {
                    DebugConsole.error("Missing Objective-C namespace prefix");
                    usage();
                    break;
                }
                String ocPrefixValue = options.get(i);
                if (StringOperator.notEqual(CsdlIdentifier.fix(ocPrefixValue), ocPrefixValue))
                    throw CsdlException.withMessage(CharBuffer.join3("Invalid class name prefix: ", ocPrefixValue, "."));
                ocPrefix = ocPrefixValue;
                break;

            case "-swift":
                if (++i >= n || StringFunction.startsWith(options.get(i), "-")) {
                    DebugConsole.error("Missing Swift namespace prefix");
                    usage();
                    break;
                }
                String swiftPrefixValue = options.get(i);
                if (StringOperator.notEqual(CsdlIdentifier.fix(swiftPrefixValue), swiftPrefixValue))
                    throw CsdlException.withMessage(CharBuffer.join3("Invalid class name prefix: ", swiftPrefixValue, "."));
                swiftPrefix = swiftPrefixValue;
                break;

            case "-verbose":
                verbose = true;
                break;

            case "-capture:usage":
                captureUsage = true;
                break;

            case "-android":
                androidProxies = true;
                break;

            case "-proxy:ANDROID_PARCELABLE":
                androidParcelable = true;
                break;

            case "-proxy:JAVA_ASYNC_METHODS":
                javaAsyncMethods = true;
                break;

            case "-proxy:JAVA_BEAN_PROPERTIES":
                javaBeanProperties = true;
                break;

            case "-proxy:NO_DEFAULT_VALUES":
                noDefaultValues = true;
                break;

            case "-proxy:NO_COMPRESS_METADATA":
                noCompressMetadata = true;
                break;

            case "-proxy:NO_REFRESH_METADATA":
                noRefreshMetadata = true;
                break;

            case "-proxy:NO_SPARSE_ENTITIES":
                noSparseEntities = true;
                break;

            case "-proxy:NO_THROW_UNDEFINED":
            // Both spellings set the same flag.
            case "-nullable:properties":
                noThrowUndefined = true;
                break;

            case "-proxy:OPEN_ENUMERATIONS":
            case "-open:enumerations":
                openEnumerations = true;
                break;

            case "-proxy:SWIFT_IDENTIFIABLE":
                swiftIdentifiable = true;
                break;

            case "-proxy:SPLIT_DATA_SERVICE":
                splitFlag = true;
                if (++i >= n || StringFunction.startsWith(options.get(i), "-")) {
                    // The split count is optional. Stepping back un-consumes a following flag so
                    // the next iteration parses it, and splitEvery keeps its default of 100.
                    --i;
                    continue;
                }

                String splitArg = options.get(i);
                // Any integer is stored, including zero or a negative value. A non-integer is
                // reported, and splitEvery keeps its previous value.
                Integer splitCount = NumberParser.parseInt(splitArg);
                if (splitCount != null) {
                    int splitCountValue = NullableInt.getValue(splitCount);
                    splitEvery = splitCountValue;
                } else {
                    DebugConsole.error(CharBuffer.join2("Split Count is not int format: ", splitArg));
                    usage();
                }
                break;

            case "-proxy:TEST_REFRESH_METADATA":
                testRefreshMetadata = true;
                break;

            case "-includeServerOnly":
                includeServerOnly = true;
                break;

            case "-reference":
                if (++i >= n || StringFunction.startsWith(options.get(i), "-")) {
                    DebugConsole.error("Missing reference directory name");
                    usage();
                    break;
                }
                referenceDir = options.get(i);
                break;

            case "-X:annotations":
            case "-annotate":
                if (++i >= n || StringFunction.startsWith(options.get(i), "-")) {
                    DebugConsole.error("Missing extra annotations file name");
                    usage();
                    break;
                }
                // The file is read while options are parsed and is keyed by its resolved name, so
                // naming the same file twice leaves one entry.
                String annotationFile = FileManager.resolveName(options.get(i));
                externalAnnotations.set(annotationFile, TextFileReader.readFile(annotationFile));
                break;

            case "-X:definitions":
                if (++i >= n || StringFunction.startsWith(options.get(i), "-")) {
                    DebugConsole.error("Missing extra definitions file name");
                    usage();
                    break;
                }
                String definitionFile = FileManager.resolveName(options.get(i));
                externalDefinitions.set(definitionFile, TextFileReader.readFile(definitionFile));
                break;

            case "-X:Offline.ClientOnly":
                externalDefinitionsAreOfflineClientOnly = true;
                break;

            default:
                if (StringFunction.startsWith(option, "-parser:")) {
                    // slice drops the 8-character "-parser:" prefix, so "-parser:Name" looks up
                    // "Name". Known names are ORed into the CSDL options, so several accumulate.
                    // Unknown ones fall through to the "Unrecognised option" error.
                    Integer optionFlag = csdlOptionMap.get(StringFunction.slice(option, 8));
                    if (optionFlag != null) {
                        int optionFlagValue = NullableInt.getValue(optionFlag);
                        setCsdlOptions(getCsdlOptions() | optionFlagValue);
                        break;
                    }
                }

                DebugConsole.error(CharBuffer.join2("Unrecognised option: ", option));
                usage();
                break;
            }
        }

        // This runs after every option is read, so an explicit async style anywhere on the line
        // wins. Otherwise -proxy:JAVA_ASYNC_METHODS implies legacy, matching the notice printed at
        // the end of run.
        if (javaAsyncMethods && !asyncAwait && !asyncLegacy && !asyncResult && !asyncNone) {
            asyncLegacy = true;
        }
    }

    private void processOverloadedMethods(DataMethodList dataMethods) {
        int dataMethodCount = dataMethods.length();
        // The count is taken once before the loop, so overloads this method appends to dataMethods
        // are not visited again and keep the mangled names set here.
        for (int dataMethodIndex = 0; dataMethodIndex < dataMethodCount; ++dataMethodIndex) {
            DataMethod dataMethod = dataMethods.get(dataMethodIndex);
            // Every method starts from its local name; only draft and overloaded methods are
            // renamed below.
            dataMethod.setMangledName(dataMethod.getLocalName());

            boolean isDraftMethod = isFioriDraft(dataMethod);
            if (isDraftMethod) {
                dataMethod.setMangledName(mangleOverloadedMethod(dataMethod, true, false, false));
            }

            // Expansion applies only to bound or imported methods that are overloaded or Fiori
            // drafts. Draft overloads are renamed in place and never appended.
            if ((dataMethod.isOverloaded() || isDraftMethod) && (dataMethod.isBound() || dataMethod.isImported())) {
                DataMethodMap overloadMap = dataMethod.getOverloadMap();
                StringSet mangledWithBindingTypes = new StringSet();
                StringSet mangledWithoutBindingTypes = new StringSet();

                DataMethodList overloadList = overloadMap.values();
                int overloadCount = overloadList.length();
                for (int overloadIndex = 0; overloadIndex < overloadCount; ++overloadIndex) {
                    DataMethod overload = overloadList.get(overloadIndex);
                    if (isDraftMethod) {
                        overload.setMangledName(mangleOverloadedMethod(overload, true, false, false));
                    } else {
                        mangledWithBindingTypes.add(mangleOverloadedMethod(overload, false, false, true));
                        mangledWithoutBindingTypes.add(mangleOverloadedMethod(overload, false, true, true));
                    }
                }

                if (!isDraftMethod) {
                    // When every overload mangles to the same name without binding types, only one
                    // overload is added. The break stops at the first one the import rule below
                    // accepts. Otherwise every accepted overload is added under its binding-type
                    // name.
                    if (mangledWithoutBindingTypes.size() == 1) {
                        DataMethodList singleList = overloadMap.values();
                        int singleCount = singleList.length();
                        for (int singleIndex = 0; singleIndex < singleCount; ++singleIndex) {
                            DataMethod single = singleList.get(singleIndex);
                            // An imported parent marks each overload imported. A bound parent then
                            // accepts only overloads that are not imported, while an imported
                            // parent accepts all of them.
                            if (dataMethod.isImported())
                                single.setImported(dataMethod.isImported());
                            if (!single.isImported() || dataMethod.isImported()) {
                                single.setMangledName(mangleOverloadedMethod(single, true, true, false));
                                dataMethods.add(single);
                                break;
                            }
                        }
                    } else {
                        DataMethodList allList = overloadMap.values();
                        int allCount = allList.length();
                        for (int allIndex = 0; allIndex < allCount; ++allIndex) {
                            DataMethod all = allList.get(allIndex);
                            if (dataMethod.isImported())
                                all.setImported(dataMethod.isImported());
                            if (!all.isImported() || dataMethod.isImported()) {
                                all.setMangledName(mangleOverloadedMethod(all, false, false, true));
                                dataMethods.add(all);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the string value of the PropertyName annotation, or null when the map has none.
     */
    public String propertyNameByAnnotation(AnnotationMap annotations) {
        Annotation propertyNameAnnotation = annotations.get("com.sap.cloud.client.odata.proxy.v1.PropertyName");
        return null != propertyNameAnnotation ? StringValue.unwrap(((Annotation) NullableObject.getValue(propertyNameAnnotation)).getValue()) : null;
    }

    /**
     * The file's directory is dropped and "proxy-" is put in front of its bare name. Dir "out" and
     * file "src/Svc.xml" give the resolved "out/proxy-Svc.xml"; with no dir, only "proxy-Svc.xml"
     * is resolved.
     */
    private String proxyPrefixed(String dir, String file) {
        String unqualifiedFile = FileManager.unqualifiedName(file);
        if (dir != null)
            return FileManager.resolveName(CharBuffer.join3(dir, "/proxy-", unqualifiedFile));
        return FileManager.resolveName(CharBuffer.join2("proxy-", unqualifiedFile));
    }

    private void reading(String file) {
        // Traces only when verbose is already on.
        if (verbose)
            DebugConsole.trace(CharBuffer.join2("Reading file: ", file));
    }

    public String removeUnderscores(String name) {
        return StringFunction.replaceAll(name, "_", "");
    }

    /**
     * -reference takes precedence over the input file's own directory. Namespace "A.B" maps to
     * "A.B.xml" in that directory.
     */
    private String resolveFile(String ns) {
        String inputDir = referenceDir;
        if (inputDir == null)
            inputDir = FileManager.parentDirectory(inputFile);

        String fetchFile = CharBuffer.join2(ns, ".xml");
        if (inputDir != null)
            fetchFile = CharBuffer.join3(inputDir, "/", fetchFile);

        return FileManager.resolveName(fetchFile);
    }

    public void run() {
        StringList arguments = getArguments();

        if (arguments.length() >= 1 && StringOperator.equal(arguments.get(0), "-X:csdl.to.xs")) {
            // XS conversion is kept only when no other "-X:csdl.to." target follows. The flag is
            // removed so the next check sees the following argument first.
            csdlToXS = arguments.length() < 2 || !StringFunction.startsWith(arguments.get(1), "-X:csdl.to.");
            arguments.removeAt(0);
        }

        if (arguments.length() >= 1 && StringFunction.startsWith(arguments.get(0), "-X:csdl.to.")) {
            csdlToCS = StringOperator.equal(arguments.get(0), "-X:csdl.to.cs");
            csdlToJava = StringOperator.equal(arguments.get(0), "-X:csdl.to.java");
            csdlToSwift = StringOperator.equal(arguments.get(0), "-X:csdl.to.swift");
            csdlToTS = StringOperator.equal(arguments.get(0), "-X:csdl.to.ts");
            int requiredargCountforPathOption = 4;
            if (arguments.length() >= requiredargCountforPathOption && !StringFunction.startsWith(arguments.get(requiredargCountforPathOption - 1), "-")) {
                targetPathFlag = true;
                // Index 3 is removed before index 0, because removing index 0 first would shift
                // the target path to index 2 and delete the output file name instead. For example,
                // ["-X:csdl.to.java", "in.xml", "out.xs", "gen"] becomes ["in.xml", "out.xs"].
                arguments.removeAt(requiredargCountforPathOption - 1);
                arguments.removeAt(0);
            } else {
                usage();
            }
        }

        // This shorthand derives the output name. "-proxy.xs dir/Svc.xml" becomes input
        // "dir/Svc.xml" and output "dir/proxy-Svc.xs". Options still start at index 2.
        if (arguments.length() >= 2 && StringOperator.equal(arguments.get(0), "-proxy.xs")) {
            String xmlFile = arguments.get(1);
            String inputDir = FileManager.parentDirectory(xmlFile);
            String xsFile = proxyPrefixed(inputDir, StringFunction.withSuffix(StringFunction.removeSuffix(xmlFile, ".xml"), ".xs"));
            arguments.set(0, xmlFile);
            arguments.set(1, xsFile);
        }

        if (arguments.length() < 2)
            usage();

        String inputFile = arguments.get(0);
        String outputFile = arguments.get(1);
        if (StringFunction.startsWith(inputFile, "-") || StringFunction.startsWith(outputFile, "-"))
            usage();

        String resolvedInputFile = FileManager.resolveName(inputFile);
        String resolvedOutputFile = FileManager.resolveName(outputFile);

        String outputDir = FileManager.parentDirectory(resolvedOutputFile);

        // Resolved names are compared so that two spellings of the same path are still caught.
        if (StringOperator.equal(resolvedInputFile, resolvedOutputFile)) {
            DebugConsole.error("Input file and output file must not have the same name.");
            usage();
        }
        // These are only warnings; unusual extensions do not stop the run.
        if (!StringFunction.endsWith(resolvedInputFile, ".xml"))
            DebugConsole.warn("Input file name does not end with \".xml\".");
        if (!StringFunction.endsWith(resolvedOutputFile, ".xs"))
            DebugConsole.warn("Output file name does not end with \".xs\".");

        StringList options = arguments.slice(2);
        processOptions(options);
        // Returns before the input file is checked or anything is written. Annotation and
        // definition files named in the options have already been read by then.
        if (captureUsage) {
            usage();
            return;
        }

        if (!FileManager.fileExists(resolvedInputFile))
            throw CsdlException.withMessage(CharBuffer.join3("Unable to locate input metadata file '", resolvedInputFile, "'."));

        this.inputFile = resolvedInputFile;
        setOutputFile(resolvedOutputFile);
        this.outputDir = outputDir;

        reading(resolvedInputFile);
        String inputText = TextFileReader.readFile(resolvedInputFile);

        OnlineODataProvider provider = new OnlineODataProvider("ProxyCompiler", "local:metadata");
        if (verbose)
            provider.setTraceRequests(true);

        ServiceOptions serviceOptions = provider.getServiceOptions();
        serviceOptions.setCsdlFetcher(this);
        // The -parser: flags chosen by the user are kept and extra bits are ORed on. The bit below
        // is added unless -includeServerOnly was given.
        serviceOptions.setCsdlOptions(getCsdlOptions() | 1 | 0x80000);
        if (!includeServerOnly) {
            serviceOptions.setCsdlOptions(serviceOptions.getCsdlOptions() | 0x1000000);
        }
        // This tests the user's flags, not the service options. The input read above is not
        // traced, because verbose is only turned on here.
        if ((getCsdlOptions() & 0x800) != 0) {
            verbose = true;
            provider.setTraceRequests(true);
        }
        serviceOptions.setMetadataFile(resolvedInputFile);
        serviceOptions.setMetadataText(inputText);

        CsdlParser parserForMerging = new CsdlParser();

        // Files are merged in sorted order of their resolved names, not in command-line order.
        // Merging must finish before loadMetadata, because the include references and elements are
        // handed to serviceOptions first.
        StringMap.EntryList annotationEntries = externalAnnotations.sortedEntries();
        int annotationCount = annotationEntries.length();
        for (int annotationIndex = 0; annotationIndex < annotationCount; ++annotationIndex) {
            StringMap.Entry annotationEntry = annotationEntries.get(annotationIndex);
            String annotationsFile = annotationEntry.getKey();
            String annotationsText = annotationEntry.getValue();
            parserForMerging.mergeAnnotationsFrom(annotationsText, annotationsFile);
        }

        StringMap.EntryList definitionEntries = externalDefinitions.sortedEntries();
        int definitionCount = definitionEntries.length();
        for (int definitionIndex = 0; definitionIndex < definitionCount; ++definitionIndex) {
            StringMap.Entry definitionEntry = definitionEntries.get(definitionIndex);
            String definitionsFile = definitionEntry.getKey();
            String definitionsText = definitionEntry.getValue();

            StringSet mergeTags = new StringSet();
            // The tag is added for every definitions file, wherever -X:Offline.ClientOnly stood
            // among the options, since all options are parsed before this loop.
            if (externalDefinitionsAreOfflineClientOnly)
                mergeTags.add("Offline.ClientOnly");

            parserForMerging.mergeDefinitionsFrom(definitionsText, definitionsFile, mergeTags);
        }

        serviceOptions.setIncludeReferences(parserForMerging.getIncludeReferences());
        serviceOptions.setIncludeElements(parserForMerging.getIncludeElements());

        DataService ds = new DataService(provider);
        ds.loadMetadata();
        setDataService(ds);

        // The schema file is written with a "proxy-" prefix.
        String trimmedInputFile = proxyPrefixed(outputDir, resolvedInputFile);
        if (StringOperator.equal(trimmedInputFile, resolvedInputFile)) {
            DebugConsole.error(CharBuffer.join3("Input schema file (", trimmedInputFile, ") would be overwritten! Please rename it without the \"proxy-\" prefix."));
            usage();
        }

        String trimmedInputText = "";
        // With compression off, lines are only trimmed and rejoined. Otherwise the text is parsed
        // as XML and compressed.
        if (noCompressMetadata) {
            StringList trimmedInputLines = StringList.lines(inputText).trimAll();
            trimmedInputText = trimmedInputLines.joinLines();
        } else {
            CharStream inputStream = CharStream.fromString(inputText);
            inputStream.setFileName(resolvedInputFile);
            XmlDocument xmlDocument = XmlParser.parseDocument(inputStream);
            XmlCompression.compress(xmlDocument);
            trimmedInputText = xmlDocument.toString();
        }

        // The copy is written before generateSchema runs, so a failed generation still leaves it
        // behind.
        writing(trimmedInputFile);
        FileManager.createParent(trimmedInputFile);
        TextFileWriter.writeFile(trimmedInputFile, trimmedInputText);

        // From here on inputFile names the proxy- copy, so resolveFile looks for referenced
        // schemas in the output directory unless -reference was given. During loadMetadata above
        // it still used the original input's directory.
        this.inputFile = trimmedInputFile;
        generateSchema();

        // The output file is written last, after schema generation.
        String outputText = getOutputCode().toString();
        writing(resolvedOutputFile);
        FileManager.createParent(resolvedOutputFile);
        TextFileWriter.writeFile(resolvedOutputFile, outputText);

        // Printed whenever -proxy:JAVA_ASYNC_METHODS was given, even when an async style was
        // chosen explicitly, and only after both files are written.
        if (javaAsyncMethods) {
            SystemConsole.writeLine("");
            SystemConsole.writeLine("Please indicate the desired async style: -async:none, -async:legacy or -async:result.");
            SystemConsole.writeLine("The -async:legacy option uses multiple callbacks (success callback, failure callback).");
            SystemConsole.writeLine("The -async:result option uses the \"trailing lambda\" syntax (Java and Kotlin friendly).");
            SystemConsole.writeLine("Defaulting to -async:legacy. The default will change to -async:result in a future release.");
        }
    }
}
