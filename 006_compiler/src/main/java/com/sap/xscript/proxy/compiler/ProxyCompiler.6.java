package com.sap.xscript.proxy.compiler;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CurrentProcess;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.SystemConsole;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlException;
import com.sap.xscript.csdl.CsdlFetcher;
import com.sap.xscript.data.Annotation;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.DataService;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.EntityContainer;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.Parameter;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.SimpleType;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.data.StringSet;
import com.sap.xscript.data.StructureType;

/**
 * Holds the options and working state for generating proxy code from a CSDL document; the setters
 * below configure a run before generation.
 */
public class ProxyCompiler extends CsdlFetcher {
    private StringList arguments_ = new StringList();
    private DataService dataService_;
    private boolean embedded_ = false;
    private String metadataClass_ = "";
    private String outputFile_ = "";
    private boolean prettyNames_ = false;
    private String serviceClass_ = "";
    private StringList usageLines_ = StringList.empty;
    private int csdlOptions_ = 0;
    private boolean legacyService_ = false;
    private EnumConversionMap mapOfEnumConversions_ = new EnumConversionMap();
    private boolean androidProxies = false;
    private StringSet basicLists = new StringSet();
    private StringMap basicListsOfEnum = new StringMap();
    private String classPrefix = "";
    private boolean captureUsage = false;
    private boolean csdlToCS = false;
    private boolean csdlToJava = false;
    private boolean csdlToSwift = false;
    private boolean csdlToTS = false;
    private boolean csdlToXS = false;
    private CharBuffer outputCode_;
    private StringMap simpleEnums = new StringMap();
    private String swiftPrefix = "";
    private boolean targetPathFlag = false;
    private boolean verbose = false;

