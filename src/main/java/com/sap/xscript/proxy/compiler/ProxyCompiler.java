/*
 * Turns a CSDL metadata file into xscript proxy source that gives typed access to a data service.
 * run reads the arguments, applies options through processOptions, loads the metadata into a
 * DataService through an OnlineODataProvider, writes a compressed or trimmed "proxy-" copy of the
 * metadata, then calls generateSchema and writes the filled CharBuffer to the output file.
 * generateSchema writes the enum, complex and entity wrappers through generateEnum and
 * generateStruct, then the metadata, factory, fetcher and service classes, then the converter,
 * list and merge classes. The earlier steps fill basicLists, complexLists, entityLists,
 * propertyChanges, metadataChanges and the EnumConversionMap, which the final steps read, so that
 * order must hold. As a CsdlFetcher, accept and fetch resolve referenced namespaces to local files
 * and cache their text in fetchedMap for the generated fetcher class.
 */
package com.sap.xscript.proxy.compiler;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.BooleanFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.CurrentProcess;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemConsole;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlException;
import com.sap.xscript.csdl.CsdlFetcher;
import com.sap.xscript.csdl.CsdlIdentifier;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.data.Annotation;
import com.sap.xscript.data.AnnotationMap;
import com.sap.xscript.data.BasicType;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexTypeList;
import com.sap.xscript.data.DataInternal;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.DataMethodList;
import com.sap.xscript.data.DataMethodMap;
import com.sap.xscript.data.DataSchema;
import com.sap.xscript.data.DataSchemaList;
import com.sap.xscript.data.DataService;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataTypeMap;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.EntityContainer;
import com.sap.xscript.data.EntityContainerList;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntitySetList;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityTypeList;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.EnumTypeList;
import com.sap.xscript.data.EnumValue;
import com.sap.xscript.data.EnumValueList;
import com.sap.xscript.data.ListBase;
import com.sap.xscript.data.MapBase;
import com.sap.xscript.data.OnlineODataProvider;
import com.sap.xscript.data.Parameter;
import com.sap.xscript.data.ParameterList;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.PropertyList;
import com.sap.xscript.data.ServiceOptions;
import com.sap.xscript.data.SimpleType;
import com.sap.xscript.data.SimpleTypeList;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.data.StringSet;
import com.sap.xscript.data.Any_as_data_OnlineODataProvider;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.data.StructureType;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.file.TextFileWriter;
import com.sap.xscript.xml.XmlCompression;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;
import com.sap.xscript.xml.XmlParser;
import java.util.Iterator;
import java.util.List;

/**
 * Generates xscript proxy source from CSDL metadata into a CharBuffer and serves as the fetcher
 * for referenced CSDL documents.
 * <p>
 * Extends CsdlFetcher and generates proxy source text for a parsed service: wrapper types, a
 * metadata class, factories, service classes, list wrappers, and the helpers that merge refreshed
 * metadata.
 * <p>
 * Compiler options are plain flags. complexLists and entityLists gather the types whose list
 * classes are needed, keyed by name. propertyChanges gathers statements that re-bind static
 * metadata properties.
 * <p>
 * Command-line front end. It parses arguments and options, loads the input metadata with extra
 * annotations and definitions merged in, writes a "proxy-" copy of the metadata beside the output
 * file, then writes the generated output.
 * <p>
 * Holds the options and working state for generating proxy code from a CSDL document; the setters
 * below configure a run before generation.
 */
public class ProxyCompiler extends CsdlFetcher
{
   private static final String LOWER_IS_DRAFT = "isdraft";

   /**
    * Holds lowercase names without underscores; isReservedProperty strips "_" and lowercases
    * before looking a name up here, so "Entity_Set" and "ENTITYSET" both match and the naming
    * helpers append a trailing "_". The set includes members that generateStruct itself writes
    * (old, copy, key, list, isProxy) and words such as this, class and function.
    */
   private static StringSet reservedPropertyNames = new StringSet(61).addThis("attributes").addThis("canonicalurl")
      .addThis("complextype").addThis("copy").addThis("copycomplex").addThis("copyentity")
      .addThis("createifnonexistent").addThis("csdlinfokey").addThis("datatype").addThis("deltatime")
      .addThis("dynamicproperties").addThis("editlink").addThis("entityid").addThis("entitykey")
      .addThis("entityset").addThis("entitytag").addThis("entitytype").addThis("enumtype").addThis("haschangedbindings")
      .addThis("haskey").addThis("indownload").addThis("inerrorstate").addThis("init").addThis("insynctran")
      .addThis("iscreated").addThis("isdefault").addThis("isdeleted").addThis("islocal").addThis("isnew")
      .addThis("ispatch").addThis("ispatched").addThis("isproxy").addThis("isreference").addThis("isupdated")
      .addThis("mediastream").addThis("old").addThis("oldcomplex").addThis("oldentity").addThis("parententity")
      .addThis("parentproperty").addThis("readlink").addThis("setdefaultvalues").addThis("structuretype")
      .addThis("systemflags").addThis("systemkey").addThis("tostring").addThis("typecode").addThis("valuepath")
      .addThis("loadmetadata").addThis("pingserver").addThis("refreshmetadata").addThis("unloadmetadata")
      .addThis("constant").addThis("function").addThis("property").addThis("super").addThis("this").addThis("key")
      .addThis("list").addThis("type").addThis("class");

   /**
    * Names that prettyParameter lets a parameter keep even though isReservedProperty matches them,
    * so a parameter named "key" or "entitySet" is not renamed to "key_". The lookup only
    * lowercases the name; unlike isReservedProperty it does not strip underscores, so "entity_set"
    * is not found here.
    */
   private static StringSet unreservedParameterNames = new StringSet(7).addThis("entityid").addThis("entitykey")
      .addThis("entityset").addThis("entitytag").addThis("entitytype").addThis("key").addThis("list");

   /**
    * Command-line words; run edits this list in place (removeAt and set), so the list passed to
    * setArguments is changed by a run.
    */
   private StringList arguments_ = new StringList();
   /**
    * Set by run after loadMetadata; getDataService refuses an undefined value, so every generator
    * and naming method that reads metadata needs run or setDataService to have happened first.
    */
   private DataService dataService_;
   /**
    * When true, usage throws a CsdlException instead of ending the process with exit code 1.
    */
   private boolean embedded_ = false;
   /**
    * Set by generateSchema to "<service>Metadata"; EnumConversion.generate reads it for
    * toRequiredEnumValue, so converters are only correct after generateSchema has set it.
    */
   private String metadataClass_ = "";
   private String outputFile_ = "";
   private boolean prettyNames_ = false;
   /**
    * An empty value makes generateSchema derive the name from the default entity container;
    * -service sets it explicitly.
    */
   private String serviceClass_ = "";
   /**
    * Filled only when captureUsage is set, so a caller can read the usage text instead of having
    * it printed.
    */
   private StringList usageLines_ = StringList.empty;
   /**
    * Bitmask built from -parser: options through csdlOptionMap; run adds fixed bits before handing
    * it to the parser, and generateSchema turns some bits into the generated options expression.
    */
   private int csdlOptions_ = 0;
   /**
    * Set by -legacy or "-service generic"; chooses LegacyDataService as the service base and adds
    * the Swift declaration and init blocks.
    */
   private boolean legacyService_ = false;
   /**
    * Keyed by enum local name, so enum types whose local names are equal share one entry, namely
    * the first type registered; EnumConversion.addConverter creates or widens entries and
    * generateAll writes them in sorted key order.
    */
   private EnumConversionMap mapOfEnumConversions_ = new EnumConversionMap();
    /**
     * Maps the text after "-parser:" to a flag bit that processOptions ORs into csdlOptions_.
     */
    private static CsdlOptionMap csdlOptionMap = CsdlOptionMap.create();

   /**
    * Read only by usage, where it adds the parcelable option line.
    */
   private boolean androidProxies = false;
   /**
    * Makes generateStruct add a parcelable declaration and Java block to each entity class.
    */
   private boolean androidParcelable = false;
   private boolean anyService = false;
   /**
    * The asyncAwait, asyncLegacy, asyncNone and asyncResult flags are made exclusive by
    * clearAsyncOptions; generateSchema may still drop asyncAwait for legacy or no-async services
    * before picking the service attributes.
    */
   private boolean asyncAwait = false;
   private boolean asyncLegacy = false;
   private boolean asyncNone = false;
   private boolean asyncResult = false;

	/* List of all basic types */
	private StringSet basicLists = new StringSet();

	/* Mapping of name of lists to base types that need to be special cased */
	private StringMap basicListsOfEnum = new StringMap();
   /**
    * Item names for which listName returns a library list class instead of a generated one, for
    * example listName("int") gives "xscript.data.IntList".
    */
   private StringSet basicTypes = new StringSet(12)
      .addThis("string").addThis("binary").addThis("boolean").addThis("char").addThis("byte")
      .addThis("short").addThis("int").addThis("long").addThis("integer").addThis("decimal")
      .addThis("float").addThis("double");
   /**
    * From -prefix; prettyClass adds it when asked, and listName strips it first and adds it back,
    * so "PfxAddress" becomes "PfxAddressList" rather than "PfxPfxAddressList".
    */
   private String classPrefix = "";
   /**
    * From -capture:usage; usage then stores its lines in usageLines_ instead of printing and
    * exiting, and run returns right after option processing.
    */
   private boolean captureUsage = false;

	/* List wrapper item types for complex types */
	private DataTypeMap complexLists = new DataTypeMap();
   private boolean copySchema = false;
   private boolean csdlToAny = false;
   /**
    * The csdlToCS, csdlToJava, csdlToSwift and csdlToTS flags are set by run from a leading
    * -X:csdl.to.<lang> argument and only change the wording and option set that usage prints.
    */
   private boolean csdlToCS = false;
   private boolean csdlToJava = false;
   private boolean csdlToSwift = false;
   private boolean csdlToTS = false;
   /**
    * Set by run for a leading -X:csdl.to.xs; usage then lists the package and target prefix
    * options.
    */
   private boolean csdlToXS = false;

    /* C# namespace name */
    private String csNamespace = null;

	/* List wrapper item types for entity types */
	private DataTypeMap entityLists = new DataTypeMap();
   /**
    * Maps each resolved -X:annotations file path to its text; run merges them in sorted path
    * order, not in command-line order.
    */
   private StringMap externalAnnotations = new StringMap();
   /**
    * Maps each resolved -X:definitions file path to its text; run merges them in sorted path
    * order.
    */
   private StringMap externalDefinitions = new StringMap();
   /**
    * From -X:Offline.ClientOnly; run then passes an "Offline.ClientOnly" tag with every
    * definitions merge.
    */
   private boolean externalDefinitionsAreOfflineClientOnly = false;

	/**
	 * Namespace to text of each referenced document that fetch found on disk; generateSchema
	 * writes each entry as a "proxy-<ns>.xml" file and embeds it in the generated fetcher class.
	 */
	private StringMap fetchedMap = new StringMap();
    private boolean genericLists = false ;

	/* Schemas to generate proxies for */
	private DataSchemaList includeSchemas = new DataSchemaList();
   /**
    * When false, run sets an extra parser bit on the service options.
    */
   private boolean includeServerOnly = false;
   /**
    * First holds the resolved input path, which resolveFile uses during loadMetadata; run then
    * replaces it with the path of the "proxy-" copy so the metadata text class embeds the copy by
    * its unqualified name.
    */
   private String inputFile = "";
   /**
    * From -internal; switches the access words produced by internalOrPublic and its variants.
    */
   private boolean internalAccess = false;
   /**
    * When set and no -async: option was given, processOptions turns on asyncLegacy, and run prints
    * an async style notice at the end.
    */
   private boolean javaAsyncMethods = false;
   private boolean javaBeanProperties = false;

    /* Java package name */
    private String javaPackage = null;
   /**
    * From -legacy:any; the service extends LegacyAnyDataService, asyncAwait is dropped, and no
    * static entity set properties are put on the service class.
    */
   private boolean legacyAnyService = false;

	/**
	 * Replaced by generateSchema with "ListOf" plus as many "_" as needed so that no complex or
	 * entity class name starts with it; listName uses it for lists with nullable items.
	 */
	private String listPrefix = "ListOf";

	/**
	 * Replaced by generateSchema with "List" preceded by as many "_" as needed so that no complex
	 * or entity class name ends with it; listName uses it for lists with required items.
	 */
	private String listSuffix = "List";

	/* List of metadata changes */
	private StringList metadataChanges = new StringList();
	/**
	 * Set by fetch whenever a reference is fetched, found or not; it must be final before
	 * generateSchema, which is the case because fetch runs during loadMetadata in run.
	 */
	private boolean needsFetcher = false;
   /**
    * Keeps the "proxy-" metadata copy as trimmed lines instead of an XmlCompression result.
    */
   private boolean noCompressMetadata = false;
   /**
    * Makes the default of the generated withDefaults constructor parameter false instead of true.
    */
   private boolean noDefaultValues = false;
   private boolean noRefreshMetadata = false;
   /**
    * Leaves out createWithSparseArray from generated entity factories.
    */
   private boolean noSparseEntities = false;
   /**
    * Makes generateSchema mark all non-list properties nullable and makes accessors use
    * getOptionalValue, setOptionalValue and the Property list getters.
    */
   private boolean noThrowUndefined = false;

    /* Objective C class prefix */
    private String ocPrefix = null;
   /**
    * The offlineService and onlineService flags choose the provider type and service base class;
    * at most one service kind is set after clearServiceOptions.
    */
   private boolean offlineService = false;
   private boolean onlineService = false;
   private boolean openEnumerations = false;

   /**
    * More item names, some in two casings because the lookup uses the name as given, for which
    * listName returns "xscript.data.<Name>List".
    */
   private StringSet otherLists = new StringSet(11)
      .addThis("unsignedByte").addThis("UnsignedByte").addThis("unsignedShort").addThis("UnsignedShort")
      .addThis("GuidValue").addThis("LocalDate").addThis("LocalTime").addThis("LocalDateTime")
      .addThis("GlobalDateTime").addThis("DayTimeDuration").addThis("YearMonthDuration");

   /**
    * Replaced with a fresh buffer at the start of generateSchema; every generator appends to it
    * through getOutputCode.
    */
   private CharBuffer outputCode_;

	/* Output directory */
	private String outputDir;
   /**
    * From -package or -namespace; null means generateSchema derives it from the primary schema
    * namespace, and the value "none" suppresses the package declaration.
    */
   private String packageName;

	/* List of property changes */
	private StringList propertyChanges = new StringList();
   /**
    * From -reference; when null, resolveFile looks for referenced documents next to the input
    * file.
    */
   private String referenceDir;

	/* Simple type names of open enumerations mapped to their base type names */
	private StringMap simpleEnums = new StringMap();

	/**
	 * Only used when splitFlag is set. It is the number of generated entity-set and method blocks
	 * per partial service class. Used when -proxy:SPLIT_DATA_SERVICE is given without a count.
	 */
	private int splitEvery = 100; /* split every 100 methods */
   /**
    * From -proxy:SPLIT_DATA_SERVICE; splits the service's typed methods across a chain of abstract
    * part classes.
    */
   private boolean splitFlag = false;
   /**
    * Makes entity classes without a supertype implement Swift Identifiable, names an "id" key
    * parameter "id", and renames id properties.
    */
   private boolean swiftIdentifiable = false;

    /* Swift class prefix */
    private String swiftPrefix = "";
   /**
    * Set by run when a -X:csdl.to.<lang> call supplies its output folder; usage warns when it is
    * missing.
    */
   private boolean targetPathFlag = false;
   /**
    * Adds a public merge function to the generated metadata class that forwards to the metadata
    * changes class.
    */
   private boolean testRefreshMetadata = false;
   /**
    * Makes reading and writing trace file names, and makes run trace provider requests.
    */
   private boolean verbose = false;

   /**
    * Only namespaces of built-in vocabularies are accepted depending on a local file existing;
    * every other namespace is accepted so that fetch can try it and fall back with a warning. The
    * uri is not used.
    */
   public boolean accept(String uri, String ns)
   {
      Ignore.valueOf_string(uri);
      String fetchFile = resolveFile(ns);
      if ( CsdlDocument.builtinVocabularyNamespaces.has(ns) )
         return FileManager.fileExists(fetchFile);
      return true;
   }

   /**
    * Returns the string value of the proxy ClassName annotation, or null when it is absent; the
    * targetClassFor and targetMetadataFor methods use it in place of the derived name.
    */
   public String classNameByAnnotation(AnnotationMap annotations)
   {
      Annotation classNameAnnotation = annotations.get("com.sap.cloud.client.odata.proxy.v1.ClassName");
      return classNameAnnotation != null ? StringValue.unwrap(NullableObject.getValue(classNameAnnotation).getValue()) : null;
   }

   /**
    * Each -async: option calls this first, so the last -async: option on the command line wins.
    */
   private void clearAsyncOptions()
   {
      asyncNone = false;
      asyncAwait = false;
      asyncLegacy = false;
      asyncResult = false;
   }

   /**
    * Called by -legacy, -legacy:any, -offline and -online before each sets its own flag;
    * legacyAnyService is not among the flags cleared here.
    */
   private void clearServiceOptions()
   {
      anyService = false;
      setLegacyService(false);
      offlineService = false;
      onlineService = false;
   }

   /**
    * Builds the xscript expression that turns a typed proxy argument into a data value for
    * ParameterList.with or EntityKey.with. Open-enum simple types become open enum types and other
    * simple types are reduced to their base type; lists are shared into library value lists, enums
    * go through the <Enum>Convert class, and basics through the value class, for example a
    * nullable int "count" gives "xscript.data.IntValue.ofNullable(count)". Enum cases register a
    * converter as a side effect.
    */
   private String convertParameter(String param, DataType type, boolean isNullable)
   {
      CsdlDocument metadata = getDataService().getMetadata();
      // The optNullable word selects share versus shareNullable and of versus ofNullable;
      // optRequired selects the Required or Optional converter function.
      String optNullable = isNullable ? "Nullable" : "";
      String optRequired = isNullable ? "Optional" : "Required";
      EnumType simpleEnum = null;

      DataType valueType = type;
      if ( type instanceof SimpleType)
      {
         SimpleType simpleType = (SimpleType)type;

         // An open enumeration keeps its simple type as valueType and is converted like an enum
         // through simpleEnum; any other simple type is replaced by its base type.
         if ( simpleType.isOpenEnum() )
            simpleEnum = EnumType.openSimple(simpleType, metadata.getAnnotationTerms());
         else
            valueType = simpleType.getBaseType();
      }

      // For lists the item type is unwrapped the same way, so a list of open-enum simple types is
      // converted with the enum list functions.
      if ( valueType.isList() )
      {
         DataType itemType = valueType.getItemType();
         if ( itemType instanceof SimpleType)
         {
            SimpleType simpleItemType = (SimpleType)itemType;

            if ( simpleItemType.isOpenEnum() )
               simpleEnum = EnumType.openSimple(simpleItemType, metadata.getAnnotationTerms());
            else
               itemType = simpleItemType.getBaseType();
         }

         // Complex and entity items need no per-item conversion; the typed list is shared as a
         // ComplexValueList or EntityValueList, with a Nullable variant when the list is nullable.
         if ( itemType.isComplex() )
            return CharBuffer.join5("xscript.data.ComplexValueList.share", optNullable, "(", param, ")");
         if ( itemType.isEntity() )
            return CharBuffer.join5("xscript.data.EntityValueList.share", optNullable, "(", param, ")");
         if ( itemType.isEnum() || simpleEnum != null )
         {
            EnumType enumType = simpleEnum != null ? NullableObject.getValue(simpleEnum) : Any_as_data_EnumType.cast(itemType);
            String enumConverter = enumConverter(enumType);
            // Registers the enum type with isList true so EnumConversion.generate writes
            // toListOfRequired or toListOfOptional, which this expression calls.
            EnumConversion.addConverter(this, enumType, true, isNullable);
            return CharBuffer.join6(enumConverter, ".toListOf", optRequired, "(", param, ")");
         }
         // Unsigned item types have no value list to share, so each item is mapped with the
         // unsigned value class, for example "List.map.to.untyped.static(<list>,
         // xscript.data.DataValueList, xscript.data.UnsignedByte.of).call(x)".
         if ( itemType.isUnsigned() )
         {
            String xsType = targetName(valueType, isNullable);
            return CharBuffer.join8("List.map.to.untyped.static(", xsType, ", xscript.data.DataValueList, xscript.data.", StringFunction.upperFirst(itemType.getName()), isNullable ? ".ofNullable" : ".of", ").call(", param, ")");
         }
         // All other list items are shared as a DataValueList directly.
         return CharBuffer.join5("xscript.data.DataValueList.share", optNullable, "(", param, ")");
      }
      else if ( valueType.isCalendar() || valueType.isGeography() || valueType.isGeometry() || valueType.isGuid() || valueType.isPath() || valueType.isComplex() || valueType.isEntity() )
         return param;
      else if ( valueType.isEnum() || simpleEnum != null )
      {
         // A single enum value is converted with "<Enum>Convert.toRequiredEnumValue(x)" or
         // toOptionalEnumValue; the registration tells the converter class to include the optional
         // form when needed.
         EnumType enumType = simpleEnum != null ? NullableObject.getValue(simpleEnum) : Any_as_data_EnumType.cast(valueType);
         String enumConverter = enumConverter(enumType);
         EnumConversion.addConverter(this, enumType, false, isNullable);
         return CharBuffer.join6(enumConverter, ".to", optRequired, "EnumValue(", param, ")");
      }
      else if ( valueType.getCode() == 40 )
         return param;
      else if ( valueType.isBasic() )
      {
         // The value class is "xscript.data." plus the capitalised type name plus "Value", except
         // unsigned types, which use the bare name such as "xscript.data.UnsignedShort".
         String dvClass = CharBuffer.join3("xscript.data.", StringFunction.upperFirst(valueType.getName()), valueType.isUnsigned() ? "" : "Value");
         return CharBuffer.join6(dvClass, ".of", isNullable ? "Nullable" : "", "(", param, ")");
      }
      else
         throw ProxyCompilerException.withMessage(CharBuffer.join3(CharBuffer.join2("Unsupported parameter type (code = ", IntFunction.toString(valueType.getCode())), "): ", valueType.getName()));
   }

   /**
    * Builds the expression that turns an untyped call result into the typed proxy value, the
    * inverse of convertParameter. Lists are shared into the generated or library list class named
    * by targetName, enums go through the converter's from functions, basics are unwrapped, and
    * complex or entity results are cast. For a required enum Color and result
    * "R.getCheckedResult()" it yields "ColorConvert.fromRequiredEnumValue(R.getRequiredBasic())".
    */
   private String convertResult(String result, DataType type, boolean isNullable)
   {
      CsdlDocument metadata = getDataService().getMetadata();
      // The target name is computed from the declared type, so for an open-enum simple type it is
      // the enum class name rather than the base type name.
      String xsType = targetName(type, isNullable);
      String optRequired = isNullable ? "Optional" : "Required";
      EnumType simpleEnum = null;

      DataType valueType = type;
      if ( type instanceof SimpleType)
      {
         SimpleType simpleType = (SimpleType)type;

         if ( simpleType.isOpenEnum() )
            simpleEnum = EnumType.openSimple(simpleType, metadata.getAnnotationTerms());
         else
            valueType = simpleType.getBaseType();
      }

      if ( valueType.isList() )
      {
         DataType itemType = valueType.getItemType();
         if ( itemType instanceof SimpleType)
         {
            SimpleType simpleItemType = (SimpleType)itemType;

            if ( simpleItemType.isOpenEnum() )
               simpleEnum = EnumType.openSimple(simpleItemType, metadata.getAnnotationTerms());
            else
               itemType = simpleItemType.getBaseType();
         }

         // The raw result is first cast to ComplexValueList and then shared into the typed list
         // class, for example "AddressList.share(xscript.data.ComplexValueList.castRequired(r))".
         if ( itemType.isComplex() )
            return CharBuffer.join5(xsType, ".share", "(xscript.data.ComplexValueList.castRequired(", result, "))");
         if ( itemType.isEntity() )
            return CharBuffer.join5(xsType, ".share", "(xscript.data.EntityValueList.castRequired(", result, "))");
         if ( itemType.isEnum() || simpleEnum != null )
         {
            EnumType enumType = simpleEnum != null ? NullableObject.getValue(simpleEnum) : Any_as_data_EnumType.cast(itemType);
            String enumConverter = enumConverter(enumType);
            EnumConversion.addConverter(this, enumType, true, isNullable);
            // Enum lists are cast to a DataValueList and mapped through fromListOfRequired or
            // fromListOfOptional, which the converter registration above makes sure exist.
            return CharBuffer.join6(enumConverter, ".fromListOf", optRequired, "(xscript.data.DataValueList.castRequired(", result, "))");
         }
         if ( itemType.isUnsigned() )
         {
            String listXsType = targetName(valueType, isNullable);
            // Unsigned item values are mapped back with unwrap or toNullable of the unsigned value
            // class into the typed list.
            return CharBuffer.join8("List.map.from.untyped.static(xscript.data.DataValueList, ", listXsType, ", xscript.data.", StringFunction.upperFirst(itemType.getName()), isNullable ? ".toNullable" : ".unwrap", ").call(xscript.data.DataValueList.castRequired(", result, "))");
         }

         return CharBuffer.join5(xsType, ".share", "(xscript.data.DataValueList.castRequired(", result, "))");
      }
      else if ( valueType.isCalendar() || valueType.isGeography() || valueType.isGeometry() || valueType.isGuid() || valueType.isPath() )
         return CharBuffer.join6(xsType, ".cast", optRequired, "(", result, ")");
      else if ( valueType.isEnum() || simpleEnum != null )
      {
         EnumType enumType = simpleEnum != null ? NullableObject.getValue(simpleEnum) : Any_as_data_EnumType.cast(valueType);
         String enumConverter = enumConverter(enumType);
         EnumConversion.addConverter(this, enumType, false, isNullable);
         // The ".getCheckedResult()" suffix is removed and replaced by getRequiredBasic or
         // getOptionalBasic so the converter receives a basic data value; a result without that
         // suffix is used as is.
         return CharBuffer.join8(enumConverter, ".from", optRequired, "EnumValue(", StringFunction.removeSuffix(result, ".getCheckedResult()"), ".get", optRequired, "Basic())");
      }
      else if ( valueType.getCode() == 40 )
         return result;
      else if ( valueType.isBasic() )
      {
         String dvClass = CharBuffer.join3("xscript.data.", StringFunction.upperFirst(valueType.getName()), valueType.isUnsigned() ? "" : "Value");
         // For example a nullable int result gives "xscript.data.IntValue.toNullable(r)" and a
         // required one "xscript.data.IntValue.unwrap(r)".
         return CharBuffer.join5(dvClass, isNullable ? ".toNullable" : ".unwrap", "(", result, ")");
      }
      else if ( valueType == ComplexType.abstractBase )
         return CharBuffer.join5("xscript.data.ComplexValue.cast", optRequired, "(", result, ")");
      else if ( valueType == EntityType.abstractBase )
         return CharBuffer.join5("xscript.core.EntityValue.cast", optRequired, "(", result, ")");
      else if ( valueType.isComplex() )
      {
         // Nullable complex or entity results use "nullable(T).cast(r)" so a null result passes;
         // required ones use "T.cast(r)".
         if ( isNullable )
            return CharBuffer.join5("nullable(", xsType, ").cast(", result, ")");
         return CharBuffer.join4(xsType, ".cast(", result, ")");
      }
      else if ( valueType.isEntity() )
      {
         if ( isNullable )
            return CharBuffer.join5("nullable(", xsType, ").cast(", result, ")");
         return CharBuffer.join4(xsType, ".cast(", result, ")");
      }
      else
         throw ProxyCompilerException.withMessage(CharBuffer.join3(CharBuffer.join2("Unsupported result type (code = ", IntFunction.toString(valueType.getCode())), "): ", valueType.getName()));
   }

   /**
    * Emits text as "//! " lines at the given indent, trimmed, with blank lines dropped.
    */
   private static void docComment(CharBuffer xs, int indent, String text)
   {
      // Trimming removes the source indentation, so the indent argument alone decides the column,
      // and dropping empty lines means blank lines in a description do not reach the output.
      StringList lines = StringList.lines(text).trimAll().dropEmpty();
      int lineCount = lines.length();
      for ( int lineIndex = 0; lineIndex < lineCount; lineIndex++ )
      {
         String line = lines.get(lineIndex);
         // For example indent 4 and text "Entity set Orders." give the line "    //! Entity set
         // Orders.".
         xs.append(CharBuffer.join4(StringFunction.repeat(" ", indent), "//! ", line, "\n"));
      }
   }

   /**
    * Emits the Core Description as "//! " lines at the given indent. When the annotation is absent
    * or its value is not a string, the default text is written instead.
    */
   private void documentationComment(CharBuffer xs, int indent, AnnotationMap annotations, String defaultText)
   {
      // Only the Core Description annotation is used as documentation.
      Annotation description = annotations.get("Org.OData.Core.V1.Description");
      // A description whose value is not a string falls back to the default text as well.
      if ( description != null && description.getValue() instanceof StringValue )
         docComment(xs, indent, StringValue.unwrap(description.getValue()));
      else
         docComment(xs, indent, defaultText);
   }

   /**
    * The "@param" lines for the request headers and options of a generated service function.
    */
   private static String requestDoc(String headers, String options)
   {
      // For example requestDoc("requestHeaders", "requestOptions") gives two @param lines that
      // name the renamed parameters, each ending in a newline, so callers can append "@return"
      // text straight after it.
      return CharBuffer.join5("@param ", headers, " Request headers, if any.\n@param ", options, " Request options, if any.\n");
   }

   /**
    * Used to insert "_" before a numeric suffix, so "Item2" with suffix 1 becomes "Item2_1" and
    * does not read as "Item21"; an empty name gives false.
    */
   public boolean endsWithDigit(String name)
   {
      int n = name.length();
      return n != 0 && CharFunction.isDigit(name.charAt(n - 1));
   }

   /**
    * A simple type base is unwrapped once more to its own base; a base type with code 13 is
    * written as "int", any other base by its own name.
    */
   public String enumBase(DataType type)
   {
      EnumType enumType = Any_as_data_EnumType.cast(type);
      DataType baseType = enumType.getBaseType();
      if ( baseType instanceof SimpleType )
         baseType = Any_as_data_SimpleType.cast(baseType).getBaseType();
      return baseType.getCode() == 13 ? "int" : baseType.getName();
   }

   /**
    * For example an enum class "Color" gives "ColorConvert", the class EnumConversion.generate
    * writes.
    */
   private String enumConverter(EnumType type)
   {
      return CharBuffer.join2(targetClassForEnumType(type), "Convert");
   }

   /**
    * Flags enumerations are written by generateEnum as a class of constants, so values of such a
    * type are typed by the base type; other enumerations use their generated enum class.
    */
   public String enumTarget(DataType type)
   {
      EnumType enumType = Any_as_data_EnumType.cast(type);
      if ( enumType.isFlags() )
         return enumBase(type);
      return targetClassForEnumType(enumType);
   }

   /**
    * Called by the parser during loadMetadata for each reference; a found file is cached in
    * fetchedMap, a missing one gets a warning and the empty "<Edmx/>" document. needsFetcher is
    * set either way, so a run whose references were all missing still generates a fetcher class
    * whose fetch returns "<Edmx/>".
    */
   public String fetch(String uri, String ns)
   {
      Ignore.valueOf_string(uri);
      String fetchFile = resolveFile(ns);
      String fetchText = "";
      if ( FileManager.fileExists(fetchFile) )
      {
         reading(fetchFile);
         fetchText = TextFileReader.readFile(fetchFile);
         fetchedMap.set(ns, fetchText);
      }
      else
      {
         DebugConsole.warn(CharBuffer.join7("Unable to locate file '", fetchFile, "' to resolve CSDL reference with namespace ", ns, " (uri: ", uri, ")."));
         fetchText = "<Edmx/>";
      }
      needsFetcher = true;
      return fetchText;
   }

   /**
    * Complex types need no extra preparation before generateStruct.
    */
   private void generateComplex(ComplexType type)
   {
      generateStruct(type);
   }

   /**
    * setNullable changes the shared Property in the loaded metadata, so targetName and the
    * accessors written later by generateStruct see the property as required.
    */
   private void generateEntity(EntityType type)
   {
      // Draft flag properties are always generated as non-nullable.
      StringList propertyNames = new StringList()
        .addThis("isDraft").addThis("IsDraft");
      int propertyCount = propertyNames.length();
      for ( int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++ )
      {
         String propertyName = propertyNames.get(propertyIndex);
         Property property = type.getPropertyMap().get(propertyName);
         if ( property != null )
            property.setNullable(false);
      }
      generateStruct(type);
   }

   /**
    * Appends the wrapper for one enumeration: flags enumerations become a static class of
    * constants typed by the base, others an enum whose members carry their values. Every
    * enumeration also registers a converter with EnumConversion, so a converter class is written
    * even when no property uses the type.
    */
   private void generateEnum(EnumType type)
   {
      CharBuffer xs = getOutputCode();
      String targetClass = targetClassForEnumType(type);
      String btName = enumBase(type);
      xs.append("\n");
      documentationComment(xs, 0, type.getAnnotations(), CharBuffer.join3("Enumeration type ", type.getLocalName(), "."));
      // For flags the members are constants combined by bit operations, which is why enumTarget
      // types flags values by the base type.
      if ( type.isFlags() )
      {
         xs.append(CharBuffer.join4(internalOrPublic(), "static class ", targetClass, "\n"));
         xs.append("{\n");
         EnumValueList memberList = type.getMemberList();
         int memberCount = memberList.length();
         for ( int memberIndex = 0; memberIndex < memberCount; memberIndex++ )
         {
            EnumValue member = memberList.get(memberIndex);
            String prettyName = prettyMember(member);
            docComment(xs, 4, CharBuffer.join3("Member ", member.getName(), "."));
            // For example a member Red with value 1 of an int base gives "    constant Red : int =
            // 1;".
            xs.append(CharBuffer.join2(CharBuffer.join6("    constant ", prettyName, " : ", btName, " = ", LongFunction.toString(member.longValue())), ";\n"));
         }
         xs.append("}\n");
      }
      else
      {
         xs.append(CharBuffer.join6(internalOrPublic(), "enum ", targetClass, " : ", btName, "\n"));
         xs.append("{\n");
         // An open type here is an enumeration built from an open-enum simple type by
         // EnumType.openSimple.
         boolean isOpenEnum = type.isOpenType();
         int i = 0;
         // Open enumerations end with an extra "@other" member, so the last listed member keeps a ','.
         int n = type.getMemberList().length() + ((openEnumerations || isOpenEnum) ? 1 : 0);
         EnumValueList memberList = type.getMemberList();
         int memberCount = memberList.length();
         for ( int memberIndex = 0; memberIndex < memberCount; memberIndex++ )
         {
            EnumValue member = memberList.get(memberIndex);
            i++;
            String prettyName = prettyMember(member);
            // Open enumerations over a string base use the JSON-quoted string value as the
            // literal; all others use the numeric value.
            String memberLiteral = isOpenEnum && type.getBaseType().getBaseType() == BasicType.STRING ?
               StringFunction.toJSON(member.stringValue()) : LongFunction.toString(member.longValue());
            // For a closed enum with three members n is 3 and only the third ends with ";"; with
            // openEnumerations n is 4, so all three end with "," and "@other;" closes the list.
            xs.append(CharBuffer.join7("    ", prettyName, "(", memberLiteral, ")", i == n ? ";" : ",", "\n"));
         }
         if ( openEnumerations || isOpenEnum )
         {
            xs.append("    @other;\n");
         }
         String convertClass = CharBuffer.join2(targetClass, "Convert");
         // Registered with isList and isNullable both false; later uses from properties,
         // parameters or results widen the same entry.
         EnumConversion.addConverter(this, type, false, false);
         // Closed enumerations get a Java method and a Swift property named enumValue that call
         // the converter; open enumerations get neither.
         if ( !isOpenEnum )
         {
            xs.append("    #begin java\n");
            xs.append(CharBuffer.join3("        ", internalOrPublicJava(), "com.sap.xscript.data.EnumValue enumValue()\n"));
            xs.append("        {\n");
            xs.append(CharBuffer.join3("            return ", convertClass, ".toRequiredEnumValue(this);\n"));
            xs.append("        }\n");
            xs.append("    #end\n");
            xs.append("    #begin swift\n");
            xs.append(CharBuffer.join3("        ", internalOrPublicSwift(), "var enumValue: EnumValue\n"));
            xs.append("        {\n");
            xs.append("            get\n");
            xs.append("            {\n");
            xs.append(CharBuffer.join3("                return ", convertClass, ".toRequiredEnumValue(self)\n"));
            xs.append("            }\n");
            xs.append("        }\n");
            xs.append("    #end\n");
         }
         xs.append("}\n");
      }
   }