    public final void setArguments(StringList value) {
        arguments_ = value;
    }
    final void setCsdlOptions(int value) {
        csdlOptions_ = value;
    }
    public final void setDataService(DataService value) {
        dataService_ = value;
    }
    public final void setEmbedded(boolean value) {
        embedded_ = value;
    }
    final void setLegacyService(boolean value) {
        legacyService_ = value;
    }
    final void setMapOfEnumConversions(EnumConversionMap value) {
        mapOfEnumConversions_ = value;
    }
    public final void setMetadataClass(String value) {
        metadataClass_ = value;
    }
    private final void setOutputCode(CharBuffer value) {
        outputCode_ = value;
    }
    public final void setOutputFile(String value) {
        outputFile_ = value;
    }
    public final void setPrettyNames(boolean value) {
        prettyNames_ = value;
    }
    public final void setServiceClass(String value) {
        serviceClass_ = value;
    }
    /**
     * The usage method stores its help lines here when captureUsage is set, replacing the default
     * StringList.empty.
     */
    public final void setUsageLines(StringList value) {
        usageLines_ = value;
    }
    /**
     * For example, "IsValid" and "Valid" both reduce to "valid", so they are treated as
     * conflicting names.
     */
    private String simplifyNameForConflictDetection(String name) {
        // Convert name to lowercase, and remove underscores and "is" prefix
        // to simplify name for similarity conflict detection
        return StringFunction.removePrefix(StringFunction.toLowerCase(removeUnderscores(name)), "is");
    }
    /**
     * Returns how many base types lie above this type: 0 for a type that is not derived, 1 for a
     * type with one base, and so on. The base type is cast back to a structure type before
     * recursing, and the recursion stops at the first type that is not derived.
     */
    private int superCount(StructureType type) {
        if (type.isDerived()) {
            return 1 + superCount(Any_as_data_StructureType.cast(type.getBaseType()));
        }
        return 0;
    }
    /**
     * swiftPrefix defaults to "", so the Swift service class name equals getServiceClass unless a
     * prefix is set.
     */
    public String swiftServiceClass() {
        return CharBuffer.join2(swiftPrefix, getServiceClass());
    }
    public String targetClassForEntityContainer(EntityContainer value) {
        return targetClassForEntityContainer(value, true);
    }
    /**
     * With a class name annotation, the annotated name is used verbatim after the optional
     * classPrefix and is not passed through prettyClass. With withPrefix false the prefix is
     * empty. The other targetClassFor methods follow the same rule.
     */
    public String targetClassForEntityContainer(EntityContainer container, boolean withPrefix) {
        // Use 'Entity Container' name,
        //  or the class name annotation (if present)
        String annotation = classNameByAnnotation(container.getAnnotations());
        if (annotation == null) {
            return prettyClass(container.getName(), withPrefix);
        }
        String prefix = withPrefix ? classPrefix : "";
        return CharBuffer.join2(prefix, NullableString.getValue(annotation));
    }
    public String targetClassForEnumType(EnumType value) {
        return targetClassForEnumType(value, true);
    }
    public String targetClassForEnumType(EnumType type, boolean withPrefix) {
        // Use 'Enumeration Type' name,
        //  or the class name annotation (if present)
        String annotation = classNameByAnnotation(type.getAnnotations());
        if (annotation == null) {
            return prettyClass(type.getLocalName(), withPrefix);
        }
        String prefix = withPrefix ? classPrefix : "";
        return CharBuffer.join2(prefix, NullableString.getValue(annotation));
    }
    public String targetClassForSimpleType(SimpleType value) {
        return targetClassForSimpleType(value, true);
    }
    public String targetClassForSimpleType(SimpleType type, boolean withPrefix) {
        // Use 'Simple Type' name,
        //  or the class name annotation (if present)
        String annotation = classNameByAnnotation(type.getAnnotations());
        if (annotation == null) {
            return prettyClass(type.getLocalName(), withPrefix);
        }
        String prefix = withPrefix ? classPrefix : "";
        return CharBuffer.join2(prefix, NullableString.getValue(annotation));
    }
    public String targetClassForStructureType(StructureType value) {
        return targetClassForStructureType(value, true);
    }
    public String targetClassForStructureType(StructureType type, boolean withPrefix) {
        // Use 'Complex Type' or 'Entity Type' name,
        //  or the class name annotation (if present)
        String annotation = classNameByAnnotation(type.getAnnotations());
        if (annotation == null) {
            return prettyClass(type.getLocalName(), withPrefix);
        }
        String prefix = withPrefix ? classPrefix : "";
        return CharBuffer.join2(prefix, NullableString.getValue(annotation));
    }
    /**
     * Unlike targetClassForEnumType, no class prefix is added here, and prettyName is applied to
     * the annotated name as well.
     */
    public String targetMetadataForEnumType(EnumType type) {
        // Use 'Enumeration Type' name,
        //  or the class name annotation (if present)
        String annotation = classNameByAnnotation(type.getAnnotations());
        String name = annotation == null ? type.getLocalName() : NullableString.getValue(annotation);
        return prettyName(name);
    }
    /**
     * Same rule as targetMetadataForEnumType: no class prefix, and prettyName is applied even to
     * an annotated name.
     */
    public String targetMetadataForStructureType(StructureType type) {
        // Use 'Complex Type' or 'Entity Type' name,
        //  or the class name annotation (if present)
        String annotation = classNameByAnnotation(type.getAnnotations());
        String name = annotation == null ? type.getLocalName() : NullableString.getValue(annotation);
        return prettyName(name);
    }
    public String targetName(DataType value) {
        return targetName(value, false);
    }
    /**
     * Maps a CSDL type to the name used in generated code. Open enum simple types keep the simple
     * type itself so they become enum classes. Other simple types are reduced to their base type
     * first, and DataType.unknown becomes "void".
     */
    public String targetName(DataType declaredType, boolean declaredNullable) {
        CsdlDocument document = getDataService().getMetadata();
        EnumType openEnum = null;
        DataType basicType;
        if (declaredType instanceof SimpleType) {
            SimpleType simple = (SimpleType)declaredType;
            if (simple.isOpenEnum()) {
                openEnum = EnumType.openSimple(simple, document.getAnnotationTerms());
                basicType = declaredType;
            } else {
                basicType = simple.getBaseType();
            }
        } else {
            basicType = declaredType;
        }
        if (basicType == DataType.unknown) {
            return "void";
        }
        if (basicType.isList()) {
            // A list item type named in simpleEnums is kept unreduced, so its list is named after
            // the item's local name instead of its base type.
            boolean listOfEnumsAsEnums = simpleEnums.has(basicType.getItemType().getName());
            DataType itemBasicType;
            if (basicType.getItemType() instanceof SimpleType && !listOfEnumsAsEnums) {
                itemBasicType = basicType.getItemType().getBaseType();
            } else {
                itemBasicType = basicType.getItemType();
            }
            // The "?" suffix keeps nullable and non-nullable lists of the same item type as
            // separate entries in basicLists.
            String sNullable = declaredNullable ? "?" : "";
            if (itemBasicType.isBasic() || itemBasicType.isEnum()) {
                // List of basic type or enumeration type
                if (declaredNullable || itemBasicType.isEnum() || listOfEnumsAsEnums) {
                    if (itemBasicType instanceof EnumType) {
                        // Register metadata path of the enumeration item type
                        EnumType enumType = (EnumType)itemBasicType;
                        String metadataClass = CharBuffer.join2(getServiceClass(), "Metadata");
                        String metadataName = targetMetadataForEnumType(enumType);
                        // Records the metadata path for the enum item type. For example, service
                        // class "MyService" and metadata name "Color" give
                        // "MyServiceMetadata.EnumTypes.Color". This uses getServiceClass without
                        // the Swift prefix.
                        basicListsOfEnum.set(enumType.getName(), CharBuffer.join3(metadataClass, ".EnumTypes.", metadataName));
                    }
                    // Remember basic list types of nullable or enumeration items
                    basicLists.add(CharBuffer.join2(itemBasicType.getName(), sNullable));
                }
                if (listOfEnumsAsEnums) {
                    // In this branch itemBasicType is the unreduced item type from the else branch
                    // above, so it is cast back to a simple type to get its local name.
                    SimpleType simpleItemType = Any_as_data_SimpleType.cast(itemBasicType);
                    return listName(simpleItemType.getLocalName(), declaredNullable);
                } else if (xsBasic(itemBasicType)) {
                    return listName(itemBasicType.getName(), declaredNullable);
                } else {
                    String className = targetName(itemBasicType);
                    return listName(className, declaredNullable);
                }
            } else {
                // List of complex or entity type
                if (itemBasicType == ComplexType.abstractBase) {
                    return "xscript.data.ComplexValueList";
                } else if (itemBasicType == EntityType.abstractBase) {
                    return "xscript.data.EntityValueList";
                } else {
                    String className = targetName(itemBasicType);
                    return listName(className, declaredNullable);
                }
            }
        } else {
            // This check must come before the SimpleType check below. basicType is still the open
            // enum's simple type, and that check would reduce it to its base type.
            if (openEnum != null) {
                return targetClassForEnumType(openEnum);
            }
            if (basicType instanceof SimpleType) {
                SimpleType simple = (SimpleType)basicType;
                return targetName(simple.getBaseType());
            }
            if (basicType instanceof EnumType) {
                EnumType enumeration = (EnumType)basicType;
                // Flags enums are named by their underlying base type, not by an enum class.
                if (enumeration.isFlags()) {
                    // Use base type for flags enums
                    return targetName(enumeration.getBaseType());
                }
                return targetClassForEnumType(enumeration);
            }
            if (basicType == ComplexType.abstractBase) {
                return "xscript.data.ComplexValue";
            } else if (basicType == EntityType.abstractBase) {
                return "xscript.data.EntityValue";
            }
            if (basicType instanceof ComplexType) {
                ComplexType complex = (ComplexType)basicType;
                return targetClassForStructureType(complex);
            }
            if (basicType instanceof EntityType) {
                EntityType entity = (EntityType)basicType;
                return targetClassForStructureType(entity);
            }
            // Only types not matched above reach this chain, which ends in the type's own name.
            if (basicType.isPath()) {
                return "xscript.data.DataPath";
            } else if (basicType.isStream()) {
                return "xscript.data.StreamLink";
            } else if (basicType.getCode() == 40) {
                return "xscript.data.DataValue";
            } else {
                return basicType.getName();
            }
        }
    }
    /**
     * An annotated parameter name is used as given; only unannotated names go through
     * prettyParameter.
     */
    public String targetParameterForDataMethod(Parameter parameter) {
        String annotation = parameterNameByAnnotation(parameter.getAnnotations());
        if (annotation == null) {
            return prettyParameter(parameter);
        } else {
            return NullableString.getValue(annotation);
        }
    }
    /**
     * An annotated property name is used as given; only unannotated names go through
     * prettyProperty with the declaring class.
     */
    public String targetProperty(Property property, StructureType declaringClass) {
        String annotation = propertyNameByAnnotation(property.getAnnotations());
        if (annotation == null) {
            return prettyProperty(property, declaringClass);
        } else {
            return NullableString.getValue(annotation);
        }
    }
    /**
     * Builds the help text for whichever target flag is set, so the options listed differ between
     * cs, java, swift, ts and xs. This method never returns normally unless captureUsage is set:
     * it either stores the lines, throws in embedded mode, or exits the process.
     */
    private void usage() {
        boolean csdlCompiler = csdlToCS || csdlToJava || csdlToSwift || csdlToTS;
        // Lines of usage information
        StringList lines = new StringList();
        // The output-folder warning is shown only for the cs, java, swift and ts compilers, whose
        // second argument is a folder rather than a file.
        if (!targetPathFlag && csdlCompiler) {
            lines.add("Warning: Please provide output-folder!");
            lines.add("");
        }
        // The tool name takes the first flag set in the order cs, java, swift, ts, and falls back
        // to "xs-proxy" when none of them is set.
        lines.add(CharBuffer.join5("Usage: ",
            csdlToCS ? "cs-proxy" : csdlToJava ? "java-proxy" : csdlToSwift ? "swift-proxy" : csdlToTS ? "ts-proxy" : "xs-proxy",
            " <input-schema.xml>",
            csdlCompiler ? " <output-folder>" : " <output-proxy.xs>",
            " [ options ]"
        ));
        lines.add("");
        lines.add("Option: -verbose                        Verbose output (default output is minimal)");
        lines.add("");
        lines.add("Option: -version                        Display Proxy Compiler version information");
        if (csdlToCS || csdlToJava || csdlToXS) {
            lines.add("");
            if (csdlToXS) {
                lines.add("Option: -package <package-name>         Output XScript package (or \"none\")");
            } else if (csdlToJava) {
                lines.add("Option: -package <package-name>         Output Java package for generated classes");
            } else if (csdlToCS) {
                lines.add("Option: -namespace <cs-namespace>       Output C# namespace for generated classes");
            } else {
                // The enclosing test ensures csdlToXS, csdlToJava or csdlToCS is set, so this
                // branch is reached only if that test and these branches disagree.
                throw new UndefinedException();
            }
            lines.add("                                        (defaults to CSDL Schema Namespace)");
        }
        lines.add("");
        lines.add("Option: -prefix <class-prefix>          Name prefix for generated classes");
        lines.add("                                        (helps avoid conflicts between models)");
        lines.add("");
        lines.add("Option: -service <service-class>        Class name for generated service class");
        lines.add("                                        (defaults to entity container name)");
        lines.add("");
        lines.add("Option: -internal                       Generate internal proxy classes");
        lines.add("                                        (defaults to public proxy classes)");
        if (!csdlToSwift) {
            lines.add("");
            lines.add("Option: -generic                        Use target language array/list generics");
            lines.add("                                        (defaults to custom list types)");
        }
        if (csdlToSwift) {
            lines.add("");
            lines.add("Option: -legacy                         Generate \"legacy\" generic service class");
            lines.add("                                        (service class extends LegacyDataService)");
            lines.add("");
            lines.add("Option: -legacy:any                     Generate \"legacy\" non-generic service class");
            lines.add("                                        (service class extends LegacyAnyDataService)");
        }
        lines.add("");
        lines.add("Option: -offline                        Generate \"offline\" mode service class");
        lines.add("");
        lines.add("Option: -online                         Generate \"online\" mode service class");
        if (!csdlToSwift) {
            lines.add("");
            lines.add("Option: -pretty                         Use \"pretty\" class/property names");
            lines.add("                                        (defaults to original CSDL names)");
        }
        lines.add("");
        lines.add("Option: -async:await                    Generate async/await style service methods");
        lines.add("Option: -async:legacy                   Generate legacy-style async service methods");
        lines.add("Option: -async:result                   Generate result-style async service methods");
        lines.add("Option: -async:none                     Don't generate async service class methods");
        if (csdlToXS) {
            lines.add("");
            lines.add("Option: -java <java-package>            Java target package");
            lines.add("                                        (defaults to output package name)");
            lines.add("");
            lines.add("Option: -cs <cs-namespace>              C# target namespace");
            lines.add("                                        (defaults to output package name)");
            lines.add("");
            lines.add("Option: -js <js-prefix>                 JavaScript target name prefix");
            lines.add("                                        (defaults to empty prefix)");
            lines.add("");
            lines.add("Option: -oc <oc-prefix>                 Objective-C target name prefix");
            lines.add("                                        (defaults to empty prefix)");
            lines.add("");
            lines.add("Option: -swift <swift-prefix>           Swift target name prefix");
            lines.add("                                        (defaults to empty prefix)");
        }
        lines.add("");
        lines.add("Option: -reference <directory>          Directory containing referenced schemas");
        lines.add("                                        (defaults to directory of metadata file)");
        lines.add("");
        lines.add("Option: -X:annotations <xml-file>       CSDL XML file containing extra annotations");
        lines.add("                                        (this option can be used multiple times)");
        lines.add("");
        lines.add("Option: -X:definitions <xml-file>       CSDL XML file containing extra definitions");
        lines.add("                                        (this option can be used multiple times)");
        lines.add("");
        lines.add("Option: -X:Offline.ClientOnly           Add this annotation to extra definitions");
        lines.add("                                        (when -X:definitions <xml-file> is used)");
        lines.add("");
        lines.add("Option: -parser:<PARSER_OPTION>         Enable this option for metadata parsing");
        lines.add("                                        (refer to SDK docs for class CsdlOption;");
        lines.add("                                        use underscore-separated uppercase words)");
        lines.add("");
        lines.add("Option: -proxy:<PROXY_OPTION>           Additional options for proxy generation");
        lines.add("");
        // The Parcelable option is listed only when Android proxies are enabled.
        if (androidProxies) {
            lines.add("    -proxy:ANDROID_PARCELABLE           (proxies implement android.os.Parcelable)");
        }
        // JavaBean accessors are offered for Java output and for Android proxies.
        if (csdlToJava || androidProxies) {
            lines.add("    -proxy:JAVA_BEAN_PROPERTIES         (accessor methods use JavaBean conventions)");
        }
        lines.add("    -proxy:NO_COMPRESS_METADATA         (disable compression of embedded metadata)");
        lines.add("    -proxy:NO_DEFAULT_VALUES            (property values are undefined by default)");
        lines.add("    -proxy:NO_REFRESH_METADATA          (less code; refreshMetadata not supported)");
        lines.add("    -proxy:NO_SPARSE_ENTITIES           (less code; sparse entities not supported)");
        lines.add("    -proxy:NO_THROW_UNDEFINED           (getters return null for undefined properties)");
        lines.add("    -proxy:OPEN_ENUMERATIONS            (enumeration classes allow \"extra\" values)");
        lines.add("    -proxy:SPLIT_DATA_SERVICE <N>       (split service classes every <N> methods)");
        if (csdlToSwift) {
            lines.add("    -proxy:SWIFT_IDENTIFIABLE           (proxies implement Swift.Identifiable)");
        }
        // Capture or display lines of usage information
        if (captureUsage) {
            setUsageLines(lines);
            return;
        }
        int top = lines.length();
        for (int index=0; index<top; index++) {
            SystemConsole.writeLine(lines.get(index));
        }
        // Throw in embedded mode, otherwise terminate the process
        if (getEmbedded()) {
            throw CsdlException.withMessage("ProxyCompiler.usage");
        } else {
            // Exit status 1 marks the run as failed when the compiler runs standalone.
            CurrentProcess.exit(1);
        }
    }
    /**
     * A trace is written only in verbose mode; otherwise writing a file produces no output.
     */
    private void writing(String fileName) {
        if (verbose) {
            DebugConsole.trace(CharBuffer.join2("Writing file: ", fileName));
        }
    }
    public boolean xsBasic(DataType type) {
        // Type codes 1 to 12 are the XScript basic types
        switch (type.getCode()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                return true;
            default:
                return false;
        }
    }
    private static Annotation _new1(DataValue value) {
        Annotation ann = new Annotation();
        ann.setExplicitValue(value);
        return ann;
    }
    /**
     * Predicate that is true for properties that have a key path.
     */
    private static Boolean _lambda$generateStruct$1(Property property) {
        return property.hasKeyPath();
    }
    /**
     * Predicate that selects methods that are not overloaded and are either bound or imported.
     */
    private static Boolean _lambda$generateSchema$0(DataMethod dataMethod) {
        return !dataMethod.isOverloaded() && (dataMethod.isBound() || dataMethod.isImported());
    }
}