	/**
	 * Fills a fresh output buffer in a fixed order: it picks the schemas, names the service and
	 * derived classes, collects and sorts the data methods, entity sets and singletons, settles
	 * the list prefix and suffix, then writes wrappers, the metadata text, parser, metadata,
	 * factory and fetcher classes, the service class and its parts, the enum converters, the list
	 * classes and the merge and resolver classes. Later steps read collections filled by earlier
	 * ones, so the order matters. It needs the data service set and, through needsFetcher, all
	 * references already fetched.
	 */
	private void generateSchema()
	{
		DataService ds = getDataService();
		CharBuffer xs = new CharBuffer();
		// Every generator reads the buffer through getOutputCode, so it must be installed before
		// generateEnum and generateStruct run.
		setOutputCode(xs);
				
		DataSchema mainSchema = ds.getMetadata().getMainSchema();
		// Without a main schema there is no namespace for the package name or the parser call, so
		// generation stops here.
		if (mainSchema == null) {		
			throw CsdlException.withMessage("The service metadata does not contain any data schemas! Cannot generate proxies.");
		}

		// Extract all schemas
		DataSchemaList schema_list = ds.getMetadata().getDataSchemas().values();
		// Schemas whose namespace starts with one of the listed vocabulary and infrastructure
		// prefixes get no wrappers; every other schema joins includeSchemas.
		int schema_count = schema_list.length();
		for (int schema_index = 0; schema_index < schema_count; ++schema_index) {
			DataSchema schema = schema_list.get(schema_index);
			String namespace = schema.getNamespace();
			if (!StringFunction.startsWith(namespace, "Org.OData.") &&
				!StringFunction.startsWith(namespace, "com.sap.vocabularies.") &&
				!StringFunction.startsWith(namespace, "com.sap.cloud.server.odata.cache.") &&
				!StringFunction.startsWith(namespace, "com.sap.cloud.server.odata.http.") && 
				!StringFunction.startsWith(namespace, "com.sap.cloud.server.odata.jco.") &&
				!StringFunction.startsWith(namespace, "com.sap.cloud.server.odata.security") &&
				!StringFunction.startsWith(namespace, "com.sap.cloud.server.odata.sql") &&
				!StringFunction.startsWith(namespace, "com.sap.cloud.client.odata.proxy.")
			) {
				includeSchemas.add(schema);
			}
		}

		// Get first main schema
		DataSchema primarySchema = NullableObject.getValue(mainSchema);
		
		// Find service class
		if (getServiceClass().length() == 0) {
			// The default container's class name becomes the service class when -service gave
			// none.
			EntityContainer defaultContainer = ds.getMetadata().getDefaultContainer();
			if (defaultContainer == null) {
				throw CsdlException.withMessage("The service metadata does not contain any entity containers! Cannot generate proxies. Use the -service option to allow proxy generation for this schema.");
			}
			setServiceClass(targetClassForEntityContainer(defaultContainer));
			// Names equal to the library class names DataService or EntityContainer are replaced
			// by "ProxyService".
			if (StringOperator.equal(getServiceClass(), "DataService") || StringOperator.equal(getServiceClass(), "EntityContainer")) {
				setServiceClass("ProxyService");
			}
		}
		String serviceClassName = getServiceClass();
		
		// Find derived class names
		String factoryClass = CharBuffer.join2(serviceClassName, "Factory");
		// For a service "MySvc" the derived names are MySvcFactory, MySvcMetadata,
		// MySvcMetadataFetcher, MySvcMetadataText, MySvcMetadataParser, MySvcMetadataChanges and
		// MySvcStaticResolver.
		String metadataClass = CharBuffer.join2(serviceClassName, "Metadata");
		String metadataFetcherClass = CharBuffer.join2(metadataClass, "Fetcher");
		String metadataTextClass = CharBuffer.join2(metadataClass, "Text");
		String metadataParserClass = CharBuffer.join2(metadataClass, "Parser");
		String metadataChangesClass = CharBuffer.join2(metadataClass, "Changes");
		String staticResolverClass = CharBuffer.join2(serviceClassName, "StaticResolver");		
		
		// With refresh disabled the metadata properties never change, so they are readonly;
		// otherwise they are @atomic because merge assigns them.
		String readonlyOrAtomic = noRefreshMetadata ? "readonly " : "@atomic ";
		
		// EnumConversion.generate reads this value through getMetadataClass when the converters
		// are written near the end.
		setMetadataClass(metadataClass);

		// Compute package name
		String packageName = this.packageName;
		// Without -package the package is the primary schema namespace made into an identifier by
		// CsdlIdentifier.fixNamespace.
		if (packageName == null) {
			packageName = CsdlIdentifier.fixNamespace(primarySchema.getNamespace());
		}
		// The literal package name "none" removes the package declaration altogether.
		if (NullableString.hasValue(packageName, "none")) {
			packageName = null;
		}
		
		// Generate package declaration
		if (packageName != null) {
			String javaPackage = this.javaPackage;
			String csNamespace = this.csNamespace;
			String ocPrefix = this.ocPrefix;
			String swiftPrefix = this.swiftPrefix;
			// With no target-specific names the short form "package p;" is written; otherwise a
			// block lists java, cs, oc and swift entries, for example "package p\n{\n    java :
			// \"com.x\",\n}".
			if (javaPackage == null && csNamespace == null && ocPrefix == null && swiftPrefix.length() == 0) {
				xs.append(CharBuffer.join3("package ", packageName, ";\n"));
			}
			else {
				xs.append(CharBuffer.join3("package ", packageName, "\n"));
				xs.append("{\n");
				if (javaPackage != null) {
					xs.append(CharBuffer.join3("    java : \"", javaPackage, "\",\n"));
				}
				if (csNamespace != null) {
					xs.append(CharBuffer.join3("    cs : \"", csNamespace, "\",\n"));
				}
				if (ocPrefix != null) {
					xs.append(CharBuffer.join3("    oc : \"", ocPrefix, "\",\n"));
				}
				if (swiftPrefix.length() != 0) {
					xs.append(CharBuffer.join3("    swift : \"", swiftPrefix, "\",\n"));
				}
				xs.append("}\n");
			}
		}
		
		// Process only methods listed in included primary schemas
		DataMethodList dataMethods = new DataMethodList();
		EntitySetList entitySets = new EntitySetList();
		EntitySetList singletons = new EntitySetList();
		// Methods, entity sets and singletons are gathered across every included schema and every
		// container in it.
		int includedSchemaCount = includeSchemas.length();
		for (int includedSchemaIndex = 0; includedSchemaIndex < includedSchemaCount; ++includedSchemaIndex) {
			DataSchema includedSchema = includeSchemas.get(includedSchemaIndex);
			dataMethods.addAll(includedSchema.getDataMethods().values());
			EntityContainerList ec_list = includedSchema.getEntityContainers().values();
			int ec_count = ec_list.length();
			for (int ec_index = 0; ec_index < ec_count; ++ec_index) {
				EntityContainer ec = ec_list.get(ec_index);
				entitySets.addAll(ec.getEntitySets().values());
				singletons.addAll(ec.getSingletons().values());
			}
		}
		
		// Resolve overloaded methods
		processOverloadedMethods(dataMethods);
		
		// Sort list of methods
		dataMethods.sort();
		// Sorting happens after processOverloadedMethods, so the overloads it appended are sorted
		// in with the rest and the output order stays stable.
		entitySets.sort();
		singletons.sort();

		// Count bound and imported methods
		int countActions = 0;
		// Each method adds to the counters of every group it belongs to; a zero counter later
		// skips the whole metadata class for that group.
		int countFunctions = 0;
		int countBoundActions = 0;
		int countBoundFunctions = 0;
		int countActionImports = 0;
		int countFunctionImports = 0;
		int dm_count = dataMethods.length();
		for (int dm_index = 0; dm_index < dm_count; ++dm_index) {
			DataMethod dm = dataMethods.get(dm_index);

			DataType returnType = dm.getReturnType();
			// Nullable list returns register their item type under "<name>?", which later produces
			// a list class for nullable items.
			if (returnType.isComplexList() && dm.isNullable()) {
				DataType itemType = returnType.getItemType();
				complexLists.set(CharBuffer.join2(itemType.getName(), "?"), itemType);
			}
			if (returnType.isEntityList() && dm.isNullable()) {
				DataType itemType = returnType.getItemType();
				entityLists.set(CharBuffer.join2(itemType.getName(), "?"), itemType);
			}

			// Collect nullable list types (for List Wrapper Types)
			ParameterList parameter_list = dm.getParameters();
			int parameter_count = parameter_list.length();
			for (int parameter_index = 0; parameter_index < parameter_count; ++parameter_index) {
				Parameter parameter = parameter_list.get(parameter_index);
				// Nullable list parameters register their item types under "<name>?" in the same
				// way.
				if (parameter.getType().isComplexList() && parameter.isNullable()) {
					DataType itemType = parameter.getType().getItemType();
					complexLists.set(CharBuffer.join2(itemType.getName(), "?"), itemType);
				}
				if (parameter.getType().isEntityList() && parameter.isNullable()) {
					DataType itemType = parameter.getType().getItemType();
					entityLists.set(CharBuffer.join2(itemType.getName(), "?"), itemType);
				}
			}

			// Methods that are neither bound nor imported are counted as plain actions or
			// functions.
			if (!dm.isBound() && !dm.isImported()) {
				if (dm.isAction()) {
					++countActions;
				}
				else {
					++countFunctions;
				}
			}
			
			// Bound methods are counted whether or not they are also imported.
			if (dm.isBound()) {
				if (dm.isAction()) {
					++countBoundActions;
				}
				else {
					++countBoundFunctions;
				}
			}
			
			// Imported methods are counted separately from bound ones.
			if (dm.isImported()) {
				if (dm.isAction()) {
					++countActionImports;
				}
				else {
					++countFunctionImports;
				}
			}
		}
				
		// Process commmon types from all primary schemas
		EnumTypeList enumTypes = new EnumTypeList();
		// Types are gathered from every included schema so wrappers and metadata cover all of them
		// in one output.
		ComplexTypeList complexTypes = new ComplexTypeList();
		EntityTypeList entityTypes = new EntityTypeList();
		SimpleTypeList simpleTypes = new SimpleTypeList();
		int typeSchemaCount = includeSchemas.length();
		for (int typeSchemaIndex = 0; typeSchemaIndex < typeSchemaCount; ++typeSchemaIndex) {
			DataSchema typeSchema = includeSchemas.get(typeSchemaIndex);
			enumTypes.addAll(typeSchema.getEnumTypes().values());
			complexTypes.addAll(typeSchema.getComplexTypes().values());
			entityTypes.addAll(typeSchema.getEntityTypes().values());
			simpleTypes.addAll(typeSchema.getSimpleTypes().values());
		}
		
		// Check prefix for possible name clashing
		for (int prefixClashPass = 0; ; ++prefixClashPass) {
			// Tries "ListOf", then "ListOf_", "ListOf__" and so on until no complex or entity
			// class name starts with the candidate; a type named "ListOfThings" forces "ListOf_",
			// since "ListOfThings" does not start with "ListOf_".
			boolean clash = false;
			String tryPrefix = CharBuffer.join2("ListOf", StringFunction.repeat("_", prefixClashPass));
			int complexType_count = complexTypes.length();
			for (int complexType_index = 0; complexType_index < complexType_count; ++complexType_index) {
				ComplexType complexType = complexTypes.get(complexType_index);
				if (StringFunction.startsWith(prettyName(complexType.getLocalName()), tryPrefix)) {
					clash = true;
				}
			}
			int entityType_count = entityTypes.length();
			for (int entityType_index = 0; entityType_index < entityType_count; ++entityType_index) {
				EntityType entityType = entityTypes.get(entityType_index);
				if (StringFunction.startsWith(prettyName(entityType.getLocalName()), tryPrefix)) {
					clash = true;
				}
			}
			if (clash) {
				continue;
			}
			listPrefix = tryPrefix;
			break;
		}

		// Check suffix for possible name clashing
		for (int suffixClashPass = 0; ; ++suffixClashPass) {
			// Tries "List", then "_List", "__List" and so on until no class name ends with the
			// candidate; a type named "OrderList" forces "_List".
			boolean suffixClash = false;
			String trySuffix = CharBuffer.join2(StringFunction.repeat("_", suffixClashPass), "List");
			int suffixComplexTypeCount = complexTypes.length();
			for (int suffixComplexTypeIndex = 0; suffixComplexTypeIndex < suffixComplexTypeCount; ++suffixComplexTypeIndex) {
				ComplexType suffixComplexType = complexTypes.get(suffixComplexTypeIndex);
				if (StringFunction.endsWith(prettyName(suffixComplexType.getLocalName()), trySuffix)) {
					suffixClash = true;
				}
			}
			int suffixEntityTypeCount = entityTypes.length();
			for (int suffixEntityTypeIndex = 0; suffixEntityTypeIndex < suffixEntityTypeCount; ++suffixEntityTypeIndex) {
				EntityType suffixEntityType = entityTypes.get(suffixEntityTypeIndex);
				if (StringFunction.endsWith(prettyName(suffixEntityType.getLocalName()), trySuffix)) {
					suffixClash = true;
				}
			}
			if (suffixClash) {
				continue;
			}
			listSuffix = trySuffix;
			break;
		}
		
		// Mark all non-list properties of complex and entity types nullable
		if (noThrowUndefined) {
			// Changes nullability on the shared metadata properties, so every later targetName and
			// accessor sees them as optional; list properties are left as they are.
			int complexTypeCount = complexTypes.length();
			for (int complexTypeIndex = 0; complexTypeIndex < complexTypeCount; ++complexTypeIndex) {
				ComplexType complexType = complexTypes.get(complexTypeIndex);
				PropertyList property_list = complexType.getStructuralProperties();
				int property_count = property_list.length();
				for (int property_index = 0; property_index < property_count; ++property_index) {
					Property property = property_list.get(property_index);
					if (!property.getType().isList()) {
						property.setNullable(true);
					}
				}
				PropertyList navigationPropertyList = complexType.getNavigationProperties();
				int navigationPropertyCount = navigationPropertyList.length();
				for (int navigationPropertyIndex = 0; navigationPropertyIndex < navigationPropertyCount; ++navigationPropertyIndex) {
					Property navigationProperty = navigationPropertyList.get(navigationPropertyIndex);
					if (!navigationProperty.getType().isList()) {
						navigationProperty.setNullable(true);
					}
				}
			}
			int entityTypeCount = entityTypes.length();
			for (int entityTypeIndex = 0; entityTypeIndex < entityTypeCount; ++entityTypeIndex) {
				EntityType entityType = entityTypes.get(entityTypeIndex);
				PropertyList entityPropertyList = entityType.getStructuralProperties();
				int entityPropertyCount = entityPropertyList.length();
				for (int entityPropertyIndex = 0; entityPropertyIndex < entityPropertyCount; ++entityPropertyIndex) {
					Property entityProperty = entityPropertyList.get(entityPropertyIndex);
					if (!entityProperty.getType().isList()) {
						entityProperty.setNullable(true);
					}
				}
				PropertyList entityNavigationPropertyList = entityType.getNavigationProperties();
				int entityNavigationPropertyCount = entityNavigationPropertyList.length();
				for (int entityNavigationPropertyIndex = 0; entityNavigationPropertyIndex < entityNavigationPropertyCount; ++entityNavigationPropertyIndex) {
					Property entityNavigationProperty = entityNavigationPropertyList.get(entityNavigationPropertyIndex);
					if (!entityNavigationProperty.getType().isList()) {
						entityNavigationProperty.setNullable(true);
					}
				}
			}
		}
		
		// Extract open enum type out of simple types and add to list of enum type
		// Code generation logic will automatically generate wrapper code for these as well.
		int simpleType_count = simpleTypes.length();
		// Each open-enum simple type is added as an enum type so it gets an enum wrapper and a
		// converter, and simpleEnums records its name against its base type name for targetName
		// and the basic list loop.
		for (int simpleType_index = 0; simpleType_index < simpleType_count; ++simpleType_index) {
			SimpleType simpleType = simpleTypes.get(simpleType_index);
			if (simpleType.isOpenEnum()) {
				EnumType enumType = EnumType.openSimple(simpleType, ds.getMetadata().getAnnotationTerms());
				enumTypes.add(enumType);
				simpleEnums.set(simpleType.getName(), simpleType.getBaseType().getName());
			}
		}

		// Sort enum types and complex types
		enumTypes.sort();
		// Sorting before generation makes the wrapper order independent of schema order.
		complexTypes.sort();
		entityTypes.sort();

		// Register complex types for list wrapper generation (e.g. ListOfAddress)
		int type_count = complexTypes.length();
		// Every complex type is registered for a list class under its qualified name;
		// generateStruct adds nullable variants and its own key as it meets properties.
		for (int type_index = 0; type_index < type_count; ++type_index) {
			ComplexType type = complexTypes.get(type_index);
			complexLists.set(type.getQualifiedName(), type);
		}

		// Register entity types for list wrapper generation (e.g. ListOfRegion)
		int entityTypeListCount = entityTypes.length();
		// Every entity type is registered for a list class under its qualified name in the same
		// way.
		for (int entityTypeListIndex = 0; entityTypeListIndex < entityTypeListCount; ++entityTypeListIndex) {
			EntityType entityTypeForList = entityTypes.get(entityTypeListIndex);
			entityLists.set(entityTypeForList.getQualifiedName(), entityTypeForList);
		}

		// Generate enumeration wrapper types (e.g. MonthUnit)
		int enumGenCount = enumTypes.length();
		// Enums come first, then complex and entity types; these calls fill propertyChanges, the
		// list maps and the converter map that the later steps read.
		for (int enumGenIndex = 0; enumGenIndex < enumGenCount; ++enumGenIndex) {
			EnumType enumGenType = enumTypes.get(enumGenIndex);
			generateEnum(enumGenType);
		}

		// Generate complex wrapper types (e.g. Commit)
		int complexGenCount = complexTypes.length();
		for (int complexGenIndex = 0; complexGenIndex < complexGenCount; ++complexGenIndex) {
			ComplexType complexGenType = complexTypes.get(complexGenIndex);
			generateComplex(complexGenType);
		}

		// Generate entity wrapper types (e.g. Region)
		int entityGenCount = entityTypes.length();
		for (int entityGenIndex = 0; entityGenIndex < entityGenCount; ++entityGenIndex) {
			EntityType entityGenType = entityTypes.get(entityGenIndex);
			generateEntity(entityGenType);
		}

		// Generate metadata text and parser classes
		xs.append("\n");
		// The @file reference names the "proxy-" copy, because run switched inputFile to it before
		// calling this method.
		xs.append(CharBuffer.join3("@internal static class ", metadataTextClass, "\n"));
		xs.append("{\n");
		xs.append(CharBuffer.join3("    constant XML : string = @file \"", FileManager.unqualifiedName(inputFile), "\";\n"));
		xs.append("}\n");
		
		xs.append("\n");
		// The parser class declares that it throws nothing; the fetcher property exists only when
		// a reference was fetched, matching the fetcher class written further down.
		xs.append("@throws (none)\n");
		xs.append(CharBuffer.join3("@internal static class ", metadataParserClass, "\n"));
		xs.append("{\n");
		if (needsFetcher) {
			xs.append(CharBuffer.join3("    static readonly property fetcher : CsdlFetcher = new ", metadataFetcherClass, "();\n"));
		}

		// The generated options start from flags that are always on and add others from the
		// compiler's own bits.
		int options = getCsdlOptions();
		StringList optionsList = new StringList();
		optionsList.add("xscript.csdl.CsdlOption.ALLOW_CASE_CONFLICTS");
		// Bit 0x8000 adds DEFAULT_VARIABLE_SCALE and bit 0x10000 adds DEFAULT_VARIABLE_SRID.
		if ((options & 0x8000) != 0) optionsList.add("xscript.csdl.CsdlOption.DEFAULT_VARIABLE_SCALE");
		if ((options & 0x10000)  != 0) optionsList.add("xscript.csdl.CsdlOption.DEFAULT_VARIABLE_SRID");
		optionsList.add("xscript.csdl.CsdlOption.DISABLE_FACET_WARNINGS");
		optionsList.add("xscript.csdl.CsdlOption.DISABLE_NAME_VALIDATION");
		optionsList.add("xscript.csdl.CsdlOption.PROCESS_MIXED_VERSIONS");
		optionsList.add("xscript.csdl.CsdlOption.SYNTHESIZE_TARGET_SETS");
		// Bit 2 carries RETAIN_ORIGINAL_TEXT into the generated options.
		boolean retainOriginalText = (options & 2) != 0;
		if (retainOriginalText) {
			optionsList.add("xscript.csdl.CsdlOption.RETAIN_ORIGINAL_TEXT");
		}
		// Any of the bits in 0x38 makes the generated parser ignore all references.
		if ((options & 0x38) != 0) {
			optionsList.add("xscript.csdl.CsdlOption.IGNORE_ALL_REFERENCES");
		}
		// Bit 0x40 wins over bit 0x200; with neither, undefined terms are ignored, so exactly one
		// of the three term options is written.
		if ((options & 0x40) != 0) {
			optionsList.add("xscript.csdl.CsdlOption.IGNORE_EDM_ANNOTATIONS");
		}
		else if ((options & 0x200) != 0) {
			optionsList.add("xscript.csdl.CsdlOption.RESOLVE_UNDEFINED_TERMS");
		}
		else {
			optionsList.add("xscript.csdl.CsdlOption.IGNORE_UNDEFINED_TERMS");
		}
		// For example "    static readonly property options : int =
		// xscript.csdl.CsdlOption.ALLOW_CASE_CONFLICTS |
		// xscript.csdl.CsdlOption.DISABLE_FACET_WARNINGS | ...;".
		xs.append(CharBuffer.join3("    static readonly property options : int = ", optionsList.join(" | "), ";\n"));

		xs.append(CharBuffer.join3("    static readonly property parsed : xscript.csdl.CsdlDocument = ", metadataParserClass, ".parse();\n"));
		xs.append("\n");

		// The cast holds for a service built by run, whose provider is an OnlineODataProvider; the
		// includes are the ones run took from the annotations and definitions merge.
		ServiceOptions serviceOptions = Any_as_data_OnlineODataProvider.cast(ds.getProvider()).getServiceOptions();
		int countIncludes = serviceOptions.getIncludeReferences().length() + serviceOptions.getIncludeElements().length();
		if (countIncludes > 0) {		
			xs.append(		"    static function include() : xscript.xml.XmlElementList\n");
			xs.append(		"    {\n");
			xs.append(CharBuffer.join2(CharBuffer.join2(		"        let elements = new XmlElementList(", IntFunction.toString(countIncludes)), ");\n"));
	
			XmlElementList element_list = serviceOptions.getIncludeReferences();
			int element_count = element_list.length();
			for (int element_index = 0; element_index < element_count; ++element_index) {
				XmlElement element = element_list.get(element_index);
				// removeAttribute changes the included element itself; parsing the comment-free
				// text again yields an element whose text is then embedded as a JSON string
				// literal.
				element.removeAttribute("$URL");
				element = XmlElement.parse(element.dropComments().toString());
				xs.append(CharBuffer.join3(		"        elements.add(xscript.xml.XmlElement.parse(", StringFunction.toJSON(element.toString()), "));\n"));
			}

			XmlElementList includeElementList = serviceOptions.getIncludeElements();
			int includeElementCount = includeElementList.length();
			for (int includeElementIndex = 0; includeElementIndex < includeElementCount; ++includeElementIndex) {
				XmlElement includeElement = includeElementList.get(includeElementIndex);
				// Extra include elements are stripped of comments the same way but keep all their
				// attributes.
				includeElement = XmlElement.parse(includeElement.dropComments().toString());
				xs.append(CharBuffer.join3(		"        elements.add(xscript.xml.XmlElement.parse(", StringFunction.toJSON(includeElement.toString()), "));\n"));
			}

			xs.append(		"        return elements;\n");
			xs.append(		"    }\n");
			xs.append(		"\n");
		}
		
		xs.append("    static function parse() : xscript.csdl.CsdlDocument\n");
		xs.append("    {\n");
		// The generated parse function installs the same options, fetcher and includes that the
		// compiler used, so the embedded text parses the same way at run time.
		xs.append("        let parser = new xscript.csdl.CsdlParser();\n");
		xs.append("        parser.logWarnings = false;\n");
		xs.append(CharBuffer.join3("        parser.csdlOptions = ", metadataParserClass, ".options;\n"));
		if (needsFetcher) {
			xs.append(CharBuffer.join3("        parser.csdlFetcher = ", metadataParserClass, ".fetcher;\n"));
		}
		if (countIncludes > 0) {
			xs.append(CharBuffer.join3("        parser.includeElements = ", metadataParserClass, ".include();\n"));
		}
		// parseInProxy receives the primary schema namespace; the document is stamped with the
		// library version constant.
		xs.append(CharBuffer.join5(		"        let metadata = parser.parseInProxy(", metadataTextClass, ".XML, \"", primarySchema.getNamespace(), "\");\n"));
		xs.append(CharBuffer.join3(		"        metadata.proxyVersion = \"", DataInternal.xsVersion, "\";\n"));
		xs.append("        return metadata;\n");
		xs.append("    }\n");
		xs.append("}\n");

		// Generate metadata class to quickly access metadata
		xs.append("\n");
		docComment(xs, 0, CharBuffer.join3("Metadata of ", serviceClassName, "."));
		xs.append("@throws (none)\n");
		// The metadata class gives typed static access to the parsed document and its elements.
		xs.append(CharBuffer.join4(internalOrPublic(), "static class ", metadataClass, "\n"));
		xs.append("{\n");

		docComment(xs, 4, "Metadata document of the service.");
		// The document property is initialised from resolve, so the first read of it registers all
		// factories.
		xs.append(CharBuffer.join5(	"    @metaProperty ", readonlyOrAtomic, "static property document : xscript.csdl.CsdlDocument = ", metadataClass, ".resolve();\n"));
		xs.append("\n");
		docComment(xs, 4, "Lock for reading and changing the metadata.");
		// Service classes return this shared lock from their metadataLock property.
		xs.append("    static readonly property lock : MetadataLock = new MetadataLock();\n");

		// Generate schema elements for enum types
		if (enumTypes.length() != 0) {
			xs.append("\n");
			docComment(xs, 4, "Enumeration types.");
			xs.append("    static class EnumTypes\n");
			xs.append("    {\n");
			int enumMetaCount = enumTypes.length();
			for (int enumMetaIndex = 0; enumMetaIndex < enumMetaCount; ++enumMetaIndex) {
				EnumType enumMeta = enumTypes.get(enumMetaIndex);
				// Open enumerations came from simple types, so they get no EnumTypes or EnumValues
				// entries here.
				if (!enumMeta.isOpenType()) {
					String prettyProp = targetMetadataForEnumType(enumMeta);
					docComment(xs, 8, CharBuffer.join3("Enumeration type ", enumMeta.getLocalName(), "."));
					xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", prettyProp, " : xscript.data.EnumType = ", metadataParserClass, ".parsed.getEnumType(\"", enumMeta.getQualifiedName(), "\");\n"));
					// Each change line has the form "if (!M.EnumTypes.X.isRemoved) M.EnumTypes.X =
					// metadata.getEnumType(\"Q\")", which the merge functions run and the static
					// resolver reads back.
					this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".EnumTypes.", prettyProp, ".isRemoved) "), CharBuffer.join6(metadataClass, ".EnumTypes.", prettyProp, " = metadata.getEnumType(\"", enumMeta.getQualifiedName(), "\")")));
				}
			}
			xs.append("    }\n");

			xs.append("\n");
			docComment(xs, 4, "Members of the enumeration types.");
			xs.append("    static class EnumValues\n");
			xs.append("    {\n");
			// Keeps a blank line between member classes without one before the first.
			boolean firstEnumType = true;
			int enumValueTypeCount = enumTypes.length();
			for (int enumValueTypeIndex = 0; enumValueTypeIndex < enumValueTypeCount; ++enumValueTypeIndex) {
				EnumType enumValueType = enumTypes.get(enumValueTypeIndex);
				if (!enumValueType.isOpenType()) {
					String typeAsClass = targetClassForEnumType(enumValueType);
					String typeAsProperty = targetMetadataForEnumType(enumValueType);
					xs.append(firstEnumType ? "" : "\n");
					docComment(xs, 8, CharBuffer.join3("Members of enumeration type ", enumValueType.getLocalName(), "."));
					xs.append(CharBuffer.join3("        static class ", typeAsClass, "\n"));
					xs.append("        {\n");
					EnumValueList member_list = enumValueType.getMemberList();
					int member_count = member_list.length();
					for (int member_index = 0; member_index < member_count; ++member_index) {
						EnumValue member = member_list.get(member_index);
						String prettyMember = prettyMember(member);
						docComment(xs, 12, CharBuffer.join3("Member ", member.getName(), "."));
						// Each member property is read from the enum type property, so after a
						// merge it sees the enum type assigned by the earlier change line.
						xs.append(CharBuffer.join2(CharBuffer.join5("            @metaProperty ", readonlyOrAtomic, "static property ", prettyMember, " : xscript.data.EnumValue = "), CharBuffer.join6(metadataClass, ".EnumTypes.", typeAsProperty, ".getMember(\"", member.getName(), "\");\n")));
						// The change line for a member is added after its enum type's line, so
						// merge reassigns the type before its members.
						this.metadataChanges.add(CharBuffer.join2(CharBuffer.join9("if (!", metadataClass, ".EnumValues.", typeAsClass, ".", prettyMember, ".isRemoved) ", metadataClass, ".EnumValues."), CharBuffer.join2(CharBuffer.join5(typeAsClass, ".", prettyMember, " = ", metadataClass), CharBuffer.join5(".EnumTypes.", typeAsProperty, ".getMember(\"", member.getName(), "\")"))));
					}
					xs.append("        }\n");
					firstEnumType = false;
				}
			}
			xs.append("    }\n");
		}

		// Generate schema elements for complex types
		if (complexTypes.length() != 0) {
			xs.append("\n");
			docComment(xs, 4, "Complex types.");
			xs.append("    static class ComplexTypes\n");
			xs.append("    {\n");
			int complexMetaCount = complexTypes.length();
			for (int complexMetaIndex = 0; complexMetaIndex < complexMetaCount; ++complexMetaIndex) {
				ComplexType complexMetaType = complexTypes.get(complexMetaIndex);
				// The property name comes from the ClassName annotation when present and is passed
				// through prettyName.
				String complexPrettyProp = targetMetadataForStructureType(complexMetaType);
				docComment(xs, 8, CharBuffer.join3("Complex type ", complexMetaType.getLocalName(), "."));
				xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", complexPrettyProp, " : xscript.data.ComplexType = ", metadataParserClass, ".parsed.getComplexType(\"", complexMetaType.getQualifiedName(), "\");\n"));
				this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".ComplexTypes.", complexPrettyProp, ".isRemoved) "), CharBuffer.join6(metadataClass, ".ComplexTypes.", complexPrettyProp, " = metadata.getComplexType(\"", complexMetaType.getQualifiedName(), "\")")));
			}
			xs.append("    }\n");
		}

		// Generate schema elements for entity types
		if (entityTypes.length() != 0) {
			xs.append("\n");
			docComment(xs, 4, "Entity types.");
			xs.append("    static class EntityTypes\n");
			xs.append("    {\n");
			int entityMetaCount = entityTypes.length();
			for (int entityMetaIndex = 0; entityMetaIndex < entityMetaCount; ++entityMetaIndex) {
				EntityType entityMetaType = entityTypes.get(entityMetaIndex);
				String entityPrettyProp = targetMetadataForStructureType(entityMetaType);
				docComment(xs, 8, CharBuffer.join3("Entity type ", entityMetaType.getLocalName(), "."));
				xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", entityPrettyProp, " : xscript.data.EntityType = ", metadataParserClass, ".parsed.getEntityType(\"", entityMetaType.getQualifiedName(), "\");\n"));
				this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".EntityTypes.", entityPrettyProp, ".isRemoved) "), CharBuffer.join6(metadataClass, ".EntityTypes.", entityPrettyProp, " = metadata.getEntityType(\"", entityMetaType.getQualifiedName(), "\")")));
			}
			xs.append("    }\n");
		}

		// Generated typed entity sets
		if (entitySets.length() != 0) {
			xs.append("\n");
			docComment(xs, 4, "Entity sets.");
			xs.append("    static class EntitySets\n");
			xs.append("    {\n");
			int entitySet_count = entitySets.length();
			for (int entitySet_index = 0; entitySet_index < entitySet_count; ++entitySet_index) {
				EntitySet entitySet = entitySets.get(entitySet_index);
				String prettyName = prettyMetadata(entitySet.getLocalName());
				docComment(xs, 8, CharBuffer.join3("Entity set ", entitySet.getLocalName(), "."));
				// Entity sets are looked up by resource path, both when parsed and when merged.
				xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", prettyName, " : xscript.data.EntitySet = ", metadataParserClass, ".parsed.getEntitySet(\"", entitySet.getResourcePath(), "\");\n"));
				this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".EntitySets.", prettyName, ".isRemoved) "), CharBuffer.join6(metadataClass, ".EntitySets.", prettyName, " = metadata.getEntitySet(\"", entitySet.getResourcePath(), "\")")));
			}
			xs.append("    }\n");
		}

		// Generate typed singletons
		if (singletons.length() != 0) {
			xs.append("\n");
			docComment(xs, 4, "Singletons.");
			xs.append("    static class Singletons\n");
			xs.append("    {\n");
			int singleton_count = singletons.length();
			for (int singleton_index = 0; singleton_index < singleton_count; ++singleton_index) {
				EntitySet singleton = singletons.get(singleton_index);
				String prettyName = prettyMetadata(singleton.getLocalName());
				docComment(xs, 8, CharBuffer.join3("Singleton ", singleton.getLocalName(), "."));
				// Singletons use getSingleton with their resource path.
				xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", prettyName, " : xscript.data.EntitySet = ", metadataParserClass, ".parsed.getSingleton(\"", singleton.getResourcePath(), "\");\n"));
				this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".Singletons.", prettyName, ".isRemoved) "), CharBuffer.join6(metadataClass, ".Singletons.", prettyName, " = metadata.getSingleton(\"", singleton.getResourcePath(), "\")")));
			}
			xs.append("    }\n");
		}

		// Generate actions (if any)
		if (countActions != 0) {
			xs.append("\n");
			docComment(xs, 4, "Actions.");
			xs.append("    static class Actions\n");
			xs.append("    {\n");
			// Overloads share a name, so only the first method with each name gets a property.
			StringSet seen = new StringSet();
			int actionDmCount = dataMethods.length();
			for (int actionDmIndex = 0; actionDmIndex < actionDmCount; ++actionDmIndex) {
				DataMethod actionDm = dataMethods.get(actionDmIndex);
				if (!actionDm.isBound() && !actionDm.isImported() && actionDm.isAction() && !seen.has(actionDm.getName())) {
					seen.add(actionDm.getName());
					String actionPrettyName = prettyMethod(actionDm.getName());
					docComment(xs, 8, CharBuffer.join3("Action ", actionDm.getLocalName(), "."));
					xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", actionPrettyName, " : xscript.data.DataMethod = ", metadataParserClass, ".parsed.getDataMethod(\"", actionDm.getResourcePath(), "\");\n"));
					this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".Actions.", actionPrettyName, ".isRemoved) "), CharBuffer.join6(metadataClass, ".Actions.", actionPrettyName, " = metadata.getDataMethod(\"", actionDm.getResourcePath(), "\")")));
				}
			}
			xs.append("    }\n");
		}

		// Generate functions (if any)
		if (countFunctions != 0) {
			xs.append("\n");
			docComment(xs, 4, "Functions.");
			xs.append("    static class Functions\n");
			xs.append("    {\n");
			StringSet seen = new StringSet();
			int functionDmCount = dataMethods.length();
			for (int functionDmIndex = 0; functionDmIndex < functionDmCount; ++functionDmIndex) {
				DataMethod functionDm = dataMethods.get(functionDmIndex);
				if (!functionDm.isBound() && !functionDm.isImported() && functionDm.isFunction() && !seen.has(functionDm.getName())) {
					seen.add(functionDm.getName());
					String functionPrettyName = prettyMethod(functionDm.getName());
					docComment(xs, 8, CharBuffer.join3("Function ", functionDm.getLocalName(), "."));
					xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", functionPrettyName, " : xscript.data.DataMethod = ", metadataParserClass, ".parsed.getDataMethod(\"", functionDm.getResourcePath(), "\");\n"));
					this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".Functions.", functionPrettyName, ".isRemoved) "), CharBuffer.join6(metadataClass, ".Functions.", functionPrettyName, " = metadata.getDataMethod(\"", functionDm.getResourcePath(), "\")")));
				}
			}
			xs.append("    }\n");
		}

		// Generate global bound actions (if any)
		if (countBoundActions != 0) {
			xs.append("\n");
			docComment(xs, 4, "Bound actions.");
			xs.append("    static class BoundActions\n");
			xs.append("    {\n");
			StringSet seen = new StringSet();
			int boundActionDmCount = dataMethods.length();
			for (int boundActionDmIndex = 0; boundActionDmIndex < boundActionDmCount; ++boundActionDmIndex) {
				DataMethod boundActionDm = dataMethods.get(boundActionDmIndex);
				if (boundActionDm.isBound() && boundActionDm.isAction() && !seen.has(boundActionDm.getName())) {
					seen.add(boundActionDm.getName());
					String boundActionPrettyName = prettyMethod(boundActionDm.getName());
					docComment(xs, 8, CharBuffer.join3("Bound action ", boundActionDm.getLocalName(), "."));
					xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", boundActionPrettyName, " : xscript.data.DataMethod = ", metadataParserClass, ".parsed.getDataMethod(\"", boundActionDm.getQualifiedName(), "\");\n"));

					// Parsed lookup uses the qualified name, merge uses the resource path
					this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".BoundActions.", boundActionPrettyName, ".isRemoved) "), CharBuffer.join6(metadataClass, ".BoundActions.", boundActionPrettyName, " = metadata.getDataMethod(\"", boundActionDm.getResourcePath(), "\")")));
				}
			}
			xs.append("    }\n");
		}
		
		// Generate global bound functions (if any)
		if (countBoundFunctions != 0) {
			xs.append("\n");
			docComment(xs, 4, "Bound functions.");
			xs.append("    static class BoundFunctions\n");
			xs.append("    {\n");
			StringSet seen = new StringSet();
			int boundFunctionDmCount = dataMethods.length();
			for (int boundFunctionDmIndex = 0; boundFunctionDmIndex < boundFunctionDmCount; ++boundFunctionDmIndex) {
				DataMethod boundFunctionDm = dataMethods.get(boundFunctionDmIndex);
				if (boundFunctionDm.isBound() && boundFunctionDm.isFunction() && !seen.has(boundFunctionDm.getName())) {
					seen.add(boundFunctionDm.getName());
					String boundFunctionPrettyName = prettyMethod(boundFunctionDm.getName());
					docComment(xs, 8, CharBuffer.join3("Bound function ", boundFunctionDm.getLocalName(), "."));
					xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", boundFunctionPrettyName, " : xscript.data.DataMethod = ", metadataParserClass, ".parsed.getDataMethod(\"", boundFunctionDm.getQualifiedName(), "\");\n"));

					// Parsed lookup uses the qualified name, merge uses the resource path
					this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".BoundFunctions.", boundFunctionPrettyName, ".isRemoved) "), CharBuffer.join6(metadataClass, ".BoundFunctions.", boundFunctionPrettyName, " = metadata.getDataMethod(\"", boundFunctionDm.getResourcePath(), "\")")));
				}
			}
			xs.append("    }\n");
		}

		// Generate action-imports (if any)
		if (countActionImports != 0) {
			xs.append("\n");
			docComment(xs, 4, "Action imports.");
			xs.append("    static class ActionImports\n");
			xs.append("    {\n");
			StringSet seen = new StringSet();
			int actionImportDmCount = dataMethods.length();
			for (int actionImportDmIndex = 0; actionImportDmIndex < actionImportDmCount; ++actionImportDmIndex) {
				DataMethod actionImportDm = dataMethods.get(actionImportDmIndex);
				if (actionImportDm.isImported() && actionImportDm.isAction() && !seen.has(actionImportDm.getName())) {
					seen.add(actionImportDm.getName());
					String actionImportPrettyName = prettyMethod(actionImportDm.getName());
					docComment(xs, 8, CharBuffer.join3("Action import ", actionImportDm.getLocalName(), "."));
					// Action imports are looked up by resource path both when parsed and when
					// merged.
					xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", actionImportPrettyName, " : xscript.data.DataMethod = ", metadataParserClass, ".parsed.getDataMethod(\"", actionImportDm.getResourcePath(), "\");\n"));
					this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".ActionImports.", actionImportPrettyName, ".isRemoved) "), CharBuffer.join6(metadataClass, ".ActionImports.", actionImportPrettyName, " = metadata.getDataMethod(\"", actionImportDm.getResourcePath(), "\")")));
				}
			}
			xs.append("    }\n");
		}

		// Generate function-imports (if any)
		if (countFunctionImports != 0) {
			xs.append("\n");
			docComment(xs, 4, "Function imports.");
			xs.append("    static class FunctionImports\n");
			xs.append("    {\n");
			StringSet seen = new StringSet();
			int functionImportDmCount = dataMethods.length();
			for (int functionImportDmIndex = 0; functionImportDmIndex < functionImportDmCount; ++functionImportDmIndex) {
				DataMethod functionImportDm = dataMethods.get(functionImportDmIndex);
				if (functionImportDm.isImported() && functionImportDm.isFunction() && !seen.has(functionImportDm.getName())) {
					seen.add(functionImportDm.getName());
					String functionImportPrettyName = prettyMethod(functionImportDm.getName());
					docComment(xs, 8, CharBuffer.join3("Function import ", functionImportDm.getLocalName(), "."));
					xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", functionImportPrettyName, " : xscript.data.DataMethod = ", metadataParserClass, ".parsed.getDataMethod(\"", functionImportDm.getResourcePath(), "\");\n"));
					this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".FunctionImports.", functionImportPrettyName, ".isRemoved) "), CharBuffer.join6(metadataClass, ".FunctionImports.", functionImportPrettyName, " = metadata.getDataMethod(\"", functionImportDm.getResourcePath(), "\")")));
				}
			}
			xs.append("    }\n");
		}

		// Generated merge if test mode is active.
		if (testRefreshMetadata) {
			// The merge exposed here only forwards to the metadata changes class.
			xs.append("\n");
			docComment(xs, 4, "Merges changed metadata into the metadata properties.\n@param metadata Changed metadata document.");
			xs.append("    static function merge(metadata : CsdlDocument) : void\n");
			xs.append("    {\n");			
			xs.append(CharBuffer.join3("        ", metadataChangesClass, ".merge(metadata);\n"));
			xs.append("    }\n");
		}
		
		xs.append("\n");
		xs.append("    @private\n");
		xs.append("\n");
		// The resolve function sits after "@private", so it is private to the metadata class.
		xs.append("    static function resolve() : xscript.csdl.CsdlDocument\n");
		xs.append("    {\n");
		// Factories are registered before the document is marked and immortalized, so every typed
		// class is known before any entity is read.
		xs.append(CharBuffer.join3("        ", factoryClass, ".registerAll();\n"));
		xs.append(CharBuffer.join3("        ", metadataParserClass, ".parsed.hasGeneratedProxies = true;\n"));
		if (openEnumerations) {
			// hasOpenEnumerations is set only for -proxy:OPEN_ENUMERATIONS.
			xs.append(CharBuffer.join3("        ", metadataParserClass, ".parsed.hasOpenEnumerations = true;\n"));		
		}
		xs.append(CharBuffer.join3("        return ", metadataParserClass, ".parsed.immortalize();\n"));
		xs.append("    }\n");
		xs.append("}\n");

		// Generated object factory instances for all complex and entity types
		
		xs.append("\n");
		xs.append(CharBuffer.join3("@internal static class ", factoryClass, "\n"));
		xs.append("{\n");
		xs.append("    static function registerAll() : void\n");
		xs.append("    {\n");
		int complexFactoryCount = complexTypes.length();
		for (int complexFactoryIndex = 0; complexFactoryIndex < complexFactoryCount; ++complexFactoryIndex) {
			ComplexType complexFactoryType = complexTypes.get(complexFactoryIndex);
			String complexClass = targetClassForStructureType(complexFactoryType);
			String nameAsProperty = targetMetadataForStructureType(complexFactoryType);
			// The non-Swift targets register a nested Create<Type> factory object; Swift registers
			// closures instead.
			xs.append(		"        #begin xs if (!swift)\n");
			xs.append(CharBuffer.join9(		"            ", metadataClass, ".ComplexTypes.", nameAsProperty, ".registerFactory(new ", factoryClass, ".Create", complexClass, "());\n"));
			xs.append(		"        #end\n");		
			xs.append(		"        #begin swift\n");
			// The Swift factory builds an instance without defaults or from a decoder, with the
			// Swift prefix on class names.
			xs.append(CharBuffer.join2(CharBuffer.join6(		"            ", swiftPrefix, metadataClass, ".ComplexTypes.", nameAsProperty, ".registerFactory(ObjectFactory.with(create: { "), CharBuffer.join6(swiftPrefix, complexClass, "(withDefaults: false) }, createWithDecoder: { d in try ", swiftPrefix, complexClass, "(from: d) } ))\n")));
			xs.append(		"        #end\n");		
		}
		int entityFactoryCount = entityTypes.length();
		for (int entityFactoryIndex = 0; entityFactoryIndex < entityFactoryCount; ++entityFactoryIndex) {
			EntityType entityFactoryType = entityTypes.get(entityFactoryIndex);
			String entityClass = targetClassForStructureType(entityFactoryType);
			String entityNameAsProperty = targetMetadataForStructureType(entityFactoryType);
			xs.append(		"        #begin xs if (!swift)\n");
			xs.append(CharBuffer.join9(		"            ", metadataClass, ".EntityTypes.", entityNameAsProperty, ".registerFactory(new ", factoryClass, ".Create", entityClass, "());\n"));
			xs.append(		"        #end\n");
			xs.append(		"        #begin swift\n");
			// Entity factories in Swift also take a sparse index map closure.
			xs.append(CharBuffer.join2(CharBuffer.join9(		"            ", swiftPrefix, metadataClass, ".EntityTypes.", entityNameAsProperty, ".registerFactory(ObjectFactory.with(", "create: { ", swiftPrefix, entityClass), CharBuffer.join9("(withDefaults: false) }, ", "sparse: { m in ", swiftPrefix, entityClass, "(withDefaults: false, withIndexMap: m) }, ", "decode: { d in try ", swiftPrefix, entityClass, "(from: d) } ))\n")));
			xs.append(		"        #end\n");		
		}
		
		// Resolve static properties when metadata is refreshable
		if (!noRefreshMetadata) {
			// Reading every metadata property once at registration time makes sure the static
			// properties are initialised before any merge assigns them.
			xs.append(CharBuffer.join3("        ", staticResolverClass, ".resolve();\n"));
		}
		xs.append("    }\n");

		int complexCreateCount = complexTypes.length();
		for (int complexCreateIndex = 0; complexCreateIndex < complexCreateCount; ++complexCreateIndex) {
			ComplexType complexCreateType = complexTypes.get(complexCreateIndex);
			String complexCreateName = targetClassForStructureType(complexCreateType);
			xs.append("\n");
			xs.append("    @if (!swift)\n");
			xs.append("    @throws (none)\n");
			// The factory creates instances with withDefaults false, as values filled from data do
			// not need defaults.
			xs.append(CharBuffer.join3("    class Create", complexCreateName, " extends xscript.core.ObjectFactory\n"));
			xs.append("    {\n");		
			xs.append("        function create() : object\n");
			xs.append("        {\n");		
			xs.append(CharBuffer.join3("            return new ", complexCreateName, "(false);\n"));
			xs.append("        }\n");
			xs.append("    }\n");
		}
		int entityCreateCount = entityTypes.length();
		for (int entityCreateIndex = 0; entityCreateIndex < entityCreateCount; ++entityCreateIndex) {
			EntityType entityCreateType = entityTypes.get(entityCreateIndex);
			String entityCreateName = targetClassForStructureType(entityCreateType);
			xs.append("\n");			
			xs.append("    @if (!swift)\n");
			xs.append("    @throws (none)\n");
			xs.append(CharBuffer.join3("    class Create", entityCreateName, " extends xscript.core.ObjectFactory\n"));
			xs.append("    {\n");		
			xs.append("        function create() : object\n");
			xs.append("        {\n");		
			xs.append(CharBuffer.join3("            return new ", entityCreateName, "(false);\n"));
			xs.append("        }\n");
			// The sparse constructor exists only when sparse entities are enabled.
			if (!noSparseEntities) {
				xs.append("\n");		
				xs.append("        function createWithSparseArray(indexMap : SparseIndexMap) : object\n");
				xs.append("        {\n");		
				// Types with subtypes have a constructor with an extra type parameter, so null is
				// passed in that position.
				if (hasSubtypes(entityCreateType)) {
					xs.append(CharBuffer.join3("            return new ", entityCreateName, "(false, null, indexMap);\n"));
				} else {
					xs.append(CharBuffer.join3("            return new ", entityCreateName, "(false, indexMap);\n"));
				}
				xs.append("        }\n");
			}
			xs.append("    }\n");
		}
		xs.append("}\n");
		xs.append("\n");
		
		// Generate auxiliary fetcher class (if needed)
		if (needsFetcher) {
			// The fetcher class serves the referenced documents the compiler fetched, so the
			// generated parser can resolve the same references offline.
			xs.append(CharBuffer.join3("@internal class ", metadataFetcherClass, " extends xscript.csdl.CsdlFetcher\n"));
			xs.append("{\n");

			int i = 1;
			StringMap.EntryList ns_xml_list = this.fetchedMap.entries();
			int ns_xml_count = ns_xml_list.length();
			for (int ns_xml_index = 0; ns_xml_index < ns_xml_count; ++ns_xml_index) {
				StringMap.Entry ns_xml = ns_xml_list.get(ns_xml_index);
				
				// Save cached schema to disk
				String ns = ns_xml.getKey();
				String xml = ns_xml.getValue();
				// For outputDir "/out" and namespace "A.B" the copy is "/out/proxy-A.B.xml"; lines
				// are trimmed but not compressed.
				String trimmedInputFile = proxyPrefixed(outputDir, CharBuffer.join2(ns, ".xml"));
				StringList trimmedInputLines = StringList.lines(xml).trimAll();
				String trimmedInputText = trimmedInputLines.joinLines();
				writing(trimmedInputFile);
				FileManager.createParent(trimmedInputFile);
				TextFileWriter.writeFile(trimmedInputFile, trimmedInputText);
				
				// Import schema as text
				xs.append(CharBuffer.join4(CharBuffer.join2("    constant text", IntFunction.toString(i)), " : string = @file \"", FileManager.unqualifiedName(trimmedInputFile), "\";\n"));
				++i;
			}
			
			xs.append("\n");
			xs.append("    function fetch(uri : string, ns : string) : string\n");
			xs.append("    {\n");

			xs.append("        void uri;\n");

			// The second pass walks the same unchanged map, so the numbering of the if lines
			// matches the constants above.
			i = 1;
			StringMap.EntryList fetchEntryList = this.fetchedMap.entries();
			int fetchEntryCount = fetchEntryList.length();
			for (int fetchEntryIndex = 0; fetchEntryIndex < fetchEntryCount; ++fetchEntryIndex) {
				StringMap.Entry fetchEntry = fetchEntryList.get(fetchEntryIndex);
				String fetchNs = fetchEntry.getKey();
				String fetchXml = fetchEntry.getValue();
				Ignore.valueOf_string(fetchXml);
				xs.append(CharBuffer.join2(CharBuffer.join6("        if (ns == \"", fetchNs, "\") return ", metadataFetcherClass, ".text", IntFunction.toString(i)), ";\n"));	
				++i;				
			}
			// With no fetched entries no line compares ns, so a "void ns;" line is written, like
			// the "void uri;" line above.
			if (i == 1) {
				xs.append("        void ns;\n");
			}
			xs.append("        return \"<Edmx/>\";\n");
			xs.append("    }\n");
			xs.append("}\n");
			xs.append("\n");
		}
		
		// Determine number of independent service classes to generate
		DataMethodList proxyMethods = List_filter_DataMethodList.call(dataMethods,
			dataMethod -> _lambda$generateSchema$0(dataMethod));
		// Only the methods the filter keeps get typed service functions; the entity sets and
		// singletons are counted with them for splitting.
		int splitCount = 1;
		boolean splitFlag = this.splitFlag;
		int splitEvery = this.splitEvery;
		int splitRest = 0;
		if (splitFlag) {
			// With 250 items and splitEvery 100, splitRest is 50 and splitCount becomes 3; with
			// 200 items there are 2 parts and no rest; fewer than splitEvery items give one class.
			// A count of 0 makes the % throw an ArithmeticException.
			splitRest = (entitySets.length() + singletons.length() + proxyMethods.length()) % splitEvery;
			splitCount = (entitySets.length() + singletons.length() + proxyMethods.length()) / splitEvery;
			int countServices = splitCount;
			if (splitRest > 0) {
				++countServices;
			}
			splitCount = countServices;
		}

		// Determine async mode of the service
		if ((asyncNone || getLegacyService() || legacyAnyService) && asyncAwait) {
			// Await style is dropped when no async is wanted or the service is a legacy kind.
			asyncAwait = false;
		}

		// No-async also cancels the legacy and result styles set by -legacy or
		// -proxy:JAVA_ASYNC_METHODS.
		if (asyncNone) {
			asyncLegacy = false;
			asyncResult = false;
		}

		String asyncAttributes = "";
		String asyncSuffix = ""; // "" or "Async"

		// For a non-legacy service with no async option the attributes are "@javaLegacyAsync
		// @javaResultAsync @swiftResultAsync "; await style adds the "Async" suffix to the offline
		// and online base class names.
		if (!getLegacyService() && !legacyAnyService) {
			if (asyncAwait) {
				asyncAttributes = CharBuffer.join2(asyncAttributes, "@if (swift) @swiftAsyncAwait ");
				asyncSuffix = "Async";
			}
			else if (asyncLegacy) {
				asyncAttributes = CharBuffer.join2(asyncAttributes, "@javaLegacyAsync @swiftLegacyAsync ");
			}
			else if (asyncResult) {
				asyncAttributes = CharBuffer.join2(asyncAttributes, "@javaResultAsync @swiftResultAsync ");
			}
			else {
				if (!asyncNone) {
					asyncAttributes = CharBuffer.join2(asyncAttributes, "@javaLegacyAsync @javaResultAsync ");
					asyncAttributes = CharBuffer.join2(asyncAttributes, "@swiftResultAsync ");
				}
			}
		}
		else {
			// Legacy services get only the Swift legacy async attribute unless async is off.
			if (!asyncNone) {
				asyncAttributes = "@swiftLegacyAsync ";
			}
		}

		// The provider type follows the service kind: offline first, then online, else the general
		// provider.
		String providerType = offlineService ? "xscript.data.DataSyncProvider" : onlineService ? "xscript.data.OnlineODataProvider" : "xscript.data.DataServiceProvider";
		// The base class is chosen in the order legacy, legacy any, offline, online, then the
		// plain DataService.
		String serviceBase = getLegacyService() ? "xscript.data.LegacyDataService" : legacyAnyService ? "xscript.data.LegacyAnyDataService" : offlineService ? CharBuffer.join2("xscript.data.OfflineDataService", asyncSuffix) : onlineService ? CharBuffer.join2("xscript.data.OnlineDataService", asyncSuffix) : "xscript.data.DataService";
		String serviceDecl = CharBuffer.join5(internalOrPublic(), asyncAttributes, "class ", serviceClassName, " extends ");
		String newDoc = "Creates the service.\n@param provider Provider that serves the data.";
		docComment(xs, 0, "Data service with typed access to the entity sets, singletons and methods of its metadata.");
		// When split, the top class extends the last part "<service><splitCount>", forming the
		// chain service, part N, ..., part 1, base class.
		if (splitCount > 1)
			xs.append(CharBuffer.join2(CharBuffer.join3(serviceDecl, serviceClassName, IntFunction.toString(splitCount)),  "\n"));
		else
			xs.append(CharBuffer.join3(serviceDecl, serviceBase,  "\n"));
		xs.append(		"{\n");
		if (getLegacyService()) {
			// The Swift declaration makes the legacy service generic over its provider.
			xs.append(CharBuffer.join7("    #declare as \"", internalOrOpenSwift(), "class ", swiftPrefix, "", serviceClassName, "<Provider: DataServiceProvider>: LegacyDataService<Provider>\" if (swift)\n"));
			xs.append("\n");
		}
		docComment(xs, 4, "Lock for reading and changing the metadata.");
		xs.append(		"    readonly property metadataLock : MetadataLock;\n");
		xs.append(		"\n");
		xs.append(		"    get metadataLock()\n");
		xs.append(		"    {\n");
		xs.append(CharBuffer.join3(		"        return ", metadataClass, ".lock;\n"));
		xs.append(		"    }\n");
		xs.append(		"\n");

		docComment(xs, 4, newDoc);
		// Plain services restrict this constructor to non-server builds; the server variant
		// further down accepts a null provider.
		if (!offlineService && !onlineService) {
			xs.append(		"    @if (!data.server)\n");
		}
		if (getLegacyService()) {
			xs.append(		"    @noCompile (swift)\n");
		}
		xs.append(CharBuffer.join3(		"    new(provider : ", providerType, ")\n"));
		xs.append(		"    {\n");
		xs.append(		"        super(provider);\n");
		// The constructor installs the shared metadata document into the provider before any
		// request is made.
		xs.append(CharBuffer.join3(		"        provider.metadata = ", metadataClass, ".document;\n"));
		String csdlFetcher = needsFetcher ? CharBuffer.join2(metadataParserClass, ".fetcher") : "null";
		String csdlOptions = CharBuffer.join2(metadataParserClass, ".options");
		String addIncludes = countIncludes == 0 ? "" : CharBuffer.join3(", ", metadataParserClass, ".include()");
		// The provider gets the same fetcher, options and includes as the generated parser, so a
		// later metadata refresh parses the same way.
		xs.append(CharBuffer.join3(		"        ProxyInternal.setCsdlFetcher(provider, ", csdlFetcher, ");\n"));
		xs.append(CharBuffer.join4(		"        ProxyInternal.setCsdlOptions(provider, ", csdlOptions, addIncludes, ");\n"));
		if (!noRefreshMetadata) {
			// The merge action lets a provider-side metadata refresh update the static metadata
			// properties.
			xs.append(CharBuffer.join3(		"        ProxyInternal.setMergeAction(provider, () => { ", metadataChangesClass, ".merge(provider.metadata); });\n"));
		}

		// An offline service builds an online companion of its own class on the same provider; the
		// setup-active check stops the companion's constructor from building another companion.
		if (offlineService) {
			xs.append(		"        if (!ProxyInternal.isOnlineSetupActive(provider))\n");
			xs.append(		"        {\n");
			xs.append(		"            ProxyInternal.onlineSetupStarting(provider);\n");
			xs.append(CharBuffer.join3(		"            let companion = new ", serviceClassName, "(provider);\n"));
			xs.append(CharBuffer.join3(		"            ProxyInternal.enableOnlineMode", (asyncAwait ? "Async" : ""), "(companion);\n"));
			xs.append(		"            this._online = companion;\n");
			xs.append(		"            ProxyInternal.onlineSetupFinished(provider);\n");
			xs.append(		"        }\n");
		}

		xs.append(		"    }\n");
		xs.append(		"\n");

		// Only plain services get the server constructor, which falls back to a metadata-only
		// provider named after the service.
		if (!getLegacyService() && !offlineService && !onlineService) {
			docComment(xs, 4, "Creates the service.\n@param provider Provider that serves the data, or null for one that serves only the metadata.");
			xs.append(		"    @if (data.server)\n");
			xs.append(CharBuffer.join3(		"    new(provider : ", providerType, "? = null)\n"));
			xs.append(		"    {\n");
			xs.append(CharBuffer.join3(		"        super(MetadataOnlyProvider.newIfNull(provider, \"", serviceClassName, "\"));\n"));
			xs.append(CharBuffer.join3(		"        this.provider.metadata = ", metadataClass, ".document;\n"));
			xs.append(CharBuffer.join3(		"        ProxyInternal.setCsdlFetcher(this.provider, ", csdlFetcher, ");\n"));
			xs.append(CharBuffer.join4(		"        ProxyInternal.setCsdlOptions(this.provider, ", csdlOptions, addIncludes, ");\n"));
			xs.append(		"    }\n");
		}

		if (getLegacyService()) {
			// The Swift legacy init uses nil where the other targets use null.
			String fetcher = needsFetcher ? CharBuffer.join3(swiftPrefix, metadataParserClass, ".fetcher") : "nil";
			String swiftOptions = CharBuffer.join3(swiftPrefix, metadataParserClass, ".options");
			xs.append("\n");
			xs.append("    #begin swift\n");
			xs.append("        public override init(provider: Provider)\n");
			xs.append("        {\n");
			xs.append("            super.init(provider: provider)\n");
			xs.append(CharBuffer.join4(		"            self.provider.metadata = ", swiftPrefix, metadataClass, ".document\n"));
			xs.append(CharBuffer.join3(		"            ProxyInternal.setCsdlFetcher(provider: self.provider, fetcher: ", fetcher, ");\n"));
			xs.append(CharBuffer.join4(		"            ProxyInternal.setCsdlOptions(provider: self.provider, options: ", swiftOptions, addIncludes, ");\n"));
			xs.append("        }\n");
			xs.append("    #end\n");
		}
		
		// Offline services keep their online companion in a private field and expose it through
		// the online property.
		if (offlineService) {
			xs.append(CharBuffer.join3(		"    @private property _online : ", serviceClassName, "?;\n"));
			xs.append(		"\n");
			docComment(xs, 4, "Companion of this service that works online, or this service if it has none.");
			xs.append(CharBuffer.join3(		"    @public readonly property online : ", serviceClassName, ";\n"));
			xs.append(		"\n");
			xs.append(		"    get online()\n");
			xs.append(		"    {\n");
			xs.append(		"        let companion = this._online;\n");
			xs.append(		"        if (companion != null)\n");
			xs.append(		"        {\n");
			xs.append(		"            return companion;\n");
			xs.append(		"        }\n");
			xs.append(		"        else\n");
			xs.append(		"        {\n");
			xs.append(		"            return this;\n");
			xs.append(		"        }\n");
			xs.append(		"    }\n");
		}

		// Offline services get no refreshMetadata function.
		if (!offlineService) {
			xs.append(		"\n");
			// The instance lock is only needed when refresh actually merges.
			String refreshInstanceLock = noRefreshMetadata ? "" : "@instanceLock ";
			docComment(xs, 4, "Loads the metadata of the service again and merges its changes into the metadata properties.");
			xs.append("    @csAsync @jsAsync\n");
			if (!asyncNone) {
				xs.append("    @javaAsync (asyncFunction)\n");
				xs.append("    @swiftAsync (asyncFunction)\n");
			}
			xs.append(CharBuffer.join3(		"    ", refreshInstanceLock, "function refreshMetadata() : void\n"));
			xs.append(		"    {\n");

			if (!noRefreshMetadata) {
				if (getLegacyService()) {
					String legacyFetcher = needsFetcher ? CharBuffer.join3(swiftPrefix, metadataParserClass, ".fetcher") : "nil";
					String legacyOptions = CharBuffer.join3(swiftPrefix, metadataParserClass, ".options");
					String changes = CharBuffer.join2(swiftPrefix, metadataChangesClass);
					xs.append(  "        #begin swift\n");
					xs.append(CharBuffer.join7(		"            try ProxyInternal.refreshMetadata(generic: self, fetcher: ", legacyFetcher, ", options: ", legacyOptions, ", mergeAction: { ", changes, ".merge(metadata: self.metadata) });\n"));
					xs.append(  "        #end\n");
				}
				else {
					String csdlFetcherExpr = needsFetcher ? CharBuffer.join2(metadataParserClass, ".fetcher") : "null";
					String csdlOptionsExpr = CharBuffer.join2(metadataParserClass, ".options");
					// Refresh reloads the metadata with the same fetcher and options and then
					// merges the changes into the static properties.
					xs.append(CharBuffer.join8(		"        xscript.data.ProxyInternal.refreshMetadata", "(this, ", csdlFetcherExpr, ", ", csdlOptionsExpr, ", () => { ", metadataChangesClass, ".merge(this.metadata); });\n"));
				}
			}
			else {
				// With refresh disabled the function body calls the library routine for that case
				// instead.
				xs.append(		"        xscript.data.ProxyInternal.noRefreshMetadata();\n");
			}
			xs.append(		"    }\n");
		}

		if (!getLegacyService() && !legacyAnyService) {
			// Non-legacy services repeat the entity set and singleton properties as statics on the
			// service class itself.
			if (entitySets.length() != 0) {
				xs.append(		"\n");
				int propEntitySetCount = entitySets.length();
				for (int propEntitySetIndex = 0; propEntitySetIndex < propEntitySetCount; ++propEntitySetIndex) {
					EntitySet propEntitySet = entitySets.get(propEntitySetIndex);
					String entitySetPrettyName = prettyMetadata(propEntitySet.getLocalName());
					docComment(xs, 4, CharBuffer.join3("Entity set ", propEntitySet.getLocalName(), "."));
					xs.append(CharBuffer.join9(		"    @metaProperty ", readonlyOrAtomic, "static property ", entitySetPrettyName, " : xscript.data.EntitySet = ", metadataParserClass, ".parsed.getEntitySet(\"", propEntitySet.getResourcePath(), "\");\n"));
					// These change lines come after the metadata class lines in metadataChanges,
					// so merge copies the already reassigned metadata properties.
					this.metadataChanges.add(CharBuffer.join7(serviceClassName, ".", entitySetPrettyName, " = ", metadataClass, ".EntitySets.", entitySetPrettyName));
				}
			}

			if (singletons.length() != 0) {
				xs.append(		"\n");
				int propSingletonCount = singletons.length();
				for (int propSingletonIndex = 0; propSingletonIndex < propSingletonCount; ++propSingletonIndex) {
					EntitySet propSingleton = singletons.get(propSingletonIndex);
					String singletonPropPrettyName = prettyMetadata(propSingleton.getLocalName());
					docComment(xs, 4, CharBuffer.join3("Singleton ", propSingleton.getLocalName(), "."));
					xs.append(CharBuffer.join9(		"    @metaProperty ", readonlyOrAtomic, "static property ", singletonPropPrettyName, " : xscript.data.EntitySet = ", metadataParserClass, ".parsed.getSingleton(\"", propSingleton.getResourcePath(), "\");\n"));
					this.metadataChanges.add(CharBuffer.join7(serviceClassName, ".", singletonPropPrettyName, " = ", metadataClass, ".Singletons.", singletonPropPrettyName));
				}
			}
		}

		// Combine entity sets and singletons
		EntitySetList entitySetsAndSingletons = new EntitySetList();
		// Entity sets come before singletons, the same order that the split counting assumed.
		entitySetsAndSingletons.addAll(entitySets);
		entitySetsAndSingletons.addAll(singletons);
		
		// Collected so that a lookup set keeps set-based names when some set's class name equals
		// its entity type class.
		StringSet esClassNames = new StringSet();
		int esItemCount = entitySetsAndSingletons.length();
		for (int esItemIndex = 0; esItemIndex < esItemCount; ++esItemIndex) {
			EntitySet esItem = entitySetsAndSingletons.get(esItemIndex);
			String esClass = prettyClass(esItem.getLocalName(), false);
			esClassNames.add(esClass);
		}

		// Generate service proxy methods for EntitySets/Singletons.
		StringList splitBatches = new StringList();
		// loopCount counts blocks in the current part, everyPart holds their text, and partCount
		// is the part being filled.
		int loopCount = 0;
		CharBuffer everyPart = new CharBuffer();
		int partCount = 1;
		
		// With await style the query goes through a library helper instead of the service's own
		// executeQuery.
		String invokeExecuteQuery = "this.executeQuery(";
		if (asyncAwait) {
			invokeExecuteQuery = "xscript.data.ProxyInternal.executeQuery(this, ";
		}

		int loopEntitySetCount = entitySetsAndSingletons.length();
		for (int loopEntitySetIndex = 0; loopEntitySetIndex < loopEntitySetCount; ++loopEntitySetIndex) {
			EntitySet loopEntitySet = entitySetsAndSingletons.get(loopEntitySetIndex);

			EntityType loopEntityType = loopEntitySet.getEntityType();

			String esProp = prettyMetadata(loopEntitySet.getLocalName());
			String esClass = prettyClass(loopEntitySet.getLocalName(), false);
			String etClass = targetClassForStructureType(loopEntityType, false);

			// Determine names of one-based getters (to avoid name collision)
			String getMany = CharBuffer.join2("get", esClass);
			// For a set "Customers" the names are getCustomers and fetchCustomers; the
			// single-entity names add "1", or "_1" when the class name ends in a digit, while
			// singletons use the plain names.
			String fetchMany = CharBuffer.join2("fetch", esClass);
			
			String oneSuffix = endsWithDigit(esClass) ? "_1" : "1";
			String getOne = loopEntitySet.isSingleton() ? getMany : CharBuffer.join2(getMany, oneSuffix);
			String fetchOne = loopEntitySet.isSingleton() ? fetchMany : CharBuffer.join2(fetchMany, oneSuffix);

			// A set with this local name gets an optional query and a fallback that creates a new
			// client registration.
			final boolean clientRegistration = StringOperator.equal(loopEntitySet.getLocalName(), "ClientRegistrationSet");
			// The lookup set of an entity type, when no set has the entity type's class name, is
			// addressed by that type name, so set "Customers" of type "Customer" gives
			// getCustomer.
			if (!loopEntitySet.isSingleton() && !esClassNames.has(etClass) && NullableObject.hasValue(ds.getMetadata().getLookupSets().get(loopEntityType.getQualifiedName()), loopEntitySet)) {
				// Lookup sets are addressed by entity type name
				getOne = CharBuffer.join2("get", etClass);
				fetchOne = CharBuffer.join2("fetch", etClass);
			}
			
			// Determine names for one-based-getters that take a key (to avoid name collision)
			String getOneWithKey = CharBuffer.join2(getOne, "WithKey");
			// The key-taking variants add "WithKey" to the single-entity names.
			String fetchOneWithKey = CharBuffer.join2(fetchOne, "WithKey");

			// Avoid name collisions with data methods
			int getCount = 1;
			// A data method with the same lowercased local name makes the clashing name take a
			// counter suffix; getOne and getMany share getCount, so with a method "getCustomer"
			// the name becomes "getCustomer1" and the next clash uses 2.
			int fetchCount = 1;
			int method_count = dataMethods.length();
			for (int method_index = 0; method_index < method_count; ++method_index) {
				DataMethod method = dataMethods.get(method_index);			
				if (StringOperator.equal(StringFunction.toLowerCase(method.getLocalName()), StringFunction.toLowerCase(getOne))) {
					String getSuffix = CharBuffer.join2((endsWithDigit(getOne) ? "_" : ""), IntFunction.toString(getCount));
					getOne = CharBuffer.join2(getOne, getSuffix);
					++getCount;
				}
				else if (StringOperator.equal(StringFunction.toLowerCase(method.getLocalName()), StringFunction.toLowerCase(fetchOne))) {
					String fetchSuffix = CharBuffer.join2((endsWithDigit(fetchOne) ? "_" : ""), IntFunction.toString(fetchCount));
					fetchOne = CharBuffer.join2(fetchOne, fetchSuffix);
					++fetchCount;
				}
				if (StringOperator.equal(StringFunction.toLowerCase(method.getLocalName()), StringFunction.toLowerCase(getMany))) {
					String getManySuffix = CharBuffer.join2((endsWithDigit(getMany) ? "_" : ""), IntFunction.toString(getCount));
					getMany = CharBuffer.join2(getMany, getManySuffix);
					++getCount;
				}
				else if (StringOperator.equal(StringFunction.toLowerCase(method.getLocalName()), StringFunction.toLowerCase(fetchMany))) {
					String fetchManySuffix = CharBuffer.join2((endsWithDigit(fetchMany) ? "_" : ""), IntFunction.toString(fetchCount));
					fetchMany = CharBuffer.join2(fetchMany, fetchManySuffix);
					++fetchCount;
				}
			}
			
			// Generate one-based methods for entity set or singleton
			String oneResult = targetName(loopEntityType);
			// Each set's functions are built in their own buffer so they can go straight into the
			// service class or into a split part.
			CharBuffer fun = new CharBuffer();
			String setKind = loopEntitySet.isSingleton() ? "singleton " : "entity set ";
			String setDoc = CharBuffer.join3(setKind, loopEntitySet.getLocalName(), ".\n");
			String setRequestDoc = requestDoc("headers", "options");
			fun.append("\n");
			docComment(fun, 4, CharBuffer.join4("Returns the entity of ", setDoc, "@param query Query that selects the entity.\n", CharBuffer.join2(setRequestDoc, "@return The entity.")));
			fun.append("    @csAsync @jsAsync\n");
			fun.append("    @javaAsync (asyncFunction)\n");
			fun.append("    @swiftAsync (asyncFunction)\n");
			fun.append(CharBuffer.join3("    @swiftName ", fetchOne, "(matching, headers, options)\n"));
			// Singletons and the client registration set take an optional query; other sets
			// require one.
			fun.append(CharBuffer.join9("    function ", getOne, "(query : xscript.data.DataQuery", (loopEntitySet.isSingleton() || clientRegistration) ? "? = null" : "", ", headers : xscript.http.HttpHeaders? = null", ", options : xscript.data.RequestOptions? = null", ") : ", oneResult, "\n"));
			fun.append("    {\n");
			if (loopEntitySet.isSingleton() || clientRegistration) {
				fun.append("        let query = DataQuery.newIfNull(query);\n");				
			}
			if (clientRegistration) {
				
				// With -pretty the GUID property name is lowercased at the start to match the
				// pretty property name.
				String clientGUID = getPrettyNames() ? "clientGUID" : "ClientGUID";

				// When the set holds no client registration, a new unsaved one with a random GUID
				// is returned instead of null.
				fun.append(CharBuffer.join9("        let client = nullable(", oneResult, ").cast(", invokeExecuteQuery, "query.fromDefault(", metadataClass, (loopEntitySet.isSingleton() ? ".Singletons." : ".EntitySets."), esProp, "), headers, options).getOptionalEntity());\n"));
				fun.append("        if (client == null)\n");
				fun.append("        {\n");
				fun.append("            let newClient = new ClientRegistration();\n");
				fun.append(CharBuffer.join3("            newClient.", clientGUID, " = xscript.data.GuidValue.random();\n"));
				fun.append("            return newClient;\n");
				fun.append("        }\n");
				fun.append("        else\n");
				fun.append("        {\n");
				fun.append("            return client;\n");
				fun.append("        }\n");
			}
			else {
				// Entity sets read from EntitySets and singletons from Singletons, and the query
				// must yield exactly one entity.
				fun.append(CharBuffer.join9("        return ", oneResult, ".cast(", invokeExecuteQuery, "query.fromDefault(", metadataClass, (loopEntitySet.isSingleton() ? ".Singletons." : ".EntitySets."), esProp, "), headers, options).getRequiredEntity());\n"));
			}
			fun.append("    }\n");
		
			StringList keyNames = new StringList();
			// Key parameter names and typed parameter declarations are built once and reused by
			// the WithKey function.
			StringList keyNamesWithTypes = new StringList();

			PropertyList keyPropertyList = loopEntityType.getKeyProperties();
			int keyPropertyCount = keyPropertyList.length();
			for (int keyPropertyIndex = 0; keyPropertyIndex < keyPropertyCount; ++keyPropertyIndex) {
				Property keyProperty = keyPropertyList.get(keyPropertyIndex);
				String xsPropName = targetProperty(keyProperty, loopEntityType);
				String xsPropType = targetName(keyProperty.getType(), keyProperty.isNullable());
				keyNames.add(xsPropName);
				// Nullable non-list key properties get "?" on their parameter type.
				keyNamesWithTypes.add(CharBuffer.join4(xsPropName, " : ", xsPropType, (keyProperty.isNullable() && !keyProperty.getType().isList()) ? "?" : ""));
			}

			// Singletons have no key, so they get neither a WithKey function nor a many-entity
			// function.
			if (!loopEntitySet.isSingleton()) {
				CharBuffer keyDoc = new CharBuffer();
				int keyDocCount = keyNames.length();
				for (int keyDocIndex = 0; keyDocIndex < keyDocCount; ++keyDocIndex) {
					keyDoc.append(CharBuffer.join5("@param ", keyNames.get(keyDocIndex), " Key property ", keyPropertyList.get(keyDocIndex).getName(), ".\n"));
				}
				fun.append("\n");
				docComment(fun, 4, CharBuffer.join5("Returns the entity with the given key from ", setDoc, ObjectFunction.toString(keyDoc), "@param query Query with further options, if any.\n", CharBuffer.join2(setRequestDoc, "@return The entity.")));
				fun.append("    @csAsync @jsAsync\n");
				fun.append("    @javaAsync (asyncFunction)\n");
				fun.append("    @swiftAsync (asyncFunction)\n");
				fun.append(CharBuffer.join5("    @swiftName ", fetchOneWithKey, "(", keyNames.join(", "), ", query, headers, options)\n"));
				fun.append(CharBuffer.join2(CharBuffer.join5("    function ", getOneWithKey, "(", keyNamesWithTypes.join(", "), ", query : xscript.data.DataQuery? = null"), CharBuffer.join5(", headers : xscript.http.HttpHeaders? = null", ", options : xscript.data.RequestOptions? = null", ") : ", oneResult, "\n")));
				fun.append("    {\n");
				fun.append("        let query = DataQuery.newIfNull(query);\n");
				// The WithKey function only adds the key to the query and delegates to the
				// single-entity function.
				fun.append(CharBuffer.join7("        return this.", getOne, "(query.withKey(", oneResult, ".key(", keyNames.join(", "), ")), headers, options);\n"));
				fun.append("    }\n");

				// Generate methods returning all entities of the entity set
				String manyResults = targetName(DataType.listOf(loopEntityType));
				// The many-entity function returns the typed list built by the entity's list
				// function.
				fun.append("\n");
				docComment(fun, 4, CharBuffer.join4("Returns the entities of ", setDoc, "@param query Query that selects the entities, if any.\n", CharBuffer.join2(setRequestDoc, "@return The entities.")));
				fun.append("    @csAsync @jsAsync\n");
				fun.append("    @javaAsync (asyncFunction)\n");
				fun.append("    @swiftAsync (asyncFunction)\n");
				fun.append(CharBuffer.join3("    @swiftName ", fetchMany, "(matching, headers, options)\n"));
				fun.append(CharBuffer.join8("    function ", getMany, "(query : xscript.data.DataQuery? = null", ", headers : xscript.http.HttpHeaders? = null", ", options : xscript.data.RequestOptions? = null", ") : ", manyResults, "\n"));
				fun.append(		"    {\n");
				// Derived entity types have a numbered list function, so an entity with one
				// supertype calls "list2"; this matches the suffix generateStruct writes.
				String overloadSuffix = loopEntityType.hasSupertype() ? IntFunction.toString(1 + superCount(loopEntityType)) : "";
				String convertResult = CharBuffer.join3(oneResult, ".list", overloadSuffix);
				fun.append(		"        let query = DataQuery.newIfNull(query);\n");
				fun.append(CharBuffer.join9(	"        return ", convertResult, "(", invokeExecuteQuery, "query.fromDefault(", metadataClass, ".EntitySets.", esProp, "), headers, options).getEntityList());\n"));
				fun.append(		"    }\n");
			}

			// Without splitting each block goes straight into the class; with splitting a batch
			// closes whenever loopCount reaches splitEvery.
			if (splitCount == 1) {
				xs.append(fun.toString());
			}
			else {
				++loopCount;
				everyPart.append(fun.toString());
				if (loopCount == splitEvery) {
					splitBatches.add(everyPart.toString());	
					everyPart.clear();
					loopCount = 0;
					++partCount;
				}
				// The last, shorter batch is added when the final part reaches splitRest blocks;
				// with no rest the last full batch was already added above.
				if (splitRest > 0 && partCount == splitCount && loopCount == splitRest) {
					splitBatches.add(everyPart.toString());
				}
			}
		}

		// Methods continue the same batching, so entity sets and methods can share a part.
		int proxyMethodCount = proxyMethods.length();
		for (int proxyMethodIndex = 0; proxyMethodIndex < proxyMethodCount; ++proxyMethodIndex) {
			DataMethod proxyMethod = proxyMethods.get(proxyMethodIndex);
			// The mangled name decides the function name, so overloads appended by
			// processOverloadedMethods get distinct names.
			String methodPrettyName = prettyMethod(proxyMethod.getMangledName());
			
			ParameterList parameters = proxyMethod.getParameters();
			DataType returnType = proxyMethod.getReturnType();
			// DataType.unknown marks a method without a result.
			boolean voidResult = (returnType == DataType.unknown);
			String xsReturnType = targetName(returnType, proxyMethod.isNullable());
			StringList xsFormalParams = new StringList();
			StringList xsFormalParamsWithType = new StringList();
			String xsBindParam = null;
			// The binding parameter is not sent as a parameter, so it is not counted in the
			// parameter list capacity.
			int countNonBindingParameters = proxyMethod.getParameters().length() - (proxyMethod.isBound() ? 1 : 0);
			StringList xsInvokeParams = new StringList().addThis(
				(countNonBindingParameters == 0) ? "xscript.data.ParameterList.empty" : 
				CharBuffer.join2(
					CharBuffer.join2("new xscript.data.ParameterList(", IntFunction.toString(countNonBindingParameters)), ")"
				)
			);
			
			// Rename request parameters that clash with method parameter names
			boolean firstParam = true;
			// A method parameter named headers or options renames both request parameters, and one
			// named query renames the query parameter to dataQuery.
			String requestHeaders = "headers";
			String requestOptions = "options";
			String query = "query";
			CharBuffer paramDoc = new CharBuffer();
			
			int param_count = parameters.length();
			for (int param_index = 0; param_index < param_count; ++param_index) {
				Parameter param = parameters.get(param_index);
				String xsParamName = targetParameterForDataMethod(param);
				if (StringOperator.equal(xsParamName, "headers") || StringOperator.equal(xsParamName, "options")) {
					requestHeaders = "requestHeaders";
					requestOptions = "requestOptions";
				}
				if (StringOperator.equal(xsParamName, "query")) {
					query = "dataQuery";
				}
				xsFormalParams.add(xsParamName);
				paramDoc.append(CharBuffer.join5("@param ", xsParamName, " Parameter ", param.getName(), ".\n"));
				
				String xsParamType = targetName(param.getType(), param.isNullable());
				// The first parameter of a bound method becomes a BindingPath argument instead of
				// its declared type.
				if (proxyMethod.isBound() && firstParam) {
					xsParamType = "xscript.data.BindingPath";
				}
				else if (param.isNullable() && !param.getType().isList()) {
					xsParamType = CharBuffer.join2(xsParamType, "?");
				}
				xsFormalParamsWithType.add(CharBuffer.join3(xsParamName, " : ", xsParamType));

				// The binding parameter is applied with bind() rather than passed in the parameter
				// list.
				if (proxyMethod.isBound() && firstParam) {
					xsBindParam = xsParamName;
				}
				else {
					// For example ".with(\"Count\", xscript.data.IntValue.of(count))".
					xsInvokeParams.add(CharBuffer.join5(".with(\"", param.getName(), "\", ", convertParameter(xsParamName, param.getType(), param.isNullable()), ")"));
				}
				
				firstParam = false;
			}
			xsFormalParams.add(query);
			xsFormalParams.add(requestHeaders);
			xsFormalParams.add(requestOptions);
			
			String boundOrImports = proxyMethod.isBound()
				? (proxyMethod.isAction() ? "BoundActions" : "BoundFunctions")
				: (proxyMethod.isAction() ? "ActionImports" : "FunctionImports");
			// For example "SvcMetadata.ActionImports.doIt"; bound methods use BoundActions or
			// BoundFunctions.
			String xsImportName = CharBuffer.join5(metadataClass, ".", boundOrImports, ".", prettyMethod(proxyMethod.getName()));

			// A bound method is addressed through its parent's overload map, and the key of the
			// entry holding this exact method is appended as getOverload("key").
			if (proxyMethod.isBound()) {
				// Address a bound method through its overload key
				DataMethod overloadParent = ds.getMetadata().getDataMethod(proxyMethod.getQualifiedName());

				DataMethodMap.EntryList overloadEntryList = overloadParent.getOverloadMap().entries();
				int overloadEntryCount = overloadEntryList.length();
				for (int overloadEntryIndex = 0; overloadEntryIndex < overloadEntryCount; ++overloadEntryIndex) {
					DataMethodMap.Entry overloadEntry = overloadEntryList.get(overloadEntryIndex);
					String overloadKey = overloadEntry.getKey();
					DataMethod overloadMethod = overloadEntry.getValue();
					
					if (proxyMethod == overloadMethod) {
						xsImportName = CharBuffer.join4(xsImportName, ".getOverload(", StringFunction.toJSON(overloadKey), ")");						
						break;
					}
				}
			}
			
			String optionalBind = "";
			if (xsBindParam != null) {
				optionalBind = CharBuffer.join3(".bind(", xsBindParam, ")");
			}
			// For example "query.bind(order).invoke(SvcMetadata.BoundActions.approve, new
			// xscript.data.ParameterList(1).with(...))".
			String xsQueryInvoke = CharBuffer.join7(query, optionalBind, ".invoke(", xsImportName, ", ", xsInvokeParams.join(""), ")");
			String xsResultValue = "";
			
			// A void result returns the executeQuery call itself; any other result appends
			// getCheckedResult(), which convertResult later replaces for enums.
			if (StringOperator.equal(xsReturnType, "void")) {
				xsResultValue = CharBuffer.join7(invokeExecuteQuery, xsQueryInvoke, ", ", requestHeaders, ", ", requestOptions, ")");
			}
			else {
				xsResultValue = CharBuffer.join7(invokeExecuteQuery, xsQueryInvoke, ", ", requestHeaders, ", ", requestOptions, ").getCheckedResult()");
			}
			// Nullable non-list results get "?"; lists stay non-null list types.
			String xsMaybeNull = proxyMethod.isNullable() && !returnType.isList() ? "?" : "";
			String functionOrAction = proxyMethod.isAction() ? "Action" : "Function";
			
			CharBuffer methodFun = new CharBuffer();
			methodFun.append("\n");
			docComment(methodFun, 4, CharBuffer.join8("Calls ", StringFunction.toLowerCase(functionOrAction), " ", proxyMethod.getLocalName(), ".\n", ObjectFunction.toString(paramDoc),
				CharBuffer.join3("@param ", query, " Query with further options, if any.\n"), CharBuffer.join2(requestDoc(requestHeaders, requestOptions), voidResult ? "" : "@return The result.")));
			methodFun.append("    @csAsync @jsAsync\n");
			methodFun.append(CharBuffer.join3("    @javaAsync (async", functionOrAction, ")\n"));
			methodFun.append(CharBuffer.join3("    @swiftAsync (async", functionOrAction, ")\n"));
			// Request parameters follow the method parameters, each defaulting to null.
			methodFun.append(CharBuffer.join2(CharBuffer.join8("    function ", methodPrettyName, "(", xsFormalParamsWithType.join(", "),  xsFormalParamsWithType.isEmpty() ? "" : ", ", query, " : xscript.data.DataQuery? = null", ", "), CharBuffer.join9(requestHeaders, " : xscript.http.HttpHeaders? = null", ", ", requestOptions, " : xscript.data.RequestOptions? = null", ") : ", xsReturnType, xsMaybeNull, "\n")));
			methodFun.append("    {\n");
			methodFun.append(CharBuffer.join5("        let ", query, " = DataQuery.newIfNull(", query, ");\n"));
			
			// Void methods evaluate the call with "void" so nothing is returned.
			if (voidResult) {
				methodFun.append(CharBuffer.join3("        void ", xsResultValue, ";\n"));
			}
			else {
				// convertResult may register enum converters as a side effect.
				xsResultValue = convertResult(xsResultValue, returnType, proxyMethod.isNullable());
				methodFun.append(CharBuffer.join3("        return ", xsResultValue, ";\n"));
			}
			
			methodFun.append("    }\n");

			if (splitCount == 1) {
				xs.append(methodFun.toString());
			}
			else {
				++loopCount;
				everyPart.append(methodFun.toString());
				if (loopCount == splitEvery) {
					splitBatches.add(everyPart.toString());	
					everyPart.clear();
					loopCount = 0;
					++partCount;
				}
				if (splitRest > 0 && (partCount == splitCount) && (loopCount == splitRest)) {
					splitBatches.add(everyPart.toString());				
				}
			}
		}
		
		// Closes the main service class; split parts follow as separate classes.
		xs.append("}\n");

		if (splitCount > 1) {
			// Checks that the batching above produced exactly one batch per counted part.
			Assert.isTrue(splitCount == splitBatches.length(), "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/proxy/compiler/ProxyCompiler_generate.xs:1359:9");
			int splitIndex = 1;
			int splitBatch_count = splitBatches.length();
			for (int splitBatch_index = 0; splitBatch_index < splitBatch_count; ++splitBatch_index) {
				String splitBatch = splitBatches.get(splitBatch_index);
				xs.append("\n");

				docComment(xs, 0, CharBuffer.join3("Part of the typed access that ", serviceClassName, " extends."));
				// Parts are abstract; part 1 extends the base class and each later part extends
				// the one before it.
				String splitServiceDecl = CharBuffer.join2(CharBuffer.join5(internalOrPublic(), asyncAttributes, "abstract class ", serviceClassName, IntFunction.toString(splitIndex)), " extends ");
				if (splitIndex == 1) 
					xs.append(CharBuffer.join3(splitServiceDecl, serviceBase,  "\n"));
				else
					xs.append(CharBuffer.join2(CharBuffer.join3(splitServiceDecl, serviceClassName, IntFunction.toString(splitIndex - 1)),  "\n"));
				xs.append(		"{\n");
				if (getLegacyService()) {
					if (splitIndex == 1) {
						xs.append(CharBuffer.join7("    #declare as \"", internalOrOpenSwift(), "class ", swiftPrefix, "", CharBuffer.join2(serviceClassName, IntFunction.toString(splitIndex)), "<Provider: DataServiceProvider>: LegacyDataService<Provider>\" if (swift)\n\n"));
					}
					else {
						xs.append(	CharBuffer.join2(CharBuffer.join5("    #declare as \"", internalOrOpenSwift(), "class ", swiftPrefix, ""), CharBuffer.join6(CharBuffer.join2(serviceClassName, IntFunction.toString(splitIndex)), "<Provider: DataServiceProvider>: ", swiftPrefix, "", CharBuffer.join2(serviceClassName, IntFunction.toString(splitIndex - 1)), "<Provider>\" if (swift)\n\n")));
					}
				}
				if (getLegacyService()) {
					xs.append(		"    @noCompile (swift)\n");
				}
				docComment(xs, 4, newDoc);
				// Each part forwards the provider to its base, so only the main class's
				// constructor does the setup.
				xs.append(CharBuffer.join3(		"    new(provider : ", providerType, ")\n"));
				xs.append(		"    {\n");
				xs.append(		"        super(provider);\n");
				xs.append(		"    }\n");
				
				if (getLegacyService()) {
					xs.append("\n");
					xs.append("    #begin swift\n");
					xs.append("        public override init(provider: Provider)\n");
					xs.append("        {\n");
					xs.append("            super.init(provider: provider)\n");
					xs.append("        }\n");
					xs.append("    #end\n");
				}

				xs.append(splitBatch);
				xs.append(		"}\n");
				++splitIndex;
			}
		}

		// Generate enum conversions
		EnumConversion.generateAll(this, xs);
		
		// Generate wrapper elements for list of basic types
		StringList basicLists = this.basicLists.values();
		// The converters were written just before this loop because their targetName calls can add
		// more basic list names; sorting keeps the list classes in a stable order.
		basicLists.sort();
		int basicType_count = basicLists.length();
		for (int basicType_index = 0; basicType_index < basicType_count; ++basicType_index) {
			
			String basicType = basicLists.get(basicType_index);
			
			String listItemType = basicType;			
			
			// An entry "int?" gives the item name "int" and the suffix "?", which mark a list with
			// nullable items.
			String itemTypeNotNullable = StringFunction.removeSuffix(listItemType, "?");
			String optQuery = StringFunction.slice(listItemType, itemTypeNotNullable.length());
			// Items of open-enum simple types use their base type name instead of the simple type
			// name.
			String simpleEnumBase = this.simpleEnums.get(itemTypeNotNullable);
			if (simpleEnumBase != null) {
				basicType = simpleEnumBase;
			}
			
			xs.append("\n");
			docComment(xs, 0, CharBuffer.join3("List of values of type ", itemTypeNotNullable, optQuery.length() != 0 ? " or nulls." : "."));
			xs.append("@throws (none)\n");
			if (simpleEnumBase != null) {
				SimpleType enumSimpleType = ds.getMetadata().getSimpleType(itemTypeNotNullable);
				String targetEnum = targetClassForSimpleType(enumSimpleType);
				
				if (StringFunction.endsWith(listItemType, "?")) {
					// Lists of open enums extend EnumList or EnumList_nullable with the enum class
					// and its base type.
					xs.append(CharBuffer.join9(internalOrPublic(), maybeGenericList(), "class ", listName(CharBuffer.join2(targetEnum, optQuery)), " extends EnumList_nullable(", targetEnum, ", ", basicType, ")\n"));
				}
				else {
					xs.append(CharBuffer.join9(internalOrPublic(), maybeGenericList(), "class ", listName(CharBuffer.join2(targetEnum, optQuery)), " extends EnumList(", targetEnum, ", ", basicType, ")\n"));
				}
			}
			else if (ds.getMetadata().getEnumTypes().has(itemTypeNotNullable)) {
				EnumType enumType = ds.getMetadata().getEnumType(itemTypeNotNullable);
				String enumTargetName = targetClassForEnumType(enumType);
				String enumBase = enumType.getBaseType().getName();
				
				if (StringFunction.endsWith(listItemType, "?")) {
					// Lists of regular enum types extend EnumList or EnumList_nullable with the
					// enum class and its base name.
					xs.append(CharBuffer.join9(internalOrPublic(), maybeGenericList(), "class ", listName(CharBuffer.join2(enumTargetName, optQuery)), " extends EnumList_nullable(", enumTargetName, ", ", enumBase, ")\n"));
				}
				else {
					xs.append(CharBuffer.join9(internalOrPublic(), maybeGenericList(), "class ", listName(CharBuffer.join2(enumTargetName, optQuery)), " extends EnumList(", enumTargetName, ", ", enumBase, ")\n"));
				}
			}
			else {
				// For example "int?" gives "class ListOfNullableInt extends List(int?)".
				xs.append(CharBuffer.join6(internalOrPublic(), "class ", listName(listItemType), " extends List(", listItemType, ")\n"));
			}

			boolean nullableItems = StringFunction.endsWith(listItemType, "?");
			String shareFunction = nullableItems ? "shareNullable" : "share";

			String basicTypeNotNullable = StringFunction.removeSuffix(basicType, "?");
			String itemTypeConstant = "";
			boolean itemTypeIsEnum = false;

			if (simpleEnumBase != null) {
				// Open-enum lists type their dynamic values with the basic type constant of the
				// base type.
				itemTypeConstant = CharBuffer.join2("xscript.data.BasicType.", StringFunction.toUpperCase(basicTypeNotNullable));
			} else if (basicListsOfEnum.has(itemTypeNotNullable)) {
				// Enum item lists are converted through the enum type's dynamicList, using the
				// metadata path that targetName recorded.
				itemTypeConstant = basicListsOfEnum.getRequired(itemTypeNotNullable);
				itemTypeIsEnum = true;
			} else {
				// The item name becomes an upper-case constant with "_" at each lower-to-upper
				// change: "LocalDateTime" gives "LOCAL_DATE_TIME" and "int" gives "INT".
				CharBuffer cb = new CharBuffer();
				int n = itemTypeNotNullable.length();
				for (int charIndex = 0; charIndex < n; ++charIndex) {
					char c = itemTypeNotNullable.charAt(charIndex);

					if (charIndex > 0
						&& CharFunction.isUpperCase(c)
						&& CharFunction.isLowerCase(listItemType.charAt(charIndex - 1))
						)
						cb.add('_');
					
					cb.add(CharFunction.toUpperCase(c));
				}
				itemTypeConstant = cb.toString();
				switch (itemTypeConstant) {
				case "DATA_PATH":
					// The one exception is "DATA_PATH", whose constant is PATH.
					itemTypeConstant = "PATH";
					break;
				}
				itemTypeConstant = CharBuffer.join2("xscript.data.BasicType.", itemTypeConstant);
			}

			xs.append(		"{\n");
			xs.append(   	"    function toDynamic() : xscript.data.ListBase?\n");
			xs.append(   	"    {\n");
			if (itemTypeIsEnum) {
				xs.append(CharBuffer.join3(		"        return ", itemTypeConstant, ".dynamicList(this);\n"));
			} else { 
				xs.append(CharBuffer.join5(		"        return DataValueList.", shareFunction, "(this).withItemType(",  itemTypeConstant, ");\n"));
			}
			xs.append(   	"    }\n");
			xs.append(		"}\n");
		}

		// Generate wrapper elements for list of complex types
		StringList complexListNames = this.complexLists.keys();
		// Keys include qualified names, "?" variants and the names generateStruct adds; each key
		// yields one list class, sorted by key.
		complexListNames.sort();
		int typeName_count = complexListNames.length();
		for (int typeName_index = 0; typeName_index < typeName_count; ++typeName_index) {
			String typeName = complexListNames.get(typeName_index);
			DataType complexListItem = this.complexLists.getRequired(typeName);
			// Lists of the abstract base type use the library list class, so no class is written
			// for them.
			if (complexListItem == ComplexType.abstractBase) {
				continue;
			}
			
			boolean complexNullableItems = StringFunction.endsWith(typeName, "?");
			String complexShareFunction = complexNullableItems ? "shareNullable" : "share";
			
			ComplexType complexItemType = Any_as_data_ComplexType.cast(complexListItem);
			String targetClass = targetClassForStructureType(complexItemType);
			xs.append("\n");
			docComment(xs, 0, CharBuffer.join3("List of values of complex type ", complexItemType.getLocalName(), complexNullableItems ? " or nulls." : "."));
			xs.append("@throws (none)\n");
			// listName gives for example "AddressList", or "ListOfNullableAddress" for nullable
			// items.
			xs.append(CharBuffer.join8(internalOrPublic(), maybeGenericList(), "class ", listName(targetClass, complexNullableItems), " extends List(", targetClass, complexNullableItems ? "?" : "", ")\n"));
			xs.append("{\n");
			xs.append("    function toDynamic() : xscript.data.ListBase?\n");
			xs.append("    {\n");
			xs.append("        return this.toComplexList();\n");
			xs.append("    }\n\n");
			
			docComment(xs, 4, "@return This list as a complex value list.");
			xs.append("    function toComplexList() : xscript.data.ComplexValueList\n");
			xs.append("    {\n");
			// The typed list is shared as a ComplexValueList whose item type is the metadata
			// complex type.
			xs.append(CharBuffer.join7("        return ComplexValueList.", complexShareFunction, "(this).withItemType(", metadataClass, ".ComplexTypes.", targetMetadataForStructureType(complexItemType), ");\n"));
			xs.append("    }\n");
			xs.append("}\n");
		}

		// Generate wrapper elements for list of entity types
		StringList entityListNames = this.entityLists.keys();
		// Entity list classes follow the same rules as the complex ones.
		entityListNames.sort();
		int entityListNameCount = entityListNames.length();
		for (int entityListNameIndex = 0; entityListNameIndex < entityListNameCount; ++entityListNameIndex) {
			String entityListName = entityListNames.get(entityListNameIndex);
			DataType entityListItem = this.entityLists.getRequired(entityListName);
			if (entityListItem == EntityType.abstractBase) {
				continue;
			}
			
			boolean entityNullableItems = StringFunction.endsWith(entityListName, "?");
			String entityShareFunction = entityNullableItems ? "shareNullable" : "share";

			EntityType entityItemType = Any_as_data_EntityType.cast(entityListItem);
			String entityTargetClass = targetClassForStructureType(entityItemType);
			xs.append("\n");
			docComment(xs, 0, CharBuffer.join3("List of entities of type ", entityItemType.getLocalName(), entityNullableItems ? " or nulls." : "."));
			xs.append("@throws (none)\n");
			xs.append(CharBuffer.join8(internalOrPublic(), maybeGenericList(), "class ", listName(entityTargetClass, entityNullableItems), " extends List(", entityTargetClass, entityNullableItems ? "?" : "", ")\n"));
			xs.append("{\n");
			xs.append("    function toDynamic() : xscript.data.ListBase?\n");
			xs.append("    {\n");
			xs.append("        return this.toEntityList();\n");
			xs.append("    }\n\n");

			docComment(xs, 4, "@return This list as an entity value list.");
			xs.append("    function toEntityList() : xscript.data.EntityValueList\n");
			xs.append("    {\n");
			// The typed list is shared as an EntityValueList whose item type is the metadata
			// entity type.
			xs.append(CharBuffer.join7("        return EntityValueList.", entityShareFunction, "(this).withItemType(", metadataClass, ".EntityTypes.", targetMetadataForStructureType(entityItemType), ");\n"));
			xs.append("    }\n");
			xs.append("}\n");
		}
		
		// Generate classes to encapsulate metadata changes and static property resolver
		if (!noRefreshMetadata) {		
			// The changes class replays every change line against a freshly loaded document.
			xs.append("\n");
			xs.append("@throws (none)\n");
			xs.append(CharBuffer.join3("@internal static class ", metadataChangesClass, "\n"));
			xs.append("{\n");
						
			// Generate helpers for merging updated metadata
			int mergeLineCount = 0;
			// Statements are split into private functions merge1, merge2 and so on of at most 500
			// each; 1201 statements give merge1 to merge3 holding 500, 500 and 201.
			int mergeFunctionCount = 0;
			StringList combinedChanges = new StringList();
			combinedChanges.addAll(metadataChanges);
			combinedChanges.addAll(propertyChanges);
			int statement_count = combinedChanges.length();
			for (int statement_index = 0; statement_index < statement_count; ++statement_index) {
				String statement = combinedChanges.get(statement_index);
				++mergeLineCount;
				// A new function starts at statements 1, 501, 1001 and so on, closing the previous
				// one first.
				if (mergeLineCount % 500 == 1) {
					++mergeFunctionCount;
					if (mergeFunctionCount > 1) {
						xs.append("    }\n\n");		
					}
					xs.append(CharBuffer.join2(CharBuffer.join2("    @private static function merge", IntFunction.toString(mergeFunctionCount)), ("(metadata : CsdlDocument) : void\n")));
					xs.append(		"    {\n");
					// Each chunk refers to its metadata parameter once, whichever statements it
					// holds.
					xs.append(		"        void metadata;\n");
				}
				xs.append(CharBuffer.join3(		"        ", statement, ";\n"));
			}
			if (mergeFunctionCount > 0) {
				xs.append("    }\n\n");
			}

			xs.append("    @public static function merge(metadata : CsdlDocument) : void\n");
			xs.append("    {\n");			
			// The merge sets the flags, installs the document, runs every chunk in order and
			// registers the factories again.
			xs.append("        metadata.hasGeneratedProxies = true;\n");
			if (openEnumerations) {
				xs.append("        metadata.hasOpenEnumerations = true;\n");
			}
			xs.append(CharBuffer.join3("        ", metadataClass, ".document = metadata;\n"));
			for (int index = 1; index <= mergeFunctionCount; ++index) {
				xs.append(CharBuffer.join2(CharBuffer.join4("        ", metadataChangesClass, ".merge", IntFunction.toString(index)), "(metadata);\n"));
			}
			xs.append(CharBuffer.join3(		"        ", factoryClass, ".registerAll();\n"));
			xs.append(		"    }\n");
			xs.append(		"}\n");

			xs.append("\n");
			xs.append("@throws (none)\n");
			// The resolver reads every static metadata property once, in chunks of 500 like the
			// merge.
			xs.append(CharBuffer.join3("@internal static class ", staticResolverClass, "\n"));
			xs.append(		"{\n");
			
			// Generate helpers for resolving metadata
			int resolveLineCount = 0;
			int resolveFunctionCount = 0;
			int resolveStatementCount = combinedChanges.length();
			for (int resolveStatementIndex = 0; resolveStatementIndex < resolveStatementCount; ++resolveStatementIndex) {
				String resolveStatement = combinedChanges.get(resolveStatementIndex);
				++resolveLineCount;
				if (resolveLineCount % 500 == 1) {
					++resolveFunctionCount;
					if (resolveFunctionCount > 1) {
						xs.append("    }\n\n");		
					}
					xs.append(CharBuffer.join2(CharBuffer.join2("    @private static function resolve", IntFunction.toString(resolveFunctionCount)), "() : void\n"));
					xs.append(		"    {\n");
				}
				// From "if (!M.EnumTypes.Color.isRemoved) ..." the text between "if (!" and
				// ".isRemoved)" gives "void M.EnumTypes.Color;"; service class copies have no
				// isRemoved and are skipped, which can leave a chunk empty.
				if (StringFunction.includes(resolveStatement, ".isRemoved)")) {
					String item = StringFunction.afterFirst(StringFunction.beforeFirst(resolveStatement, ".isRemoved)"), "if (!");
					xs.append(CharBuffer.join3(		"        void ", item, ";\n"));
				}
			}
			if (resolveFunctionCount > 0) {
				xs.append("    }\n\n");
			}

			xs.append("    @public static function resolve() : void\n");
			xs.append("    {\n");			
			for (int resolveIndex = 1; resolveIndex <= resolveFunctionCount; ++resolveIndex) {
				xs.append(CharBuffer.join2(CharBuffer.join4("        ", staticResolverClass, ".resolve", IntFunction.toString(resolveIndex)), "();\n"));
			}
			xs.append(		"    }\n");
			xs.append(		"}\n\n");
		}
	}

    /**
     * Appends the wrapper class for one complex or entity type: base class, parcel support, proxy
     * and copy members, the key and list functions for entities, constructors, a static Property
     * per own property, typed property declarations and their accessors. Along the way it
     * registers list types and enum converters, and adds one propertyChanges line per metadata
     * property for the merge and resolver classes.
     */
    private void generateStruct(StructureType type) {
        CsdlDocument metadata = getDataService().getMetadata();
        String serviceClass = getServiceClass();
        // The metadata class name is rebuilt from the service class and so matches the one
        // generateSchema sets.
        String metadataClass = CharBuffer.join2(serviceClass, "Metadata");
        String targetClass = targetClassForStructureType(type);
        String prettyProp = targetMetadataForStructureType(type);
        CharBuffer xs = getOutputCode();
        String baseClass = "";
        String javaBaseClass = "";
        // The base class is the supertype's wrapper class or the library ComplexValue or
        // EntityValue; only the library name needs the Java package.
        if (type.isComplex()) {
            ComplexType superType = Any_as_data_ComplexType.cast(type).getSupertype();
            baseClass = superType == null ? "ComplexValue"
                    : targetClassForStructureType(NullableObject.getValue(superType));
            javaBaseClass = superType == null ? CharBuffer.join2("com.sap.xscript.data.", baseClass) : baseClass;
        } else {
            EntityType entitySuperType = Any_as_data_EntityType.cast(type).getSupertype();
            baseClass = entitySuperType == null ? "EntityValue"
                    : targetClassForStructureType(NullableObject.getValue(entitySuperType));
            javaBaseClass = entitySuperType == null ? CharBuffer.join2("com.sap.xscript.data.", baseClass) : baseClass;
        }
        String readonlyOrAtomic = noRefreshMetadata ? "readonly " : "@atomic ";
        String complexOrEntity = type.isComplex() ? "Complex" : "Entity";
        String complexOrEntityLower = type.isComplex() ? "complex" : "entity";
        String complexOrEntityType = CharBuffer.join2(complexOrEntity, "Type");
        // For example "SvcMetadata.EntityTypes.Customer", the metadata type the constructor passes
        // to its base.
        String myType = CharBuffer.join5(metadataClass, ".", complexOrEntityType, "s.", prettyProp);
        // Only types without a supertype declare Identifiable.
        String maybeImplements = swiftIdentifiable && !type.isDerived() ? " implements swift(Identifiable)" : "";
        String valueNoun = type.isComplex() ? "complex value" : "entity";
        xs.append("\n");
        documentationComment(xs, 0, type.getAnnotations(), CharBuffer.join4(complexOrEntity, " type ", type.getLocalName(), "."));
        xs.append("@throws (none)\n");
        xs.append(CharBuffer.join7(internalOrPublic(), "class ", targetClass, " extends ", baseClass, maybeImplements,
                "\n"));
        xs.append("{\n");
        if (androidParcelable && type.isEntity()) {
            // Android entities are passed through parcels as JSON.
            EntitySet fromEntitySet = getDataService().getMetadata().getLookupSets().get(type.getQualifiedName());
            // An entity without a lookup set gets an undefined entity set in the parcel reader.
            String javaEntitySet = fromEntitySet == null ? "com.sap.xscript.data.EntitySet.undefined"
                    : CharBuffer.join3(metadataClass, ".EntitySets.",
                    prettyMetadata(NullableObject.getValue(fromEntitySet).getLocalName()));
            String javaEntityType = CharBuffer.join3(metadataClass, ".EntityTypes.",
                    targetMetadataForStructureType(type));
            String parcelable = CharBuffer.join2(CharBuffer.join2(CharBuffer.join7("\n#declare as \"public class ",
                    targetClass, " extends ", javaBaseClass,
                    " implements android.os.Parcelable\" if (java && android)\n\n#begin java if (android)\n\n    public static final android.os.Parcelable.Creator<",
                    targetClass, "> CREATOR = new android.os.Parcelable.Creator<"),
                    CharBuffer.join7(targetClass, ">()\n    {\n        public ", targetClass,
                    " createFromParcel(android.os.Parcel in)\n        {\n            com.sap.xscript.data.JsonEntityProvider provider = com.sap.xscript.data.JsonEntityProvider.withMetadata(",
                    metadataClass, ".document);\n            ", serviceClass)),
                    CharBuffer.join2(CharBuffer.join7(" service = new ", serviceClass,
                    "(provider);\n            com.sap.xscript.data.DataQuery query = com.sap.xscript.data.FromJSON.entity(in.readString());\n            query.setEntitySet(",
                    javaEntitySet, ");\n            query.setEntityType(", javaEntityType,
                    ");\n            com.sap.xscript.data.EntityValue entity = service.executeQuery(query).getRequiredEntity();\n            return ("),
                    CharBuffer.join8(targetClass, ")entity;\n        }\n\n        public ", targetClass,
                    "[] newArray(int size)\n        {\n            return new ", targetClass,
                    "[size];\n        }\n    };\n\n    public int describeContents()\n    {\n        return 0;\n    }\n\n    public void writeToParcel(android.os.Parcel out, int flags)\n    {\n        out.writeString(com.sap.xscript.data.ToJSON.",
                    complexOrEntityLower,
                    "(this, com.sap.xscript.data.DataContext.FULL_METADATA));\n    }\n\n#end\n        ")));
            // The parcel block is trimmed and carriage returns are removed before it is indented.
            xs.append(CharBuffer.join2("    ", StringFunction.replaceAll(StringFunction.trim(parcelable), "\r", "")));
            xs.append("\n\n");
        }
        // isProxy is declared once on the root of a type hierarchy and inherited by subtypes.
        if (!hasSupertype(type)) {
            xs.append("    readonly property isProxy : boolean;\n");
            xs.append("\n");
            xs.append("    get isProxy()\n");
            xs.append("    {\n");
            xs.append("        return true;\n");
            xs.append("    }\n");
            xs.append("\n");
        }
        // old and copy are declared only on non-derived types and cast through the library's
        // oldComplex, oldEntity, copyComplex or copyEntity.
        if (!type.isDerived()) {
            docComment(xs, 4, CharBuffer.join3("This ", valueNoun, " as it was before its latest changes."));
            xs.append(CharBuffer.join3("    readonly property old : ", targetClass, ";\n"));
            xs.append("\n");
            xs.append("    get old()\n");
            xs.append("    {\n");
            xs.append(CharBuffer.join5("        return ", targetClass, ".cast(this.old", complexOrEntity, ");\n"));
            xs.append("    }\n");
            xs.append("\n");
            docComment(xs, 4, CharBuffer.join3("@return A copy of this ", valueNoun, "."));
            xs.append(CharBuffer.join3("    function copy() : ", targetClass, "\n"));
            xs.append("    {\n");
            xs.append(CharBuffer.join5("        return ", targetClass, ".cast(this.copy", complexOrEntity, "());\n"));
            xs.append("    }\n");
            xs.append("\n");
        }
        if (type instanceof EntityType) {
            EntityType entity = (EntityType) type;
            CharBuffer funParams = new CharBuffer();
            CharBuffer keyParams = new CharBuffer();
            CharBuffer keyDoc = new CharBuffer();
            PropertyList property_list = entity.getKeyProperties();
            int property_count = property_list.length();
            for (int property_index = 0; property_index < property_count; property_index++) {
                Property property = property_list.get(property_index);
                String xsPropName = targetProperty(property, entity);
                // With swiftIdentifiable a key property named id in any case is passed as a
                // parameter called "id".
                String xsParamName = swiftIdentifiable
                        && StringOperator.equal(StringFunction.toLowerCase(property.getName()), "id") ? "id"
                        : xsPropName;
                String xsParamType = targetName(property.getType(), property.isNullable());
                if (funParams.getLength() != 0) {
                    funParams.append(", ");
                }
                funParams.append(CharBuffer.join4(xsParamName, " : ", xsParamType,
                        property.isNullable() && !property.getType().isList() ? "?" : ""));
                // Each key part is converted like a parameter, for example ".with(\"ID\",
                // xscript.data.IntValue.of(ID))".
                keyParams.append(CharBuffer.join5(".with(\"", property.getName(), "\", ",
                        convertParameter(xsParamName, property.getType(), property.isNullable()), ")"));
                keyDoc.append(CharBuffer.join5("@param ", xsParamName, " Key property ", property.getName(), ".\n"));
            }
            docComment(xs, 4, CharBuffer.join2(ObjectFunction.toString(keyDoc), "@return The key of the entity with these key values."));
            xs.append(CharBuffer.join2(CharBuffer.join2("    static function key(", ObjectFunction.toString(funParams)),
                    ") : xscript.data.EntityKey\n"));
            xs.append("    {\n");
            // The key function returns "new EntityKey()" followed by one with() per key property
            // in key order.
            xs.append(CharBuffer.join2(CharBuffer.join2("        return new EntityKey()",
                    ObjectFunction.toString(keyParams)), ";\n"));
            xs.append("    }\n");
            xs.append("\n");
            String listResult = targetName(DataType.listOf(entity));
            // Derived entity types get a numbered "list" function to avoid clashing with the inherited one.
            String overloadSuffix = entity.hasSupertype() ? IntFunction.toString(1 + superCount(entity)) : "";
            docComment(xs, 4, "@param from Entity list.\n@return A typed list that shares the items of the entity list.");
            // With generic lists the Swift name of the list function becomes array(from).
            if (genericLists) {
                xs.append("    @swiftName array(from)\n");
            }
            xs.append(CharBuffer.join5("    static function list", overloadSuffix,
                    "(from : xscript.data.EntityValueList) : ", listResult, "\n"));
            xs.append("    {\n");
            xs.append(CharBuffer.join3("        return ", listResult, ".share(from);\n"));
            xs.append("    }\n");
            xs.append("\n");
        }
        String withDefaultsDoc = "Creates an instance of this type.\n@param withDefaults Give the properties their default values.";
        String withIndexMapDoc = CharBuffer.join3("@param withIndexMap Index map of a sparse ", valueNoun, ", if it is one.");
        // Types with subtypes take a type argument so a subtype's constructor can pass its own
        // metadata type up.
        if (hasSubtypes(type)) {
            docComment(xs, 4, CharBuffer.join3(withDefaultsDoc, "\n@param type Type of a subtype, or null for this type.\n", withIndexMapDoc));
            // withDefaults defaults to true unless -proxy:NO_DEFAULT_VALUES was given.
            xs.append(CharBuffer.join5(CharBuffer.join2("    new(withDefaults : boolean = ",
                    BooleanFunction.toString(!noDefaultValues)), ", type : ", type.isComplex() ? "Complex" : "Entity",
                    "Type? = null", ", withIndexMap : SparseIndexMap? = null)\n"));
            xs.append("    {\n");
            // A null type argument means this class's own metadata type.
            xs.append(CharBuffer.join3("        super(withDefaults, type != null ? type.valueOf() : ", myType,
                    ", withIndexMap);\n"));
            xs.append("    }\n");
        } else {
            docComment(xs, 4, CharBuffer.join3(withDefaultsDoc, "\n", withIndexMapDoc));
            xs.append(CharBuffer.join2(CharBuffer.join2("    new(withDefaults : boolean = ",
                    BooleanFunction.toString(!noDefaultValues)), ", withIndexMap : SparseIndexMap? = null)\n"));
            xs.append("    {\n");
            xs.append(CharBuffer.join3("        super(withDefaults, ", myType, ", withIndexMap);\n"));
            xs.append("    }\n");
        }
        xs.append("\n");
        // Every wrapper gets a Swift decoding initialiser that forwards to its base.
        xs.append("    #begin swift\n");
        xs.append("        public required init(from decoder: Decoder) throws {\n");
        xs.append("            try super.init(from: decoder)\n");
        xs.append("        }\n");
        xs.append("    #end\n");
        PropertyList properties = type.getPropertyList();
        if (type instanceof EntityType) {
            EntityType keyEntity = (EntityType) type;
            // Key properties that have a key path are appended to the working list so they get
            // metadata properties and accessors too.
            PropertyList keyPathProperties = List_filter_PropertyList.call(keyEntity.getKeyProperties(),
                    p -> _lambda$generateStruct$1(p));
            properties.addAll(keyPathProperties);
        }
        if (properties.length() != 0) {
            xs.append("\n");
            // Static metadata property declarations.
            int metaCount = properties.length();
            // Inherited properties are skipped, so each metadata property is declared on the type
            // that introduces it; boolean properties named isDraft in any case get none.
            for (int metaIndex = 0; metaIndex < metaCount; metaIndex++) {
                Property metaProperty = properties.get(metaIndex);
                if (!isInherited(metaProperty, type)) {
                    String pn = targetProperty(metaProperty, type);
                    DataType pt = metaProperty.getType();
                    String underPrefix = "";
                    if (pt == BasicType.BOOLEAN && StringOperator.equal(StringFunction.toLowerCase(pn), "isdraft")) {
                        underPrefix = "_";
                    } else {
                        // Properties with a key path are looked up by the key path text instead of
                        // their name.
                        String nameString = metaProperty.hasKeyPath() ? metaProperty.getKeyPath().toString()
                                : metaProperty.getName();
                        docComment(xs, 4, CharBuffer.join3("Metadata of property ", metaProperty.getName(), "."));
                        xs.append(CharBuffer.join2(CharBuffer.join5("    @metaProperty ", readonlyOrAtomic,
                                "static property ", underPrefix, pn),
                                CharBuffer.join5(" : Property = ", myType, ".getProperty(\"", nameString, "\");\n")));
                        // For example "if (!Customer.name.isRemoved) Customer.name =
                        // SvcMetadata.EntityTypes.Customer.getProperty(\"Name\")".
                        propertyChanges.add(CharBuffer.join2(CharBuffer.join6("if (!", targetClass, ".", pn,
                                ".isRemoved) ", targetClass),
                                CharBuffer.join7(".", pn, " = ", myType, ".getProperty(\"", nameString, "\")")));
                    }
                }
            }
            xs.append("\n");
            // Instance property declarations; also registers the list types and enum converters they need.
            int declCount = properties.length();
            // This pass declares the instance properties and, while typing them, registers the
            // list classes and enum converters they need.
            for (int declIndex = 0; declIndex < declCount; declIndex++) {
                Property declProperty = properties.get(declIndex);
                if (!isInherited(declProperty, type) && !isUnknown(declProperty.getType())) {
                    String declName = targetProperty(declProperty, type);
                    DataType declType = declProperty.getType();
                    if (declType != BasicType.BOOLEAN
                            || !StringOperator.equal(StringFunction.toLowerCase(declName), "isdraft")) {
                        EnumType simpleEnum = null;
                        if ((Object) declType instanceof SimpleType) {
                            SimpleType simpleType = (SimpleType) (Object) declType;
                            if (simpleType.isOpenEnum()) {
                                simpleEnum = EnumType.openSimple(simpleType, metadata.getAnnotationTerms());
                            }
                        }
                        if (declType.isList()) {
                            DataType finalItemType = declType.getItemType();
                            DataType itemType = finalItemType;
                            if ((Object) finalItemType instanceof SimpleType) {
                                SimpleType simpleItemType = (SimpleType) (Object) finalItemType;
                                if (simpleItemType.isOpenEnum()) {
                                    simpleEnum = EnumType.openSimple(simpleItemType, metadata.getAnnotationTerms());
                                } else {
                                    itemType = simpleItemType.getBaseType();
                                }
                            }
                            // Complex item lists register the qualified item name, plus a "?"
                            // variant when the property is nullable.
                            if (itemType.isComplex()) {
                                ComplexType complexType = declProperty.getItemComplexType();
                                complexLists.set(complexType.getQualifiedName(), complexType);
                                if (declProperty.isNullable()) {
                                    complexLists.set(CharBuffer.join2(complexType.getQualifiedName(), "?"), complexType);
                                }
                            } else if (itemType.isEntity()) {
                                // Entity item lists register the qualified item name, plus a "?"
                                // variant when the property is nullable.
                                EntityType entityType = declProperty.getItemEntityType();
                                entityLists.set(entityType.getQualifiedName(), entityType);
                                if (declProperty.isNullable()) {
                                    entityLists.set(CharBuffer.join2(entityType.getQualifiedName(), "?"), entityType);
                                }
                            } else if (itemType.isEnum() || simpleEnum != null) {
                                EnumType enumType = simpleEnum != null ? NullableObject.getValue(simpleEnum)
                                        : Any_as_data_EnumType.cast(itemType);
                                // Enum item lists register a list converter, with the nullable
                                // form when the property is nullable.
                                EnumConversion.addConverter(this, enumType, true, declProperty.isNullable());
                            }
                        } else if (!declType.isEnum() && simpleEnum == null) {
                            // Derived basic types are declared with their base type.
                            if (declType.isBasic() && declType.isDerived()) {
                                declType = declType.getBaseType();
                            }
                        } else {
                            // Enum properties, open ones included, are declared with the enum type
                            // and get a converter registered.
                            EnumType propertyEnumType = simpleEnum != null ? NullableObject.getValue(simpleEnum)
                                    : Any_as_data_EnumType.cast(declType);
                            EnumConversion.addConverter(this, propertyEnumType, false, declProperty.isNullable());
                            declType = propertyEnumType;
                        }
                        String xsType = targetName(declType, declProperty.isNullable());
                        // Stream properties are readonly and get no setter below.
                        String readonlyPrefix = declType.isStream() ? "readonly " : "";
                        String javaBeanPrefix = javaBeanProperties && !declType.isStream() ? "@javaBean " : "";
                        boolean isNullable = declProperty.isNullable();
                        // Nullable non-list, non-stream properties get "?" on their declared type.
                        String nullableSuffix = isNullable && !declType.isList() && !declType.isStream() ? "?" : "";
                        documentationComment(xs, 4, declProperty.getAnnotations(), CharBuffer.join3("Property ", declProperty.getName(), "."));
                        xs.append(CharBuffer.join9("    ", readonlyPrefix, javaBeanPrefix, "property ", declName, " : ",
                                xsType, nullableSuffix, ";\n"));
                    }
                }
            }
        }
        boolean noThrowUndefined = this.noThrowUndefined;
        // Both getters and setters use the optional value functions when -proxy:NO_THROW_UNDEFINED
        // is set.
        String getDataValue = noThrowUndefined ? "getOptionalValue" : "getDataValue";
        String getListValue = getDataValue;
        String setDataValue = this.noThrowUndefined ? "setOptionalValue" : "setDataValue";
        // Getters and setters.
        int accessorCount = properties.length();
        // The accessor pass skips the same inherited, unknown-typed and isDraft properties as the
        // declaration pass.
        for (int accessorIndex = 0; accessorIndex < accessorCount; accessorIndex++) {
            Property accessorProperty = properties.get(accessorIndex);
            if (!isInherited(accessorProperty, type) && !isUnknown(accessorProperty.getType())) {
                String propName = targetProperty(accessorProperty, type);
                DataType propType = accessorProperty.getType();
                DataType finalType = propType;
                if (propType != BasicType.BOOLEAN
                        || !StringOperator.equal(StringFunction.toLowerCase(propName), "isdraft")) {
                    EnumType accessorEnum = null;
                    // Open-enum simple types keep their type and go through accessorEnum; other
                    // simple types are accessed as their base type.
                    if ((Object) finalType instanceof SimpleType) {
                        SimpleType simpleFinalType = (SimpleType) (Object) finalType;
                        if (simpleFinalType.isOpenEnum()) {
                            accessorEnum = EnumType.openSimple(simpleFinalType, metadata.getAnnotationTerms());
                        } else {
                            propType = simpleFinalType.getBaseType();
                        }
                    }
                    String accessorXsType = targetName(propType, accessorProperty.isNullable());
                    boolean propNullable = accessorProperty.isNullable();
                    String optRequired = propNullable ? "Optional" : "Required";
                    boolean isReadonly = propType.isStream();
                    xs.append("\n");
                    xs.append(CharBuffer.join3("    get ", propName, "()\n"));
                    xs.append("    {\n");
                    // List getters share the stored list into the typed list class.
                    if (propType.isList()) {
                        DataType getterFinalItemType = propType.getItemType();
                        DataType getterItemType = getterFinalItemType;
                        if ((Object) getterFinalItemType instanceof SimpleType) {
                            SimpleType getterSimpleItemType = (SimpleType) (Object) getterFinalItemType;
                            if (getterSimpleItemType.isOpenEnum()) {
                                accessorEnum = EnumType.openSimple(getterSimpleItemType, metadata.getAnnotationTerms());
                            } else {
                                getterItemType = getterSimpleItemType.getBaseType();
                            }
                        }
                        if (getterItemType.isComplex()) {
                            // With nullable properties the Property's list getters are used
                            // instead of casting the stored value.
                            if (noThrowUndefined) {
                                xs.append(CharBuffer.join7("        return ", accessorXsType, ".share(", targetClass, ".",
                                        propName, ".getComplexList(this));\n"));
                            } else {
                                xs.append(CharBuffer.join9("        return ", accessorXsType,
                                        ".share(xscript.data.ComplexValueList.castRequired(this.", getListValue, "(",
                                        targetClass, ".", propName, ")));\n"));
                            }
                        } else if (getterItemType.isEntity()) {
                            if (noThrowUndefined) {
                                xs.append(CharBuffer.join7("        return ", accessorXsType, ".share(", targetClass, ".",
                                        propName, ".getEntityList(this));\n"));
                            } else {
                                xs.append(CharBuffer.join9("        return ", accessorXsType,
                                        ".share(xscript.data.EntityValueList.castRequired(this.", getListValue, "(",
                                        targetClass, ".", propName, ")));\n"));
                            }
                        } else if (!getterItemType.isEnum() && accessorEnum == null) {
                            // Unsigned item lists are mapped item by item back to the typed list.
                            if (getterItemType.isUnsigned()) {
                                xs.append(CharBuffer.join2(CharBuffer.join6("        return List.map.from.untyped.static(xscript.data.DataValueList, ",
                                        accessorXsType, ", xscript.data.",
                                        StringFunction.upperFirst(getterItemType.getName()),
                                        propNullable ? ".toNullable" : ".unwrap",
                                        ").call(xscript.data.DataValueList.castRequired(this."),
                                        CharBuffer.join6(getListValue, "(", targetClass, ".", propName, ")));\n")));
                            } else if (noThrowUndefined) {
                                xs.append(CharBuffer.join7("        return ", accessorXsType, ".share(", targetClass, ".",
                                        propName, ".getBasicList(this));\n"));
                            } else {
                                xs.append(CharBuffer.join9("        return ", accessorXsType,
                                        ".share(xscript.data.DataValueList.castRequired(this.", getListValue, "(",
                                        targetClass, ".", propName, ")));\n"));
                            }
                        } else {
                            // Enum list getters convert through fromListOfRequired or
                            // fromListOfOptional of the enum's converter.
                            EnumType getterListEnumType = accessorEnum != null
                                    ? NullableObject.getValue(accessorEnum)
                                    : Any_as_data_EnumType.cast(getterItemType);
                            String enumConverter = enumConverter(getterListEnumType);
                            if (noThrowUndefined) {
                                xs.append(CharBuffer.join9("        return ", enumConverter, ".fromListOf", optRequired,
                                        "(", targetClass, ".", propName, ".getBasicList(this));\n"));
                            } else {
                                xs.append(CharBuffer.join2(CharBuffer.join5("        return ", enumConverter,
                                        ".fromListOf", optRequired, "(xscript.data.DataValueList.cast(this."),
                                        CharBuffer.join6(getListValue, "(", targetClass, ".", propName, ")));\n")));
                            }
                        }
                    } else if (!propType.isCalendar() && !propType.isGeography() && !propType.isGeometry()) {
                        // GUID and path values are cast with the Required or Optional variant.
                        if (propType.isGuid()) {
                            xs.append(CharBuffer.join9("        return xscript.data.GuidValue.cast", optRequired,
                                    "(this.", getDataValue, "(", targetClass, ".", propName, "));\n"));
                        } else if (propType.isPath()) {
                            xs.append(CharBuffer.join9("        return xscript.data.DataPath.cast", optRequired,
                                    "(this.", getDataValue, "(", targetClass, ".", propName, "));\n"));
                        } else if (!propType.isEnum() && accessorEnum == null) {
                            // Types with code 40 or 41 are returned as the stored data value
                            // without conversion.
                            if (propType.getCode() != 40 && propType.getCode() != 41) {
                                // For example a required int property gives "return
                                // xscript.data.IntValue.unwrap(this.getDataValue(Customer.age));".
                                if (propType.isBasic()) {
                                    String dvClass = CharBuffer.join3("xscript.data.",
                                            StringFunction.upperFirst(propType.getName()),
                                            propType.isUnsigned() ? "" : "Value");
                                    xs.append(CharBuffer.join2(CharBuffer.join5("        return ", dvClass,
                                            propNullable ? ".toNullable" : ".unwrap", "(this.", getDataValue),
                                            CharBuffer.join5("(", targetClass, ".", propName, "));\n")));
                                } else if (propType == ComplexType.abstractBase) {
                                    xs.append(CharBuffer.join9("        return xscript.data.ComplexValue.cast",
                                            optRequired, "(this.", getDataValue, "(", targetClass, ".", propName,
                                            "));\n"));
                                } else if (propType == EntityType.abstractBase) {
                                    xs.append(CharBuffer.join9("        return xscript.data.EntityValue.cast",
                                            optRequired, "(this.", getDataValue, "(", targetClass, ".", propName,
                                            "));\n"));
                                } else if (!propType.isComplex() && !propType.isEntity()) {
                                    // Stream properties return their stream link; any other type
                                    // that reaches this point stops generation with an error.
                                    if (!propType.isStream()) {
                                        throw ProxyCompilerException.withMessage(CharBuffer.join7(CharBuffer.join2("Unsupported property type (code = ",
                                                IntFunction.toString(propType.getCode())), ") for ", type.getName(), ".",
                                                accessorProperty.getName(), " getter: ", propType.getName()));
                                    }
                                    xs.append(CharBuffer.join5("        return this.getStreamLink(", targetClass, ".",
                                            propName, ");\n"));
                                } else {
                                    // Complex and entity properties are cast, through
                                    // nullable(...) when the property is nullable.
                                    xs.append(CharBuffer.join2(CharBuffer.join5("        return ",
                                            propNullable ? "nullable(" : "", accessorXsType, propNullable ? ")" : "",
                                            ".cast(this."),
                                            CharBuffer.join6(getDataValue, "(", targetClass, ".", propName, "));\n")));
                                }
                            } else {
                                xs.append(CharBuffer.join7("        return (this.", getDataValue, "(", targetClass, ".",
                                        propName, "));\n"));
                            }
                        } else {
                            // Required enum properties read with getRequiredValue, so the
                            // converter always receives a value.
                            EnumType getterEnumType = accessorEnum != null
                                    ? NullableObject.getValue(accessorEnum)
                                    : Any_as_data_EnumType.cast(propType);
                            String getterEnumConverter = enumConverter(getterEnumType);
                            xs.append(CharBuffer.join2(CharBuffer.join5("        return ", getterEnumConverter, ".from",
                                    optRequired, "EnumValue(this."),
                                    CharBuffer.join6(propNullable ? getDataValue : "getRequiredValue", "(",
                                    targetClass, ".", propName, "));\n")));
                        }
                    } else {
                        // Calendar and spatial values are cast by their type name, for example
                        // "LocalDate.castRequired(...)".
                        xs.append(CharBuffer.join2(CharBuffer.join5("        return ", propType.getName(), ".cast",
                                optRequired, "(this."),
                                CharBuffer.join6(getDataValue, "(", targetClass, ".", propName, "));\n")));
                    }
                    xs.append("    }\n");
                    if (!isReadonly) {
                        xs.append("\n");
                        xs.append(CharBuffer.join3("    set ", propName, "(value)\n"));
                        xs.append("    {\n");
                        if (propType.isList()) {
                            DataType setterFinalItemType = propType.getItemType();
                            DataType setterItemType = setterFinalItemType;
                            if ((Object) setterFinalItemType instanceof SimpleType) {
                                SimpleType setterSimpleItemType = (SimpleType) (Object) setterFinalItemType;
                                if (setterSimpleItemType.isOpenEnum()) {
                                    accessorEnum = EnumType.openSimple(setterSimpleItemType,
                                            metadata.getAnnotationTerms());
                                } else {
                                    setterItemType = setterSimpleItemType.getBaseType();
                                }
                            }
                            // List setters share the typed list back into a library value list and
                            // store it through the Property.
                            if (setterItemType.isComplex()) {
                                xs.append(CharBuffer.join7("        ", targetClass, ".", propName,
                                        ".setComplexList(this, xscript.data.ComplexValueList.",
                                        propNullable ? "shareNullable" : "share", "(value));\n"));
                            } else if (setterItemType.isEntity()) {
                                xs.append(CharBuffer.join7("        ", targetClass, ".", propName,
                                        ".setEntityList(this, xscript.data.EntityValueList.",
                                        propNullable ? "shareNullable" : "share", "(value));\n"));
                            } else if (!setterItemType.isEnum() && accessorEnum == null) {
                                // Unsigned item lists are mapped item by item into data values.
                                if (setterItemType.isUnsigned()) {
                                    xs.append(CharBuffer.join2(CharBuffer.join5("        ", targetClass, ".", propName,
                                            ".setBasicList(this, List.map.to.untyped.static("),
                                            CharBuffer.join5(accessorXsType, ", xscript.data.DataValueList, xscript.data.",
                                            StringFunction.upperFirst(setterItemType.getName()),
                                            propNullable ? ".ofNullable" : ".of", ").call(value));\n")));
                                } else {
                                    xs.append(CharBuffer.join7("        ", targetClass, ".", propName,
                                            ".setBasicList(this, xscript.data.DataValueList.",
                                            propNullable ? "shareNullable" : "share", "(value));\n"));
                                }
                            } else {
                                EnumType setterListEnumType = accessorEnum != null
                                        ? NullableObject.getValue(accessorEnum)
                                        : Any_as_data_EnumType.cast(setterItemType);
                                String setterListEnumConverter = enumConverter(setterListEnumType);
                                xs.append(CharBuffer.join9("        ", targetClass, ".", propName,
                                        ".setBasicList(this, ", setterListEnumConverter, ".toListOf", optRequired,
                                        "(value));\n"));
                            }
                        } else if (!propType.isCalendar() && !propType.isGeography() && !propType.isGeometry()
                                && !propType.isGuid() && !propType.isPath() && !propType.isComplex() && !propType.isEntity()) {
                            if (!propType.isEnum() && accessorEnum == null) {
                                // Code 40 values are stored as given.
                                if (propType.getCode() == 40) {
                                    xs.append(CharBuffer.join7("        this.", setDataValue, "(", targetClass, ".",
                                            propName, ", value);\n"));
                                } else {
                                    // Only basic types can be wrapped by a value class; any other
                                    // type stops generation with an error.
                                    if (!propType.isBasic()) {
                                        throw ProxyCompilerException.withMessage(CharBuffer.join7(CharBuffer.join2("Unsupported property type (code = ",
                                                IntFunction.toString(propType.getCode())), ") for ", type.getName(), ".",
                                                accessorProperty.getName(), " setter: ", propType.getName()));
                                    }
                                    String setterDvClass = CharBuffer.join3("xscript.data.",
                                            StringFunction.upperFirst(propType.getName()),
                                            propType.isUnsigned() ? "" : "Value");
                                    xs.append(CharBuffer.join2(CharBuffer.join5("        this.", setDataValue, "(",
                                            targetClass, "."),
                                            CharBuffer.join5(propName, ", ", setterDvClass,
                                            propNullable ? ".ofNullable" : ".of", "(value));\n")));
                                }
                            } else {
                                // Enum setters convert the member with toRequiredEnumValue or
                                // toOptionalEnumValue.
                                EnumType setterEnumType = accessorEnum != null
                                        ? NullableObject.getValue(accessorEnum)
                                        : Any_as_data_EnumType.cast(propType);
                                String setterEnumConverter = enumConverter(setterEnumType);
                                xs.append(CharBuffer.join2(CharBuffer.join5("        this.", setDataValue, "(",
                                        targetClass, "."),
                                        CharBuffer.join6(propName, ", ", setterEnumConverter, ".to", optRequired,
                                        "EnumValue(value));\n")));
                            }
                        } else {
                            // Calendar, spatial, GUID, path, complex and entity values are stored
                            // as given.
                            xs.append(CharBuffer.join7("        this.", setDataValue, "(", targetClass, ".", propName,
                                    ", value);\n"));
                        }
                        // The C# target also raises a change notification named after the
                        // capitalised property.
                        xs.append("        #begin cs\n");
                        xs.append(CharBuffer.join3("            this.NotifyPropertyChanged(\"",
                                StringFunction.upperFirst(propName), "\");\n"));
                        xs.append("        #end\n");
                        xs.append("    }\n");
                    }
                }
            }
        }
        xs.append("}\n");
        // Registers the type once more under getName, which adds a list class when that differs
        // from the qualified key.
        if (type.isComplex()) {
            complexLists.set(type.getName(), type);
        }
        if (type.isEntity()) {
            entityLists.set(type.getName(), type);
        }
    }

    public final StringList getArguments() {
        return arguments_;
    }

    final int getCsdlOptions() {
        return csdlOptions_;
    }

    /**
     * Throws when no data service has been set.
     */
    public final DataService getDataService() {
        return CheckProperty.isDefined(this, "dataService", dataService_);
    }

    public final boolean getEmbedded() {
        return embedded_;
    }

    final boolean getLegacyService() {
        return legacyService_;
    }

    final EnumConversionMap getMapOfEnumConversions() {
        return mapOfEnumConversions_;
    }

    public final String getMetadataClass() {
        return metadataClass_;
    }

    /**
     * Collects the properties whose simplified names equal this one's, in the supertype chain and
     * in this type's list, leaving out the property itself; for example "IsActive" and "active"
     * both simplify to "active".
     */
    private PropertyList getNameConflicts(Property property, StructureType inType) {
        String name = simplifyNameForConflictDetection(property.getName());
        PropertyList conflicts = new PropertyList();

        if (inType instanceof ComplexType) {
            ComplexType complexType = (ComplexType) inType;
            ComplexType supertype = complexType.getSupertype();

            if (supertype != null) {
                conflicts.addAll(getNameConflicts(property, supertype));
            }
        } else if (inType instanceof EntityType) {
            EntityType entityType = (EntityType) inType;
            EntityType entitySupertype = entityType.getSupertype();

            if (entitySupertype != null) {
                conflicts.addAll(getNameConflicts(property, entitySupertype));
            }
        }

        PropertyList otherList = inType.getPropertyList();
        int otherCount = otherList.length();

        for (int otherIndex = 0; otherIndex < otherCount; otherIndex++) {
            Property other = otherList.get(otherIndex);

            if (other != property) {
                String otherName = simplifyNameForConflictDetection(other.getName());

                if (StringOperator.equal(otherName, name)) {
                    conflicts.add(other);
                }
            }
        }

        return conflicts;
    }

    /**
     * Counts only the similar names before the property in this type's list, so the second of two
     * similar properties gets number 2.
     */
    private PropertyList getNameConflictsBefore(Property property, StructureType inType) {
        String name = simplifyNameForConflictDetection(property.getName());
        PropertyList conflicts = new PropertyList();

        PropertyList otherList = inType.getPropertyList();
        int otherCount = otherList.length();

        for (int otherIndex = 0; otherIndex < otherCount; otherIndex++) {
            Property other = otherList.get(otherIndex);

            if (other == property) break;

            String otherName = simplifyNameForConflictDetection(other.getName());

            if (StringOperator.equal(otherName, name)) {
                conflicts.add(other);
            }
        }

        return conflicts;
    }

    private final CharBuffer getOutputCode() {
        return CheckProperty.isDefined(this, "outputCode", outputCode_);
    }

    public final String getOutputFile() {
        return outputFile_;
    }

    public final boolean getPrettyNames() {
        return prettyNames_;
    }

    public final String getServiceClass() {
        return serviceClass_;
    }

    public final StringList getUsageLines() {
        return usageLines_;
    }

    /**
     * Throws UndefinedException for anything that is not a complex or entity type.
     */
    private boolean hasSubtypes(DataType type) {
        if (type.isComplex()) {
            return Any_as_data_ComplexType.cast(type).hasSubtypes();
        } else if (type.isEntity()) {
            return Any_as_data_EntityType.cast(type).hasSubtypes();
        } else {
            throw new UndefinedException();
        }
    }

    private boolean hasSupertype(DataType type) {
        if (type.isComplex()) {
            return Any_as_data_ComplexType.cast(type).hasSupertype();
        } else if (type.isEntity()) {
            return Any_as_data_EntityType.cast(type).hasSupertype();
        } else {
            throw new UndefinedException();
        }
    }

    /**
     * Swift uses open rather than public for overridable service classes.
     */
    private String internalOrOpenSwift() {
        return internalAccess ? "internal " : "open ";
    }

    private String internalOrPublic() {
        return internalAccess ? "@internal " : "@public ";
    }

    private String internalOrPublicJava() {
        return internalAccess ? "" : "public ";
    }

    private String internalOrPublicSwift() {
        return internalAccess ? "internal " : "public ";
    }

    /**
     * True for the three draft method local names that processOverloadedMethods mangles by binding
     * type.
     */
    private boolean isFioriDraft(DataMethod method) {
        String name = method.getLocalName();
        return StringOperator.equal(name, "draftActivate") || StringOperator.equal(name, "draftEdit")
                || StringOperator.equal(name, "draftPrepare");
    }

    /**
     * A property counts as inherited when its id is below the number of properties of the base
     * type.
     */
    private boolean isInherited(Property property, StructureType inType) {
        if (inType.isDerived()) {
            StructureType bt = Any_as_data_StructureType.cast(inType.getBaseType());

            return property.getId() < bt.getPropertyList().length();
        } else {
            return false;
        }
    }

    /**
     * For example "Entity_Set" becomes "entityset", which is reserved.
     */
    private boolean isReservedProperty(String name) {
        return reservedPropertyNames.has(StringFunction.toLowerCase(StringFunction.replaceAll(name, "_", "")));
    }

    /**
     * A list of lists is checked down to its innermost item type.
     */
    private boolean isUnknown(DataType type) {
        if (type.isList()) {
            return isUnknown(type.getItemType());
        } else {
            return type.getCode() == 0;
        }
    }

    private boolean isUnreservedParameter(String name) {
        return unreservedParameterNames.has(StringFunction.toLowerCase(name));
    }

    public String listName(String name) {
        return listName(name, false);
    }

    /**
     * For example "Address" gives "AddressList" and nullable "Address" or "Address?" gives
     * "ListOfNullableAddress"; names with "_" keep it as separator, so "My_Type" gives
     * "My_Type_List".
     */
    public String listName(String name, boolean nullableItems) {
        String result = name;
        boolean nullable = nullableItems;
        String classPrefix = this.classPrefix;

        if (classPrefix.length() != 0) {
            result = StringFunction.removePrefix(result, classPrefix);
        }

        if (StringFunction.endsWith(result, "?")) {
            result = StringFunction.beforeFirst(result, "?");
            nullable = true;
        }

        if (nullable) {
            result = StringFunction.upperFirst(result);

            String prefix = CharBuffer.join2(listPrefix, "Nullable");
            String resultWithPrefix = CharBuffer.join2(prefix, result);

            if (StringFunction.includes(result, "_")) {
                result = CharBuffer.join3(prefix, "_", result);
            } else {
                result = resultWithPrefix;
            }
        } else {
            result = StringFunction.upperFirst(result);

            // Basic and other library item names return the library list class, for example
            // "xscript.data.IntList"; the check uses the name as passed.
            if (basicTypes.has(name) || otherLists.has(name)) {
                return CharBuffer.join3("xscript.data.", result, "List");
            }

            String suffix = listSuffix;
            String resultWithSuffix = CharBuffer.join2(result, suffix);

            if (StringFunction.includes(result, "_")) {
                result = CharBuffer.join3(result, "_", suffix);
            } else {
                result = resultWithSuffix;
            }
        }

        return CharBuffer.join2(classPrefix, result);
    }

    /**
     * Builds an overload name from the local name and chosen suffixes. For approve bound to "in"
     * of type NS.Order with parameter "reason" of type NS.Reason returning NS.Result:
     * (false,false,true) gives "approve_in_Order_reason_Reason_returning_Result",
     * (true,false,false) gives "approve_Order", and (true,true,false) gives "approve".
     */
    private String mangleOverloadedMethod(
        DataMethod dataMethod,
        boolean excludeBindingName,
        boolean excludeBindingType,
        boolean includeOtherParameters)
    {
        StringList suffixes = new StringList();
        boolean firstParameter = true;

        ParameterList parameters = dataMethod.getParameters();
        int parameterCount = parameters.length();

        for (int parameterIndex = 0; parameterIndex < parameterCount; parameterIndex++) {
            Parameter parameter = parameters.get(parameterIndex);

            if (firstParameter && dataMethod.isBound()) {
                if (! excludeBindingName) {
                    suffixes.add(parameter.getName());
                }

                if (! excludeBindingType) {
                    suffixes.add(mangleTypeName(parameter.getType()));
                }
            } else if (includeOtherParameters) {
                suffixes.add(parameter.getName());
                suffixes.add(mangleTypeName(parameter.getType()));
            }

            firstParameter = false;
        }

        if (dataMethod.getReturnType() != DataType.unknown && includeOtherParameters) {
            suffixes.add("returning");
            suffixes.add(mangleTypeName(dataMethod.getReturnType()));
        }

        return CharBuffer.join3(
            dataMethod.getLocalName(),
            suffixes.isEmpty() ? "" : "_",
            suffixes.join("_")
        );
    }

    /**
     * Keeps only the text after the last dot and capitalises it, so "NS.Order" gives "Order".
     */
    private String mangleTypeName(DataType type) {
        String typeName = type.getName();

        if (StringFunction.includes(typeName, ".")) {
            typeName = StringFunction.afterLast(typeName, ".");
        }

        return StringFunction.upperFirst(typeName);
    }

    private String maybeGenericList() {
        return genericLists ? "@generic " : "";
    }

    public String parameterNameByAnnotation(AnnotationMap annotations) {
        Annotation parameterNameAnnotation = annotations.get(
            "com.sap.cloud.client.odata.proxy.v1.ParameterName");

        return parameterNameAnnotation != null
            ? StringValue.unwrap(NullableObject.getValue(parameterNameAnnotation).getValue())
            : null;
    }

    public String prettyClass(String name) {
        return prettyClass(name, true);
    }

    /**
     * For "type" with prefix "My" the result is "MyType"; without a prefix it is "Type_", because
     * the reserved check runs after the prefix is added.
     */
    public String prettyClass(String name, boolean withPrefix) {
        String newName = CsdlIdentifier.fix(name);

        if (getPrettyNames()) {
            newName = StringFunction.prettyName(newName, true);
        }

        if (withPrefix) {
            newName = CharBuffer.join2(classPrefix, newName);
        }

        if (isReservedProperty(newName)) {
            newName = CharBuffer.join2(newName, "_");
        }

        return newName;
    }

    public String prettyMember(EnumValue member) {
        return prettyName(member.getName());
    }

    public String prettyMetadata(String name) {
        return prettyName(name);
    }

    /**
     * Strips any qualifier, so "NS.doIt" gives "doIt" before prettyName.
     */
    public String prettyMethod(String name) {
        int dot = StringFunction.lastIndexOf(name, ".");

        return prettyName(dot == -1 ? name : StringFunction.slice(name, dot + 1));
    }

    /**
     * The reserved check uses the original name, and the words "true" and "false" are upper-cased
     * so they cannot act as literals.
     */
    public String prettyName(String name) {
        String newName = CsdlIdentifier.fix(name);

        if (getPrettyNames()) {
            newName = StringFunction.prettyName(newName, false);
        }

        if (isReservedProperty(name)) {
            newName = CharBuffer.join2(newName, "_");
        }

        if (StringOperator.equal(newName, "true") || StringOperator.equal(newName, "false")) {
            newName = StringFunction.toUpperCase(newName);
        }

        return newName;
    }

    /**
     * A navigation property keeps its name when its only conflict is a structural property, which
     * is renamed instead; otherwise it gets a number from the similar names before it, such as
     * "Items2".
     */
    private String prettyNavigation(Property property, StructureType inType) {
        String name = prettyName(property.getName());

        PropertyList conflicts = getNameConflicts(property, inType);

        if (! conflicts.isEmpty()) {
            if (conflicts.length() != 1 || ! conflicts.get(0).isStructural()) {
                PropertyList conflictsBefore = getNameConflictsBefore(property, inType);

                int n = conflictsBefore.length();

                if (n != 0) {
                    name = CharBuffer.join3(
                        prettyName(property.getName()),
                        endsWithDigit(property.getName()) ? "_" : "",
                        IntFunction.toString(n + 1));
                }
            }
        }

        return name;
    }

    /**
     * Reserved names get "_" unless they are in unreservedParameterNames.
     */
    public String prettyParameter(Parameter parameter) {
        String newName = CsdlIdentifier.fix(parameter.getName());

        if (getPrettyNames()) {
            newName = StringFunction.prettyName(newName, false);
        }

        if (isReservedProperty(newName) && ! isUnreservedParameter(newName)) {
            newName = CharBuffer.join2(newName, "_");
        }

        return newName;
    }

    /**
     * The first computed name is cached on the property as the "pretty.name" annotation, so later
     * calls return it whatever type they pass.
     */
    public String prettyProperty(Property property, StructureType type) {
        String name = property.getName();

        // The computed name is cached on the property as an annotation.
        Annotation cached = property.getAnnotations().get("pretty.name");

        if (cached != null) {
            return StringValue.unwrap(cached.getValue());
        }

        // With swiftIdentifiable a two-letter id property becomes "keyID" when it is a key and
        // "id_" otherwise.
        if (swiftIdentifiable && name.length() == 2
            && StringOperator.equal(StringFunction.toLowerCase(name), "id"))
        {
            return property.isKey() ? "keyID" : "id_";
        }

        String prettyName = property.isNavigation()
            ? prettyNavigation(property, type)
            : prettyStructural(property, type);

        property.getAnnotations().set("pretty.name", _new1(StringValue.of(prettyName)));
        return prettyName;
    }

    /**
     * A structural property whose only conflict is a navigation property gets "ID" appended, so
     * "Customer" next to "customer" becomes prettyName("CustomerID"); otherwise later similar
     * properties are numbered.
     */
    private String prettyStructural(Property property, StructureType inType) {
        String name = prettyName(property.getName());

        PropertyList conflicts = getNameConflicts(property, inType);

        if (! conflicts.isEmpty()) {
            if (conflicts.length() == 1 && conflicts.get(0).isNavigation()) {
                name = prettyName(CharBuffer.join2(property.getName(), "ID"));
            } else {
                PropertyList conflictsBefore = getNameConflictsBefore(property, inType);

                int n = conflictsBefore.length();

                if (n != 0) {
                    name = CharBuffer.join3(
                        prettyName(property.getName()),
                        endsWithDigit(property.getName()) ? "_" : "",
                        IntFunction.toString(n + 1));
                }
            }
        }

        return name;
    }

    /**
     * Walks the options in order; an option that needs a value takes the next word and calls usage
     * when it is missing or starts with "-". usage ends the run except in capture mode, where
     * processing goes on.
     */
    private void processOptions(StringList options) {
        int n = options.length();
        for (int i = 0; i < n; ++i) {
            String option = options.get(i);

            switch (option) {
            case "-package":
            case "-namespace":
                // The ++i consumes the value, so the loop does not read it again as an option.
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
                // "-service generic:Name" picks a legacy service and sets the name; a bare
                // "generic" keeps the derived name.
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
                // A prefix must already be a valid identifier as CsdlIdentifier.fix sees it;
                // otherwise generation stops with an error.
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
                // The count is optional: when the next word is missing or an option, i is stepped
                // back so that word is processed normally and splitEvery keeps its value.
                if (++i >= n || StringFunction.startsWith(options.get(i), "-")) {
                    --i;
                    continue;
                }

                String splitArg = options.get(i);
                // A count that does not parse as an int reports an error and calls usage.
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
                // The file is read immediately, and a repeated path replaces its earlier text.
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
                // "-parser:NAME" ORs in the bit mapped to NAME; an unknown name falls through to
                // the unrecognised option error.
                if (StringFunction.startsWith(option, "-parser:")) {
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

        // -proxy:JAVA_ASYNC_METHODS without any -async: option selects legacy async style.
        if (javaAsyncMethods && !asyncAwait && !asyncLegacy && !asyncResult && !asyncNone) {
            asyncLegacy = true;
        }
    }

    /**
     * Gives every method a mangled name, starting with its local name. Draft methods are renamed
     * by binding type. For an overloaded bound or imported method the overloads are compared with
     * binding types left out: if they all match, one overload is appended under its plain name;
     * otherwise every eligible overload is appended under its full mangled name. The loop bound is
     * fixed at the start, so appended methods are not processed again.
     */
    private void processOverloadedMethods(DataMethodList dataMethods) {
        int dataMethodCount = dataMethods.length();
        for (int dataMethodIndex = 0; dataMethodIndex < dataMethodCount; ++dataMethodIndex) {
            DataMethod dataMethod = dataMethods.get(dataMethodIndex);
            dataMethod.setMangledName(dataMethod.getLocalName());

            boolean isDraftMethod = isFioriDraft(dataMethod);
            if (isDraftMethod) {
                // Draft methods get their binding type as suffix, for example "draftEdit_Order".
                dataMethod.setMangledName(mangleOverloadedMethod(dataMethod, true, false, false));
            }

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
                        // Two name sets are built: one with binding types and one without.
                        mangledWithBindingTypes.add(mangleOverloadedMethod(overload, false, false, true));
                        mangledWithoutBindingTypes.add(mangleOverloadedMethod(overload, false, true, true));
                    }
                }

                if (!isDraftMethod) {
                    // A single name without binding types means the overloads differ only in their
                    // binding type, so one function serves them all.
                    if (mangledWithoutBindingTypes.size() == 1) {
                        DataMethodList singleList = overloadMap.values();
                        int singleCount = singleList.length();
                        for (int singleIndex = 0; singleIndex < singleCount; ++singleIndex) {
                            DataMethod single = singleList.get(singleIndex);
                            // The imported flag of the parent is passed to the overload;
                            // non-imported overloads are appended only when they are not imported
                            // themselves.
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
                                // Distinct overloads each get the full mangled name and are
                                // appended.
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
     * Returns the string value of the proxy PropertyName annotation, or null when it is absent.
     */
    public String propertyNameByAnnotation(AnnotationMap annotations) {
        Annotation propertyNameAnnotation = annotations.get("com.sap.cloud.client.odata.proxy.v1.PropertyName");
        return null != propertyNameAnnotation ? StringValue.unwrap(NullableObject.getValue(propertyNameAnnotation).getValue()) : null;
    }

    /**
     * For dir "/out" and file "/in/svc.xml" the result is "/out/proxy-svc.xml"; a null dir
     * resolves "proxy-svc.xml" against the working directory.
     */
    private String proxyPrefixed(String dir, String file) {
        String unqualifiedFile = FileManager.unqualifiedName(file);
        if (dir != null)
            return FileManager.resolveName(CharBuffer.join3(dir, "/proxy-", unqualifiedFile));
        return FileManager.resolveName(CharBuffer.join2("proxy-", unqualifiedFile));
    }

    private void reading(String file) {
        if (verbose)
            DebugConsole.trace(CharBuffer.join2("Reading file: ", file));
    }

    public String removeUnderscores(String name) {
        return StringFunction.replaceAll(name, "_", "");
    }

    /**
     * Referenced documents are looked up as "<dir>/<ns>.xml", with dir from -reference or else the
     * input file's directory.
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

    /**
     * Drives a command-line run: it normalises the leading selector arguments, checks input and
     * output names, processes options, loads the metadata with extra annotations and definitions
     * merged, writes the "proxy-" copy, generates the source and writes it. Usage errors end the
     * process or throw, depending on embedded mode.
     */
    public void run() {
        StringList arguments = getArguments();

        if (arguments.length() >= 1 && StringOperator.equal(arguments.get(0), "-X:csdl.to.xs")) {
            // csdlToXS is true unless a -X:csdl.to.<lang> selector follows; the -X:csdl.to.xs word
            // is removed either way.
            csdlToXS = arguments.length() < 2 || !StringFunction.startsWith(arguments.get(1), "-X:csdl.to.");
            arguments.removeAt(0);
        }

        if (arguments.length() >= 1 && StringFunction.startsWith(arguments.get(0), "-X:csdl.to.")) {
            csdlToCS = StringOperator.equal(arguments.get(0), "-X:csdl.to.cs");
            csdlToJava = StringOperator.equal(arguments.get(0), "-X:csdl.to.java");
            csdlToSwift = StringOperator.equal(arguments.get(0), "-X:csdl.to.swift");
            csdlToTS = StringOperator.equal(arguments.get(0), "-X:csdl.to.ts");
            int requiredargCountforPathOption = 4;
            // The -X:csdl.to.<lang> form needs at least four words, the fourth not an option; that
            // fourth word is removed together with the selector, leaving the input and output as
            // the first two.
            if (arguments.length() >= requiredargCountforPathOption && !StringFunction.startsWith(arguments.get(requiredargCountforPathOption - 1), "-")) {
                targetPathFlag = true;
                arguments.removeAt(requiredargCountforPathOption - 1);
                arguments.removeAt(0);
            } else {
                usage();
            }
        }

        // "-proxy.xs dir/svc.xml" becomes input "dir/svc.xml" with output "dir/proxy-svc.xs".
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
        // A leading "-" on either name means an option stood in its place, so usage is shown.
        if (StringFunction.startsWith(inputFile, "-") || StringFunction.startsWith(outputFile, "-"))
            usage();

        String resolvedInputFile = FileManager.resolveName(inputFile);
        String resolvedOutputFile = FileManager.resolveName(outputFile);

        String outputDir = FileManager.parentDirectory(resolvedOutputFile);

        // Writing the output over the input is refused.
        if (StringOperator.equal(resolvedInputFile, resolvedOutputFile)) {
            DebugConsole.error("Input file and output file must not have the same name.");
            usage();
        }
        if (!StringFunction.endsWith(resolvedInputFile, ".xml"))
            DebugConsole.warn("Input file name does not end with \".xml\".");
        if (!StringFunction.endsWith(resolvedOutputFile, ".xs"))
            DebugConsole.warn("Output file name does not end with \".xs\".");

        // Everything after the input and output names is treated as an option.
        StringList options = arguments.slice(2);
        processOptions(options);
        // In capture mode the usage lines are stored and nothing is generated.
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

        // The provider serves metadata read from the local file rather than from a server.
        OnlineODataProvider provider = new OnlineODataProvider("ProxyCompiler", "local:metadata");
        if (verbose)
            provider.setTraceRequests(true);

        ServiceOptions serviceOptions = provider.getServiceOptions();
        serviceOptions.setCsdlFetcher(this);
        // Fixed bits are added to the user's parser bits for loading.
        serviceOptions.setCsdlOptions(getCsdlOptions() | 1 | 0x80000);
        if (!includeServerOnly) {
            serviceOptions.setCsdlOptions(serviceOptions.getCsdlOptions() | 0x1000000);
        }
        // Parser bit 0x800 also turns on verbose output and request tracing.
        if ((getCsdlOptions() & 0x800) != 0) {
            verbose = true;
            provider.setTraceRequests(true);
        }
        serviceOptions.setMetadataFile(resolvedInputFile);
        serviceOptions.setMetadataText(inputText);

        // The merge parser reads the extra files only to gather include references and elements,
        // which loading and the generated parser both apply.
        CsdlParser parserForMerging = new CsdlParser();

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
            if (externalDefinitionsAreOfflineClientOnly)
                mergeTags.add("Offline.ClientOnly");

            parserForMerging.mergeDefinitionsFrom(definitionsText, definitionsFile, mergeTags);
        }

        serviceOptions.setIncludeReferences(parserForMerging.getIncludeReferences());
        serviceOptions.setIncludeElements(parserForMerging.getIncludeElements());

        // Loading parses the metadata, and calls accept and fetch for each reference, which fills
        // fetchedMap and sets needsFetcher.
        DataService ds = new DataService(provider);
        ds.loadMetadata();
        setDataService(ds);

        // The schema file is written with a "proxy-" prefix.
        String trimmedInputFile = proxyPrefixed(outputDir, resolvedInputFile);
        // An input that already sits in the output directory with the "proxy-" name would be
        // overwritten, so usage is shown.
        if (StringOperator.equal(trimmedInputFile, resolvedInputFile)) {
            DebugConsole.error(CharBuffer.join3("Input schema file (", trimmedInputFile, ") would be overwritten! Please rename it without the \"proxy-\" prefix."));
            usage();
        }

        String trimmedInputText = "";
        // Without -proxy:NO_COMPRESS_METADATA the copy is written as an XmlCompression result.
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

        writing(trimmedInputFile);
        FileManager.createParent(trimmedInputFile);
        TextFileWriter.writeFile(trimmedInputFile, trimmedInputText);

        // The embedded metadata must name the copy, so inputFile is switched before generation.
        this.inputFile = trimmedInputFile;
        generateSchema();

        String outputText = getOutputCode().toString();
        writing(resolvedOutputFile);
        FileManager.createParent(resolvedOutputFile);
        TextFileWriter.writeFile(resolvedOutputFile, outputText);

        // The notice is printed after a successful run whenever -proxy:JAVA_ASYNC_METHODS was
        // given.
        if (javaAsyncMethods) {
            SystemConsole.writeLine("");
            SystemConsole.writeLine("Please indicate the desired async style: -async:none, -async:legacy or -async:result.");
            SystemConsole.writeLine("The -async:legacy option uses multiple callbacks (success callback, failure callback).");
            SystemConsole.writeLine("The -async:result option uses the \"trailing lambda\" syntax (Java and Kotlin friendly).");
            SystemConsole.writeLine("Defaulting to -async:legacy. The default will change to -async:result in a future release.");
        }
    }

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
    public final void setUsageLines(StringList value) {
        usageLines_ = value;
    }
    /**
     * For example "Is_Active" gives "isactive" and then "active".
     */
    private String simplifyNameForConflictDetection(String name) {
        // Convert name to lowercase, and remove underscores and "is" prefix
        // to simplify name for similarity conflict detection
        return StringFunction.removePrefix(StringFunction.toLowerCase(removeUnderscores(name)), "is");
    }
    /**
     * Counts the ancestors, so a type with a parent and a grandparent gives 2.
     */
    private int superCount(StructureType type) {
        if (type.isDerived()) {
            return 1 + superCount(Any_as_data_StructureType.cast(type.getBaseType()));
        }
        return 0;
    }
    public String swiftServiceClass() {
        return CharBuffer.join2(swiftPrefix, getServiceClass());
    }
    public String targetClassForEntityContainer(EntityContainer value) {
        return targetClassForEntityContainer(value, true);
    }
    /**
     * An annotated class name is used as written, with the prefix but without prettyClass or the
     * reserved-name check.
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
     * An annotated name still goes through prettyName, unlike the class name.
     */
    public String targetMetadataForEnumType(EnumType type) {
        // Use 'Enumeration Type' name,
        //  or the class name annotation (if present)
        String annotation = classNameByAnnotation(type.getAnnotations());
        String name = annotation == null ? type.getLocalName() : NullableString.getValue(annotation);
        return prettyName(name);
    }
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
     * Maps a declared type to the xscript type name used in generated code, recording basic list
     * names as it goes. An open-enum simple type gives its enum class; other simple types their
     * base; DataType.unknown gives "void". A list of nullable ints gives "ListOfNullableInt" and
     * records "int?", an enum class gives its class name, and flags enums give their base type
     * name.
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
            // A list of open-enum simple types keeps the simple item type, so it gets an enum list
            // class instead of a basic one.
            boolean listOfEnumsAsEnums = simpleEnums.has(basicType.getItemType().getName());
            DataType itemBasicType;
            if (basicType.getItemType() instanceof SimpleType && !listOfEnumsAsEnums) {
                itemBasicType = basicType.getItemType().getBaseType();
            } else {
                itemBasicType = basicType.getItemType();
            }
            String sNullable = declaredNullable ? "?" : "";
            // Lists with nullable items, enum items or open-enum items are recorded in basicLists
            // so the basic list loop writes their class.
            if (itemBasicType.isBasic() || itemBasicType.isEnum()) {
                // List of basic type or enumeration type
                if (declaredNullable || itemBasicType.isEnum() || listOfEnumsAsEnums) {
                    if (itemBasicType instanceof EnumType) {
                        // Register metadata path of the enumeration item type
                        EnumType enumType = (EnumType)itemBasicType;
                        String metadataClass = CharBuffer.join2(getServiceClass(), "Metadata");
                        String metadataName = targetMetadataForEnumType(enumType);
                        basicListsOfEnum.set(enumType.getName(), CharBuffer.join3(metadataClass, ".EnumTypes.", metadataName));
                    }
                    // Remember basic list types of nullable or enumeration items
                    basicLists.add(CharBuffer.join2(itemBasicType.getName(), sNullable));
                }
                // Open-enum items are named after the simple type's local name, for example
                // "ListOfNullableColor" when nullable.
                if (listOfEnumsAsEnums) {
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
                    // The abstract base types map to the library value list classes.
                    return "xscript.data.ComplexValueList";
                } else if (itemBasicType == EntityType.abstractBase) {
                    return "xscript.data.EntityValueList";
                } else {
                    String className = targetName(itemBasicType);
                    return listName(className, declaredNullable);
                }
            }
        } else {
            if (openEnum != null) {
                // An open enumeration is named by its enum class.
                return targetClassForEnumType(openEnum);
            }
            if (basicType instanceof SimpleType) {
                SimpleType simple = (SimpleType)basicType;
                return targetName(simple.getBaseType());
            }
            if (basicType instanceof EnumType) {
                EnumType enumeration = (EnumType)basicType;
                // Flags enums are typed by their base type, matching generateEnum.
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
            // Paths, streams and code 40 values map to library classes; everything else uses the
            // type name as written.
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
     * An annotated parameter name is used as written, bypassing prettyParameter and its reserved
     * check.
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
     * An annotated property name is used as written, bypassing prettyProperty and its cache.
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
     * Builds the usage text for the current target selector. In capture mode it stores the lines
     * and returns; otherwise it prints them and throws in embedded mode or ends the process with
     * code 1.
     */
    private void usage() {
        boolean csdlCompiler = csdlToCS || csdlToJava || csdlToSwift || csdlToTS;
        // Lines of usage information
        StringList lines = new StringList();
        // A -X:csdl.to.<lang> call without an output folder gets a warning first.
        if (!targetPathFlag && csdlCompiler) {
            lines.add("Warning: Please provide output-folder!");
            lines.add("");
        }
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
        if (androidProxies) {
            lines.add("    -proxy:ANDROID_PARCELABLE           (proxies implement android.os.Parcelable)");
        }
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
            // Returning here lets the caller continue, which run relies on when captureUsage is
            // set.
            setUsageLines(lines);
            return;
        }
        int top = lines.length();
        for (int index=0; index<top; index++) {
            SystemConsole.writeLine(lines.get(index));
        }
        // Throw in embedded mode, otherwise terminate the process
        if (getEmbedded()) {
            // Embedded callers get a CsdlException instead of the process ending.
            throw CsdlException.withMessage("ProxyCompiler.usage");
        } else {
            CurrentProcess.exit(1);
        }
    }
    private void writing(String fileName) {
        if (verbose) {
            DebugConsole.trace(CharBuffer.join2("Writing file: ", fileName));
        }
    }
    public boolean xsBasic(DataType type) {
        // Type codes 1 to 12 are the XScript basic types
        switch (type.getCode()) {
            case DataType.STRING:
            case DataType.BINARY:
            case DataType.BOOLEAN:
            case DataType.CHAR:
            case DataType.BYTE:
            case DataType.SHORT:
            case DataType.INT:
            case DataType.LONG:
            case DataType.INTEGER:
            case DataType.DECIMAL:
            case DataType.FLOAT:
            case DataType.DOUBLE:
                return true;
            default:
                return false;
        }
    }
    /**
     * Wraps a value as an annotation with an explicit value, used by prettyProperty to cache
     * names.
     */
    private static Annotation _new1(DataValue value) {
        Annotation ann = new Annotation();
        ann.setExplicitValue(value);
        return ann;
    }
    /**
     * Filter used by generateStruct to pick key properties that have a key path.
     */
    private static Boolean _lambda$generateStruct$1(Property property) {
        return property.hasKeyPath();
    }
    /**
     * Keeps methods that are bound or imported and not marked overloaded.
     */
    private static Boolean _lambda$generateSchema$0(DataMethod dataMethod) {
        return !dataMethod.isOverloaded() && (dataMethod.isBound() || dataMethod.isImported());
    }
    
    /**
     * Typed map from string keys to EnumConversion values over an untyped map.
     */
    static class EnumConversionMap extends MapBase
    {
        private UntypedMapFromString _untyped = UntypedMapFromString.empty ;
        
        /**
         * The shared empty map uses the sentinel capacity, so it keeps the shared empty untyped
         * map.
         */
        public static final EnumConversionMap empty = new EnumConversionMap(Integer.MIN_VALUE) ;
        
        public EnumConversionMap() {
            this(16) ;
        }
        
        /**
         * Integer.MIN_VALUE is the sentinel that skips creating a map.
         */
        public EnumConversionMap(int capacity) {
            if (capacity != Integer.MIN_VALUE) {
                _untyped = new UntypedMapFromString(capacity) ;
            }
        }
        
        /**
         * The copy is shallow: it holds the same EnumConversion objects.
         */
        public EnumConversionMap copy() {
            EnumConversionMap result = new EnumConversionMap(size()) ;
            UntypedMapFromString untyped = result._untyped ;
            MapIteratorFromString iterator = _untyped.iteratorFromString() ;
            while (iterator.next())
            {
                untyped.setWithString(iterator.getKey(), iterator.getValue()) ;
            }
            return result ;
        }
        
        public boolean delete(String key) {
            return remove(key) ;
        }
        
        /**
         * Builds a new entry list in the untyped map's iteration order.
         */
        public EntryList entries() {
            EntryList list = new EntryList(_untyped.size()) ;
            MapIteratorFromString iterator = _untyped.iteratorFromString() ;
            while (iterator.next())
            {
                String key = iterator.getKey() ;
                EnumConversion value = Any_as_proxy_compiler_ProxyCompiler_EnumConversion.cast(iterator.getValue()) ;
                Entry entry = newEntry(value, key) ;
                list.add(entry) ;
            }
            return list ;
        }
        
        /**
         * Returns null when the key is missing.
         */
        public EnumConversion get(String key) {
            Object value = _untyped.getWithString(key) ;
            if (value != null)
            {
                return Any_as_proxy_compiler_ProxyCompiler_EnumConversion.cast(value) ;
            }
            return null ;
        }
        
        /**
         * Unlike get, this relies on getRequiredWithString for a missing key.
         */
        public EnumConversion getRequired(String key) {
            return Any_as_proxy_compiler_ProxyCompiler_EnumConversion.cast(_untyped.getRequiredWithString(key)) ;
        }
        
        public UntypedMap getUntypedMap() {
            return _untyped ;
        }
        
        public boolean has(String key) {
            return _untyped.hasWithString(key) ;
        }
        
        public StringList keys() {
            StringList result = new StringList(size()) ;
            _untyped.copyKeysTo(result.getUntypedList()) ;
            return result ;
        }
        
        public boolean remove(String key) {
            return _untyped.removeWithString(key) ;
        }
        
        public void set(String key, EnumConversion value) {
            _untyped.setWithString(key, value) ;
        }
        
        public EnumConversionMap setThis(String key, EnumConversion value) {
            set(key, value) ;
            return this ;
        }
        
        public EnumConversionList values() {
            EnumConversionList result = new EnumConversionList(size()) ;
            _untyped.copyValuesTo(result.getUntypedList()) ;
            return result ;
        }
        
        private static Entry newEntry(EnumConversion enumConversion, String key) {
            Entry entry = new Entry() ;
            entry.setValue(enumConversion) ;
            entry.setKey(key) ;
            return entry ;
        }
        
        /**
         * Key and value pair for one map entry.
         */
        static class Entry
        {
            private String key_ = "" ;
            private EnumConversion value_ ;
            
            public final String getKey() {
                return key_ ;
            }
            
            public final EnumConversion getValue() {
                // Throws when no value has been set.
                return CheckProperty.isDefined(this, "value", value_) ;
            }
            
            public final void setKey(String value) {
                key_ = value ;
            }
            
            public final void setValue(EnumConversion value) {
                value_ = value ;
            }
        }
        
        /**
         * Typed list of entries over an untyped list.
         */
        static class EntryList extends ListBase implements Iterable<Entry>
        {
            public static final EntryList empty = new EntryList(Integer.MIN_VALUE) ;
            
            public EntryList() {
                this(4) ;
            }
            
            public EntryList(int capacity) {
                super(capacity) ;
            }
            
            public final void add(Entry item) {
                getUntypedList().add(item) ;
            }
            
            public final void addAll(EntryList list) {
                getUntypedList().addAll(list.getUntypedList()) ;
            }
            
            public final EntryList addThis(Entry item) {
                add(item) ;
                return this ;
            }
            
            public final EntryList copy() {
                return slice(0) ;
            }
            
            /**
             * Initial capacity is the length, capped at 4.
             */
            public final EntryList filter(Function1<Entry, Boolean> predicate) {
                int n = length() ;
                if (n > 4) {
                    n = 4 ;
                }
                EntryList result = new EntryList(n) ;
                EntryList item_list = this ;
                int item_count = item_list.length() ;
                for (int item_index = 0; item_index < item_count; ++ item_index)
                {
                    Entry item = item_list.get(item_index) ;
                    if (predicate.call(item))
                    {
                        result.add(item) ;
                    }
                }
                return result ;
            }
            
            public final Entry first() {
                return Any_as_proxy_compiler_ProxyCompiler_EnumConversionMap_Entry.cast(getUntypedList().first()) ;
            }
            
            public static EntryList from(List<Entry> list) {
                return share(new GenericList(list).toAnyList()) ;
            }
            
            public final Entry get(int index) {
                return Any_as_proxy_compiler_ProxyCompiler_EnumConversionMap_Entry.cast(getUntypedList().get(index)) ;
            }
            
            public final boolean includes(Entry item) {
                return indexOf(item) != -1 ;
            }
            
            public final int indexOf(Entry item) {
                return indexOf(item, 0) ;
            }
            
            public final int indexOf(Entry item, int start) {
                return getUntypedList().indexOf(item, start) ;
            }
            
            public final void insertAll(int index, EntryList list) {
                getUntypedList().insertAll(index, list.getUntypedList()) ;
            }
            
            public final void insertAt(int index, Entry item) {
                getUntypedList().insertAt(index, item) ;
            }
            
            public Iterator<Entry> iterator() {
                return toGeneric().iterator() ;
            }
            
            public final Entry last() {
                return Any_as_proxy_compiler_ProxyCompiler_EnumConversionMap_Entry.cast(getUntypedList().last()) ;
            }
            
            public final int lastIndexOf(Entry item) {
                return lastIndexOf(item, Integer.MAX_VALUE) ;
            }
            
            public final int lastIndexOf(Entry item, int start) {
                return getUntypedList().lastIndexOf(item, start) ;
            }
            
            public static EntryList of(Entry... items) {
                EntryList rest_items = new EntryList(items.length) ;
                for (Entry items_item : items)
                {
                    rest_items.add(items_item) ;
                }
                return rest_items ;
            }
            
            public final void set(int index, Entry item) {
                getUntypedList().set(index, item) ;
            }
            
            /**
             * Items that are not entries are left out and set the replace flag passed to
             * shareWith.
             */
            public static EntryList share(ListBase list) {
                UntypedList items = list.getUntypedList() ;
                int n = items.length() ;
                EntryList result = new EntryList(n) ;
                boolean replace = false ;
                for (int i = 0; i < n; ++ i)
                {
                    Object item = items.get(i) ;
                    if (item instanceof Entry)
                    {
                        Entry entry = (Entry)item ;
                        result.add(entry) ;
                    }
                    else
                    {
                        replace = true ;
                    }
                }
                result.shareWith(list, replace) ;
                return result ;
            }
            
            public final Entry single() {
                return Any_as_proxy_compiler_ProxyCompiler_EnumConversionMap_Entry.cast(getUntypedList().single()) ;
            }
            
            public final EntryList slice(int start) {
                return slice(start, Integer.MAX_VALUE) ;
            }
            
            /**
             * The range is normalised by the untyped list's startRange and endRange before
             * copying.
             */
            public final EntryList slice(int start, int end) {
                UntypedList list = getUntypedList() ;
                int startIndex = list.startRange(start) ;
                int endIndex = list.endRange(end) ;
                EntryList result = new EntryList(endIndex - startIndex) ;
                result.getUntypedList().addRange(list, startIndex, endIndex) ;
                return result ;
            }
            
            public List<Entry> toGeneric() {
                return new GenericList(this) ;
            }
        }
    }
    
    /**
     * Typed list of EnumConversion values over an untyped list.
     */
    static class EnumConversionList extends ListBase implements Iterable<EnumConversion>
    {
        public static final EnumConversionList empty = new EnumConversionList(Integer.MIN_VALUE) ;
        
        public EnumConversionList() {
            this(4) ;
        }
        
        public EnumConversionList(int capacity) {
            super(capacity) ;
        }
        
        public final void add(EnumConversion item) {
            getUntypedList().add(item) ;
        }
        
        public final void addAll(EnumConversionList list) {
            getUntypedList().addAll(list.getUntypedList()) ;
        }
        
        public final EnumConversionList addThis(EnumConversion item) {
            add(item) ;
            return this ;
        }
        
        public final EnumConversionList copy() {
            return slice(0) ;
        }
        
        public final EnumConversionList filter(Function1<EnumConversion, Boolean> predicate) {
            int n = length() ;
            if (n > 4) {
                n = 4 ;
            }
            EnumConversionList result = new EnumConversionList(n) ;
            EnumConversionList item_list = this ;
            int item_count = item_list.length() ;
            for (int item_index = 0; item_index < item_count; ++ item_index)
            {
                EnumConversion item = item_list.get(item_index) ;
                if (predicate.call(item))
                {
                    result.add(item) ;
                }
            }
            return result ;
        }
        
        public final EnumConversion first() {
            return Any_as_proxy_compiler_ProxyCompiler_EnumConversion.cast(getUntypedList().first()) ;
        }
        
        public static EnumConversionList from(List<EnumConversion> list) {
            return share(new GenericList(list).toAnyList()) ;
        }
        
        public final EnumConversion get(int index) {
            return Any_as_proxy_compiler_ProxyCompiler_EnumConversion.cast(getUntypedList().get(index)) ;
        }
        
        public final boolean includes(EnumConversion item) {
            return indexOf(item) != -1 ;
        }
        
        public final int indexOf(EnumConversion item) {
            return indexOf(item, 0) ;
        }
        
        public final int indexOf(EnumConversion item, int start) {
            return getUntypedList().indexOf(item, start) ;
        }
        
        public final void insertAll(int index, EnumConversionList list) {
            getUntypedList().insertAll(index, list.getUntypedList()) ;
        }
        
        public final void insertAt(int index, EnumConversion item) {
            getUntypedList().insertAt(index, item) ;
        }
        
        public Iterator<EnumConversion> iterator() {
            return toGeneric().iterator() ;
        }
        
        public final EnumConversion last() {
            return Any_as_proxy_compiler_ProxyCompiler_EnumConversion.cast(getUntypedList().last()) ;
        }
        
        public final int lastIndexOf(EnumConversion item) {
            return lastIndexOf(item, Integer.MAX_VALUE) ;
        }
        
        public final int lastIndexOf(EnumConversion item, int start) {
            return getUntypedList().lastIndexOf(item, start) ;
        }
        
        public static EnumConversionList of(EnumConversion... items) {
            EnumConversionList rest_items = new EnumConversionList(items.length) ;
            for (EnumConversion items_item : items)
            {
                rest_items.add(items_item) ;
            }
            return rest_items ;
        }
        
        public final void set(int index, EnumConversion item) {
            getUntypedList().set(index, item) ;
        }
        
        /**
         * Items that are not EnumConversion values are left out and set the replace flag passed to
         * shareWith.
         */
        public static EnumConversionList share(ListBase list) {
            UntypedList items = list.getUntypedList() ;
            int n = items.length() ;
            EnumConversionList result = new EnumConversionList(n) ;
            boolean replace = false ;
            for (int i = 0; i < n; ++ i)
            {
                Object item = items.get(i) ;
                if (item instanceof EnumConversion)
                {
                    EnumConversion enumConversion = (EnumConversion)item ;
                    result.add(enumConversion) ;
                }
                else
                {
                    replace = true ;
                }
            }
            result.shareWith(list, replace) ;
            return result ;
        }
        
        public final EnumConversion single() {
            return Any_as_proxy_compiler_ProxyCompiler_EnumConversion.cast(getUntypedList().single()) ;
        }
        
        public final EnumConversionList slice(int start) {
            return slice(start, Integer.MAX_VALUE) ;
        }
        
        public final EnumConversionList slice(int start, int end) {
            UntypedList list = getUntypedList() ;
            int startIndex = list.startRange(start) ;
            int endIndex = list.endRange(end) ;
            EnumConversionList result = new EnumConversionList(endIndex - startIndex) ;
            result.getUntypedList().addRange(list, startIndex, endIndex) ;
            return result ;
        }
        
        public List<EnumConversion> toGeneric() {
            return new GenericList(this) ;
        }
    }
    
    /**
     * Records which converter functions one enum type needs; the required from and to functions
     * are always written, and the flags add the optional and list forms.
     */
    static class EnumConversion
    {
        private EnumType enumType_ ;
        private boolean needsConvertList_ = false ;
        private boolean needsConvertNullable_ = false ;
        private boolean needsConvertListOfNullable_ = false ;
        
        /**
         * Flags are only ever turned on; listOfNullable needs list and nullable in the same call,
         * so calls (list, not nullable) then (not list, nullable) set list and nullable but not
         * listOfNullable.
         */
        public static void addConverter(ProxyCompiler compiler, EnumType enumType, boolean isList, boolean isNullable) {
            EnumConversion ec = compiler.getMapOfEnumConversions().get(enumType.getLocalName()) ;
            if (ec == null)
            {
                EnumConversion newEC = newEnumConversion(enumType) ;
                compiler.getMapOfEnumConversions().set(enumType.getLocalName(), newEC) ;
                ec = newEC ;
            }
            EnumConversion converter = NullableObject.getValue(ec) ;
            converter.setNeedsConvertList(converter.getNeedsConvertList() || isList) ;
            converter.setNeedsConvertNullable(converter.getNeedsConvertNullable() || isNullable) ;
            converter.setNeedsConvertListOfNullable(converter.getNeedsConvertListOfNullable() || isList && isNullable) ;
        }
        
        // Writes the source of the converter class for one enum type.
        public static void generate(ProxyCompiler compiler, CharBuffer xs, EnumConversion ec) {
            EnumType enumType = ec.getEnumType() ;
            String enumBase = compiler.enumBase(enumType) ;
            String enumTarget = compiler.enumTarget(enumType) ;
            // Open enums convert to and from plain data values, closed ones to and from EnumValue.
            String enumValue = enumType.isOpenType() ? "xscript.data.DataValue" : "xscript.data.EnumValue" ;
            String prettyProp = compiler.targetMetadataForEnumType(enumType) ;
            String enumConverter = compiler.enumConverter(enumType) ;
            
            // With generic lists a new list is wrapped in variable(...).
            String gvLeft = compiler.genericLists ? "variable(" : "" ;
            String gvRight = compiler.genericLists ? ")" : "" ;
            
            xs.append("\n") ;
            docComment(xs, 0, CharBuffer.join3("Converts members of enumeration type ", enumType.getLocalName(), " to and from data values.")) ;
            xs.append(CharBuffer.join4(compiler.internalOrPublic(), "@throws (none) static class ", enumConverter, "\n")) ;
            xs.append("{\n") ;
            
            docComment(xs, 4, "@param value Data value of a member.\n@return The member.") ;
            xs.append(CharBuffer.join3("    static function fromRequiredEnumValue(value : xscript.data.DataValue) : ", enumTarget, "\n")) ;
            xs.append("    {\n") ;
            if (! enumType.isOpenType())
            {
                // Closed enums cast the incoming value to EnumValue first.
                xs.append("        let value = xscript.data.EnumValue.cast(value);\n") ;
            }
            if (enumType.isFlags())
            {
                // Flags return the base value, for example "return value.intValue();".
                xs.append(CharBuffer.join3("        return value.", enumBase, "Value();\n")) ;
            }
            else if (enumType.isOpenType())
            {
                // Open enums unwrap the base value, for example "return
                // Color.of(xscript.data.StringValue.unwrap(value));".
                xs.append(CharBuffer.join5("        return ", enumTarget, ".of(xscript.data.", StringFunction.upperFirst(enumBase), "Value.unwrap(value));\n")) ;
            }
            else
            {
                // Closed enums map the numeric value, for example "return
                // Color.of(value.intValue());".
                xs.append(CharBuffer.join5("        return ", enumTarget, ".of(value.", enumBase, "Value());\n")) ;
            }
            xs.append("    }\n") ;
            
            if (ec.getNeedsConvertNullable())
            {
                xs.append("\n") ;
                docComment(xs, 4, "@param value Data value of a member, or null.\n@return The member, or null.") ;
                xs.append(CharBuffer.join3("    static function fromOptionalEnumValue(value : xscript.data.DataValue?) : ", enumTarget, "?\n")) ;
                xs.append("    {\n") ;
                xs.append("        if (value == null)\n") ;
                xs.append("        {\n") ;
                xs.append("            return null;\n") ;
                xs.append("        }\n") ;
                xs.append("        else\n") ;
                xs.append("        {\n") ;
                xs.append(CharBuffer.join3("            return ", enumConverter, ".fromRequiredEnumValue(value);\n")) ;
                xs.append("        }\n") ;
                xs.append("    }\n") ;
            }
            
            if (ec.getNeedsConvertList())
            {
                // Open enums use a list of their base type; closed ones a list of the enum.
                DataType enumList = enumType.isOpenType() ?
                    DataType.listOf(enumType.getBaseType()) : 
                    DataType.listOf(enumType) ;
                // This targetName call can add basic list names, which is why the basic list
                // classes are written after the converters.
                String enumListName = compiler.targetName(enumList, false) ;
                
                xs.append("\n") ;
                docComment(xs, 4, "@param value List of data values of members.\n@return The list of members.") ;
                xs.append(CharBuffer.join3("    static function fromListOfRequired(value : xscript.data.DataValueList) : ", enumListName, "\n")) ;
                xs.append("    {\n") ;
                xs.append(CharBuffer.join7("        let result = ", gvLeft, "new ", enumListName, "(value.length)", gvRight, ";\n")) ;
                xs.append("        for (let item of value)\n") ;
                xs.append("        {\n") ;
                xs.append(CharBuffer.join3("            result.add(", enumConverter, ".fromRequiredEnumValue(item));\n")) ;
                xs.append("        }\n") ;
                xs.append("        return result;\n") ;
                xs.append("    }\n") ;
            }
            if (ec.getNeedsConvertListOfNullable())
            {
                DataType enumList = enumType.isOpenType() ?
                    DataType.listOf(enumType.getBaseType()) : 
                    DataType.listOf(enumType) ;
                String enumListName = compiler.targetName(enumList, true) ;
                
                xs.append("\n") ;
                docComment(xs, 4, "@param value List of data values of members or nulls.\n@return The list of members or nulls.") ;
                xs.append(CharBuffer.join3("    static function fromListOfOptional(value : xscript.data.DataValueList) : ", enumListName, "\n")) ;
                xs.append("    {\n") ;
                xs.append(CharBuffer.join7("        let result = ", gvLeft, "new ", enumListName, "(value.length)", gvRight, ";\n")) ;
                // withNulls lets null items reach fromOptionalEnumValue.
                xs.append("        for (let item of value.withNulls())\n") ;
                xs.append("        {\n") ;
                xs.append(CharBuffer.join3("            result.add(", enumConverter, ".fromOptionalEnumValue(item));\n")) ;
                xs.append("        }\n") ;
                xs.append("        return result;\n") ;
                xs.append("    }\n") ;
            }
            
            xs.append("\n") ;
            docComment(xs, 4, "@param value Member.\n@return The data value of the member.") ;
            xs.append(CharBuffer.join5("    static function toRequiredEnumValue(value : ", enumTarget, ") : ", enumValue, "\n")) ;
            xs.append("    {\n") ;
            if (enumType.isOpenType())
            {
                // Open enums wrap the member's value in the base value class.
                xs.append(CharBuffer.join3("        return xscript.data.", StringFunction.upperFirst(enumBase), "Value.of(value.value);\n")) ;
            }
            else
            {
                // Closed enums ask the metadata enum type for the member, for example "return
                // SvcMetadata.EnumTypes.Color.withInt(value.value);"; flags pass the value itself.
                xs.append(CharBuffer.join9("        return ", compiler.getMetadataClass(), ".EnumTypes.", prettyProp, ".with", StringFunction.upperFirst(enumBase), "(value", enumType.isFlags() ? "" : ".value", ");\n")) ;
            }
            xs.append("    }\n") ;
            
            if (ec.getNeedsConvertNullable())
            {
                xs.append("\n") ;
                docComment(xs, 4, "@param value Member, or null.\n@return The data value of the member, or null.") ;
                xs.append(CharBuffer.join5("    static function toOptionalEnumValue(value : ", enumTarget, "?) : ", enumValue, "?\n")) ;
                xs.append("    {\n") ;
                xs.append("        if (value == null)\n") ;
                xs.append("        {\n") ;
                xs.append("            return null;\n") ;
                xs.append("        }\n") ;
                xs.append("        else\n") ;
                xs.append("        {\n") ;
                xs.append(CharBuffer.join3("            return ", enumConverter, ".toRequiredEnumValue(value);\n")) ;
                xs.append("        }\n") ;
                xs.append("    }\n") ;
            }
            
            if (ec.getNeedsConvertList())
            {
                DataType enumList = enumType.isOpenType() ?
                    DataType.listOf(enumType.getBaseType()) : 
                    DataType.listOf(enumType) ;
                String enumListName = compiler.targetName(enumList, false) ;
                
                xs.append("\n") ;
                docComment(xs, 4, "@param value List of members.\n@return The list of data values of the members.") ;
                xs.append(CharBuffer.join3("    static function toListOfRequired(value : ", enumListName, ") : xscript.data.DataValueList\n")) ;
                xs.append("    {\n") ;
                xs.append("        let count = value.length;\n") ;
                xs.append("        let result = new xscript.data.DataValueList(count);\n") ;
                xs.append("        for (let index = 0; index < count; index++)\n") ;
                xs.append("        {\n") ;
                xs.append("            let item = value[index];\n") ;
                xs.append(CharBuffer.join3("            result.add(", enumConverter, ".toRequiredEnumValue(item));\n")) ;
                xs.append("        }\n") ;
                xs.append("        return result;\n") ;
                xs.append("    }\n") ;
            }
            
            if (ec.getNeedsConvertListOfNullable())
            {
                DataType enumList = enumType.isOpenType() ?
                    DataType.listOf(enumType.getBaseType()) : 
                    DataType.listOf(enumType) ;
                String enumListName = compiler.targetName(enumList, true) ;
                
                xs.append("\n") ;
                docComment(xs, 4, "@param value List of members or nulls.\n@return The list of data values of the members or nulls.") ;
                xs.append(CharBuffer.join3("    static function toListOfOptional(value : ", enumListName, ") : xscript.data.DataValueList\n")) ;
                xs.append("    {\n") ;
                xs.append("        let count = value.length;\n") ;
                xs.append("        let result = new xscript.data.DataValueList(count);\n") ;
                xs.append("        for (let index = 0; index < count; index++)\n") ;
                xs.append("        {\n") ;
                xs.append("            let item = value[index];\n") ;
                // addNullable keeps null members as nulls in the result.
                xs.append(CharBuffer.join3("            result.addNullable(", enumConverter, ".toOptionalEnumValue(item));\n")) ;
                xs.append("        }\n") ;
                xs.append("        return result;\n") ;
                xs.append("    }\n") ;
            }
            
            xs.append("}\n") ;
        }
        
        /**
         * Writes converters in sorted name order, after everything that registers them.
         */
        public static void generateAll(ProxyCompiler compiler, CharBuffer xs) {
            EnumConversionMap converters = compiler.getMapOfEnumConversions() ;
            StringList converterKeys = converters.keys() ;
            converterKeys.sort() ;
            int ecName_count = converterKeys.length() ;
            for (int ecName_index = 0; ecName_index < ecName_count; ++ ecName_index)
            {
                String ecName = converterKeys.get(ecName_index) ;
                EnumConversion ec = converters.getRequired(ecName) ;
                generate(compiler, xs, ec) ;
            }
        }
        
        /**
         * Throws when no enum type has been set.
         */
        public final EnumType getEnumType() {
            return CheckProperty.isDefined(this, "enumType", enumType_) ;
        }
        
        public final boolean getNeedsConvertList() {
            return needsConvertList_ ;
        }
        
        public final boolean getNeedsConvertListOfNullable() {
            return needsConvertListOfNullable_ ;
        }
        
        public final boolean getNeedsConvertNullable() {
            return needsConvertNullable_ ;
        }
        
        public final void setEnumType(EnumType value) {
            enumType_ = value ;
        }
        
        public final void setNeedsConvertList(boolean value) {
            needsConvertList_ = value ;
        }
        
        public final void setNeedsConvertListOfNullable(boolean value) {
            needsConvertListOfNullable_ = value ;
        }
        
        public final void setNeedsConvertNullable(boolean value) {
            needsConvertNullable_ = value ;
        }
        
        /**
         * Creates an entry with every flag off.
         */
        private static EnumConversion newEnumConversion(EnumType enumType) {
            EnumConversion conversion = new EnumConversion() ;
            conversion.setEnumType(enumType) ;
            return conversion ;
        }
    }
}
