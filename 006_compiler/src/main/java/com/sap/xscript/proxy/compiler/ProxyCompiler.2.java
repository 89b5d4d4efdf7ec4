package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.csdl.CsdlException;
import com.sap.xscript.csdl.CsdlFetcher;
import com.sap.xscript.csdl.CsdlIdentifier;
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
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileWriter;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;

/**
 * Extends CsdlFetcher and generates proxy source text for a parsed service: wrapper types, a
 * metadata class, factories, service classes, list wrappers, and the helpers that merge refreshed
 * metadata.
 */
public class ProxyCompiler extends CsdlFetcher {
	/**
	 * When set, a fetcher class that serves the schemas cached in fetchedMap is generated, and the
	 * parser and service constructors are wired to it.
	 */
	private boolean needsFetcher = false;

	/**
	 * Keys are namespaces and values are schema XML text. The fetcher text constants and the
	 * fetch() branches are numbered in this map's entry order, so both loops must enumerate it the
	 * same way.
	 */
	private StringMap fetchedMap = new StringMap();

	/* Output directory */
	private String outputDir;

	/* Simple type names of open enumerations mapped to their base type names */
	private StringMap simpleEnums = new StringMap();

	/* List wrapper item types for complex types */
	private DataTypeMap complexLists = new DataTypeMap();

	/* List wrapper item types for entity types */
	private DataTypeMap entityLists = new DataTypeMap();

	/* List of all basic types */
	private StringSet basicLists = new StringSet();

	/* Mapping of name of lists to base types that need to be special cased */
	private StringMap basicListsOfEnum = new StringMap();

	/* Schemas to generate proxies for */
	private DataSchemaList includeSchemas = new DataSchemaList();

	/* List of metadata changes */
	private StringList metadataChanges = new StringList();

	/* List of property changes */
	private StringList propertyChanges = new StringList();

    /* Java package name */
    private String javaPackage = null;

    /* C# namespace name */
    private String csNamespace = null;

    /* Objective C class prefix */
    private String ocPrefix = null;

    /* Swift class prefix */
    private String swiftPrefix = "";
	
	private boolean asyncLegacy = false;
	
	private boolean asyncResult = false;
		
	private boolean asyncAwait = false;

	private boolean asyncNone = false;

	private boolean testRefreshMetadata = false;

	private boolean noThrowUndefined = false;

	private boolean noSparseEntities = false;

	private boolean noRefreshMetadata = false;

	private String inputFile = "";

	private String packageName;

	private boolean offlineService = false;

	private boolean onlineService = false;

	private boolean legacyAnyService = false;

	private boolean splitFlag = false;

	/**
	 * Only used when splitFlag is set. It is the number of generated entity-set and method blocks
	 * per partial service class.
	 */
	private int splitEvery = 100; /* split every 100 methods */

	private boolean openEnumerations = false;

	/**
	 * Overwritten in generateSchema by a clash-free variant, so the value here is only a starting
	 * point.
	 */
	private String listPrefix = "ListOf";

	/**
	 * Overwritten in generateSchema by a clash-free variant, such as "_List".
	 */
	private String listSuffix = "List";

	/**
	 * Writes the whole proxy source into one buffer. The order of sections matters: types are
	 * gathered and adjusted before wrappers are generated, and metadataChanges is filled while
	 * metadata properties are emitted, before the merge and resolve helpers that consume it.
	 */
	private void generateSchema()
	{
		DataService ds = getDataService();
		CharBuffer xs = new CharBuffer();
		setOutputCode(xs);
				
		DataSchema mainSchema = ds.getMetadata().getMainSchema();
		// A null main schema stops generation, because the package name and parser call depend on
		// its namespace.
		if (mainSchema == null) {		
			throw CsdlException.withMessage("The service metadata does not contain any data schemas! Cannot generate proxies.");
		}

		// Extract all schemas
		DataSchemaList schema_list = ds.getMetadata().getDataSchemas().values();
		int schema_count = schema_list.length();
		for (int schema_index = 0; schema_index < schema_count; ++schema_index) {
			DataSchema schema = schema_list.get(schema_index);
			String namespace = schema.getNamespace();
			// Vocabulary and server or client infrastructure namespaces are excluded. Only the
			// remaining schemas contribute methods, containers and types. Each entry matches any
			// namespace that starts with its text.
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
		DataSchema primarySchema = (DataSchema) NullableObject.getValue(mainSchema);
		
		// Find service class
		if (getServiceClass().length() == 0) {
			// Only reached when no service class name was given. A metadata document without a
			// default container cannot name the service.
			EntityContainer defaultContainer = ds.getMetadata().getDefaultContainer();
			if (defaultContainer == null) {
				throw CsdlException.withMessage("The service metadata does not contain any entity containers! Cannot generate proxies. Use the -service option to allow proxy generation for this schema.");
			}
			setServiceClass(targetClassForEntityContainer(defaultContainer));
			// These two derived names would collide with runtime class names, so "ProxyService" is
			// used instead.
			if (StringOperator.equal(getServiceClass(), "DataService") || StringOperator.equal(getServiceClass(), "EntityContainer")) {
				setServiceClass("ProxyService");
			}
		}
		String serviceClassName = getServiceClass();
		
		// Find derived class names
		String factoryClass = CharBuffer.join2(serviceClassName, "Factory");
		String metadataClass = CharBuffer.join2(serviceClassName, "Metadata");
		String metadataFetcherClass = CharBuffer.join2(metadataClass, "Fetcher");
		String metadataTextClass = CharBuffer.join2(metadataClass, "Text");
		String metadataParserClass = CharBuffer.join2(metadataClass, "Parser");
		String metadataChangesClass = CharBuffer.join2(metadataClass, "Changes");
		String staticResolverClass = CharBuffer.join2(serviceClassName, "StaticResolver");		
		
		// Without metadata refresh, static metadata properties are never reassigned and can be
		// readonly. Otherwise they are atomic so the merge can replace them.
		String readonlyOrAtomic = noRefreshMetadata ? "readonly " : "@atomic ";
		
		setMetadataClass(metadataClass);

		// Compute package name
		String packageName = this.packageName;
		// An explicit package name wins. Otherwise it is derived from the primary schema
		// namespace.
		if (packageName == null) {
			packageName = CsdlIdentifier.fixNamespace(primarySchema.getNamespace());
		}
		// The value "none" suppresses the package declaration entirely.
		if (NullableString.hasValue(packageName, "none")) {
			packageName = null;
		}
		
		// Generate package declaration
		if (packageName != null) {
			String javaPackage = this.javaPackage;
			String csNamespace = this.csNamespace;
			String ocPrefix = this.ocPrefix;
			String swiftPrefix = this.swiftPrefix;
			// The plain form is used only when no per-language override is set. Any override
			// switches to the block form listing each override.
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
		int includedSchemaCount = includeSchemas.length();
		for (int includedSchemaIndex = 0; includedSchemaIndex < includedSchemaCount; ++includedSchemaIndex) {
			DataSchema includedSchema = includeSchemas.get(includedSchemaIndex);
			// Methods and containers come only from included schemas, so excluded namespaces add
			// no proxy members.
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
		entitySets.sort();
		singletons.sort();

		// Count bound and imported methods
		int countActions = 0;
		int countFunctions = 0;
		int countBoundActions = 0;
		int countBoundFunctions = 0;
		int countActionImports = 0;
		int countFunctionImports = 0;
		// Each method lands in at most one of the first two groups. An unbound, non-imported
		// method counts as plain. Bound and imported methods are counted separately, and only a
		// count of zero suppresses the matching metadata class below.
		int dm_count = dataMethods.length();
		for (int dm_index = 0; dm_index < dm_count; ++dm_index) {
			DataMethod dm = dataMethods.get(dm_index);

			DataType returnType = dm.getReturnType();
			if (returnType.isComplexList() && dm.isNullable()) {
				DataType itemType = returnType.getItemType();
				// Nullable list return types are keyed by the item type name plus "?". That keeps
				// them apart from the non-nullable entries, which are keyed by qualified name, and
				// the trailing "?" later selects shareNullable.
				complexLists.set(CharBuffer.join2(itemType.getName(), "?"), itemType);
			}
			if (returnType.isEntityList() && dm.isNullable()) {
				DataType itemType = returnType.getItemType();
				entityLists.set(CharBuffer.join2(itemType.getName(), "?"), itemType);
			}

			// Collect nullable list types (for List Wrapper Types)
			ParameterList parameter_list = dm.getParameters();
			// Parameters get the same nullable-list registration as return types, so a wrapper
			// exists for every nullable list in a method signature.
			int parameter_count = parameter_list.length();
			for (int parameter_index = 0; parameter_index < parameter_count; ++parameter_index) {
				Parameter parameter = parameter_list.get(parameter_index);
				if (parameter.getType().isComplexList() && parameter.isNullable()) {
					DataType itemType = parameter.getType().getItemType();
					complexLists.set(CharBuffer.join2(itemType.getName(), "?"), itemType);
				}
				if (parameter.getType().isEntityList() && parameter.isNullable()) {
					DataType itemType = parameter.getType().getItemType();
					entityLists.set(CharBuffer.join2(itemType.getName(), "?"), itemType);
				}
			}

			if (!dm.isBound() && !dm.isImported()) {
				if (dm.isAction()) {
					++countActions;
				}
				else {
					++countFunctions;
				}
			}
			
			if (dm.isBound()) {
				if (dm.isAction()) {
					++countBoundActions;
				}
				else {
					++countBoundFunctions;
				}
			}
			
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
			boolean clash = false;
			// Each pass adds one more underscore: "ListOf", "ListOf_", "ListOf__". The loop ends
			// at the first prefix that no complex or entity type's pretty name starts with. A type
			// named "ListOfThings" makes the prefix "ListOf_".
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
			boolean suffixClash = false;
			// Same search for the suffix. A type named "OrderList" makes the suffix "_List". Names
			// are finite, so some underscore count always stops clashing.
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
			// Runs before the wrapper types are generated, so the generated properties see the
			// nullable flag. List properties keep their nullability.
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
		for (int simpleType_index = 0; simpleType_index < simpleType_count; ++simpleType_index) {
			SimpleType simpleType = simpleTypes.get(simpleType_index);
			if (simpleType.isOpenEnum()) {
				// Open enums from simple types join the enum list before it is sorted and
				// generated, so they get wrapper code like declared enum types.
				EnumType enumType = EnumType.openSimple(simpleType, ds.getMetadata().getAnnotationTerms());
				enumTypes.add(enumType);
				simpleEnums.set(simpleType.getName(), simpleType.getBaseType().getName());
			}
		}

		// Sort enum types and complex types
		enumTypes.sort();
		complexTypes.sort();
		entityTypes.sort();

		// Register complex types for list wrapper generation (e.g. ListOfAddress)
		int type_count = complexTypes.length();
		// Registers every complex type by qualified name so a non-nullable list wrapper is
		// generated for it. Keys ending in "?" were added earlier for nullable uses.
		for (int type_index = 0; type_index < type_count; ++type_index) {
			ComplexType type = complexTypes.get(type_index);
			complexLists.set(type.getQualifiedName(), type);
		}

		// Register entity types for list wrapper generation (e.g. ListOfRegion)
		int entityTypeListCount = entityTypes.length();
		for (int entityTypeListIndex = 0; entityTypeListIndex < entityTypeListCount; ++entityTypeListIndex) {
			EntityType entityTypeForList = entityTypes.get(entityTypeListIndex);
			entityLists.set(entityTypeForList.getQualifiedName(), entityTypeForList);
		}

		// Generate enumeration wrapper types (e.g. MonthUnit)
		int enumGenCount = enumTypes.length();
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
		xs.append(CharBuffer.join3("@internal static class ", metadataTextClass, "\n"));
		xs.append("{\n");
		xs.append(CharBuffer.join3("    constant XML : string = @file \"", FileManager.unqualifiedName(inputFile), "\";\n"));
		xs.append("}\n");
		
		xs.append("\n");
		xs.append("@throws (none)\n");
		xs.append(CharBuffer.join3("@internal static class ", metadataParserClass, "\n"));
		xs.append("{\n");
		if (needsFetcher) {
			xs.append(CharBuffer.join3("    static readonly property fetcher : CsdlFetcher = new ", metadataFetcherClass, "();\n"));
		}

		// Each bit of the fetcher's options adds one named option to the generated parser options.
		// Some options are always present.
		int options = getCsdlOptions();
		StringList optionsList = new StringList();
		optionsList.add("xscript.csdl.CsdlOption.ALLOW_CASE_CONFLICTS");
		if ((options & 0x8000) != 0) optionsList.add("xscript.csdl.CsdlOption.DEFAULT_VARIABLE_SCALE");
		if ((options & 0x10000)  != 0) optionsList.add("xscript.csdl.CsdlOption.DEFAULT_VARIABLE_SRID");
		optionsList.add("xscript.csdl.CsdlOption.DISABLE_FACET_WARNINGS");
		optionsList.add("xscript.csdl.CsdlOption.DISABLE_NAME_VALIDATION");
		optionsList.add("xscript.csdl.CsdlOption.PROCESS_MIXED_VERSIONS");
		optionsList.add("xscript.csdl.CsdlOption.SYNTHESIZE_TARGET_SETS");
		boolean retainOriginalText = (options & 2) != 0;
		if (retainOriginalText) {
			optionsList.add("xscript.csdl.CsdlOption.RETAIN_ORIGINAL_TEXT");
		}
		// Mask 0x38 covers three bits, and any one of them makes the parser ignore all references.
		if ((options & 0x38) != 0) {
			optionsList.add("xscript.csdl.CsdlOption.IGNORE_ALL_REFERENCES");
		}
		// Exactly one of the three term options is emitted. Ignoring EDM annotations takes
		// precedence over resolving undefined terms.
		if ((options & 0x40) != 0) {
			optionsList.add("xscript.csdl.CsdlOption.IGNORE_EDM_ANNOTATIONS");
		}
		else if ((options & 0x200) != 0) {
			optionsList.add("xscript.csdl.CsdlOption.RESOLVE_UNDEFINED_TERMS");
		}
		else {
			optionsList.add("xscript.csdl.CsdlOption.IGNORE_UNDEFINED_TERMS");
		}
		xs.append(CharBuffer.join3("    static readonly property options : int = ", optionsList.join(" | "), ";\n"));

		xs.append(CharBuffer.join3("    static readonly property parsed : xscript.csdl.CsdlDocument = ", metadataParserClass, ".parse();\n"));
		xs.append("\n");

		ServiceOptions serviceOptions = Any_as_data_OnlineODataProvider.cast(ds.getProvider()).getServiceOptions();
		// Counts both kinds of included elements. The include() helper and its parser wiring are
		// emitted only when there is at least one.
		int countIncludes = serviceOptions.getIncludeReferences().length() + serviceOptions.getIncludeElements().length();
		if (countIncludes > 0) {		
			xs.append(		"    static function include() : xscript.xml.XmlElementList\n");
			xs.append(		"    {\n");
			xs.append(CharBuffer.join2(CharBuffer.join2(		"        let elements = new XmlElementList(", IntFunction.toString(countIncludes)), ");\n"));
	
			XmlElementList element_list = serviceOptions.getIncludeReferences();
			int element_count = element_list.length();
			for (int element_index = 0; element_index < element_count; ++element_index) {
				XmlElement element = element_list.get(element_index);
				// The "$URL" attribute is dropped before embedding. Reparsing after dropComments
				// gives the text written as a JSON string literal.
				element.removeAttribute("$URL");
				element = XmlElement.parse(element.dropComments().toString());
				xs.append(CharBuffer.join3(		"        elements.add(xscript.xml.XmlElement.parse(", StringFunction.toJSON(element.toString()), "));\n"));
			}

			XmlElementList includeElementList = serviceOptions.getIncludeElements();
			int includeElementCount = includeElementList.length();
			for (int includeElementIndex = 0; includeElementIndex < includeElementCount; ++includeElementIndex) {
				XmlElement includeElement = includeElementList.get(includeElementIndex);
				includeElement = XmlElement.parse(includeElement.dropComments().toString());
				xs.append(CharBuffer.join3(		"        elements.add(xscript.xml.XmlElement.parse(", StringFunction.toJSON(includeElement.toString()), "));\n"));
			}

			xs.append(		"        return elements;\n");
			xs.append(		"    }\n");
			xs.append(		"\n");
		}
		
		xs.append("    static function parse() : xscript.csdl.CsdlDocument\n");
		xs.append("    {\n");
		xs.append("        let parser = new xscript.csdl.CsdlParser();\n");
		xs.append("        parser.logWarnings = false;\n");
		xs.append(CharBuffer.join3("        parser.csdlOptions = ", metadataParserClass, ".options;\n"));
		if (needsFetcher) {
			xs.append(CharBuffer.join3("        parser.csdlFetcher = ", metadataParserClass, ".fetcher;\n"));
		}
		if (countIncludes > 0) {
			xs.append(CharBuffer.join3("        parser.includeElements = ", metadataParserClass, ".include();\n"));
		}
		// The parser is told which namespace is primary so the embedded document resolves against
		// the same schema used here.
		xs.append(CharBuffer.join5(		"        let metadata = parser.parseInProxy(", metadataTextClass, ".XML, \"", primarySchema.getNamespace(), "\");\n"));
		xs.append(CharBuffer.join3(		"        metadata.proxyVersion = \"", DataInternal.xsVersion, "\";\n"));
		xs.append("        return metadata;\n");
		xs.append("    }\n");
		xs.append("}\n");

		// Generate metadata class to quickly access metadata
		xs.append("\n");
		xs.append("@throws (none)\n");
		xs.append(CharBuffer.join4(internalOrPublic(), "static class ", metadataClass, "\n"));
		xs.append("{\n");

		// document resolves lazily through resolve(), which registers factories before the
		// document is used.
		xs.append(CharBuffer.join5(	"    @metaProperty ", readonlyOrAtomic, "static property document : xscript.csdl.CsdlDocument = ", metadataClass, ".resolve();\n"));
		xs.append("\n");
		xs.append("    static readonly property lock : MetadataLock = new MetadataLock();\n");

		// Generate schema elements for enum types
		if (enumTypes.length() != 0) {
			xs.append("\n");
			xs.append("    static class EnumTypes\n");
			xs.append("    {\n");
			int enumMetaCount = enumTypes.length();
			for (int enumMetaIndex = 0; enumMetaIndex < enumMetaCount; ++enumMetaIndex) {
				EnumType enumMeta = enumTypes.get(enumMetaIndex);
				// Open enum types get no EnumTypes or EnumValues entry. Only closed enums have
				// metadata properties.
				if (!enumMeta.isOpenType()) {
					String prettyProp = targetMetadataForEnumType(enumMeta);
					xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", prettyProp, " : xscript.data.EnumType = ", metadataParserClass, ".parsed.getEnumType(\"", enumMeta.getQualifiedName(), "\");\n"));
					// Each emitted metadata property also records a merge statement. The statement
					// skips properties whose current element is flagged removed, and otherwise
					// rebinds them to the refreshed metadata.
					this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".EnumTypes.", prettyProp, ".isRemoved) "), CharBuffer.join6(metadataClass, ".EnumTypes.", prettyProp, " = metadata.getEnumType(\"", enumMeta.getQualifiedName(), "\")")));
				}
			}
			xs.append("    }\n");

			xs.append("\n");
			xs.append("    static class EnumValues\n");
			xs.append("    {\n");
			// Places a blank line between nested enum classes but not before the first one.
			boolean firstEnumType = true;
			int enumValueTypeCount = enumTypes.length();
			for (int enumValueTypeIndex = 0; enumValueTypeIndex < enumValueTypeCount; ++enumValueTypeIndex) {
				EnumType enumValueType = enumTypes.get(enumValueTypeIndex);
				if (!enumValueType.isOpenType()) {
					String typeAsClass = targetClassForEnumType(enumValueType);
					String typeAsProperty = targetMetadataForEnumType(enumValueType);
					xs.append(firstEnumType ? "" : "\n");
					xs.append(CharBuffer.join3("        static class ", typeAsClass, "\n"));
					xs.append("        {\n");
					EnumValueList member_list = enumValueType.getMemberList();
					int member_count = member_list.length();
					for (int member_index = 0; member_index < member_count; ++member_index) {
						EnumValue member = member_list.get(member_index);
						String prettyMember = prettyMember(member);
						xs.append(CharBuffer.join2(CharBuffer.join5("            @metaProperty ", readonlyOrAtomic, "static property ", prettyMember, " : xscript.data.EnumValue = "), CharBuffer.join6(metadataClass, ".EnumTypes.", typeAsProperty, ".getMember(\"", member.getName(), "\");\n")));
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
			xs.append("    static class ComplexTypes\n");
			xs.append("    {\n");
			int complexMetaCount = complexTypes.length();
			for (int complexMetaIndex = 0; complexMetaIndex < complexMetaCount; ++complexMetaIndex) {
				ComplexType complexMetaType = complexTypes.get(complexMetaIndex);
				String complexPrettyProp = targetMetadataForStructureType(complexMetaType);
				xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", complexPrettyProp, " : xscript.data.ComplexType = ", metadataParserClass, ".parsed.getComplexType(\"", complexMetaType.getQualifiedName(), "\");\n"));
				this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".ComplexTypes.", complexPrettyProp, ".isRemoved) "), CharBuffer.join6(metadataClass, ".ComplexTypes.", complexPrettyProp, " = metadata.getComplexType(\"", complexMetaType.getQualifiedName(), "\")")));
			}
			xs.append("    }\n");
		}

		// Generate schema elements for entity types
		if (entityTypes.length() != 0) {
			xs.append("\n");
			xs.append("    static class EntityTypes\n");
			xs.append("    {\n");
			int entityMetaCount = entityTypes.length();
			for (int entityMetaIndex = 0; entityMetaIndex < entityMetaCount; ++entityMetaIndex) {
				EntityType entityMetaType = entityTypes.get(entityMetaIndex);
				String entityPrettyProp = targetMetadataForStructureType(entityMetaType);
				xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", entityPrettyProp, " : xscript.data.EntityType = ", metadataParserClass, ".parsed.getEntityType(\"", entityMetaType.getQualifiedName(), "\");\n"));
				this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".EntityTypes.", entityPrettyProp, ".isRemoved) "), CharBuffer.join6(metadataClass, ".EntityTypes.", entityPrettyProp, " = metadata.getEntityType(\"", entityMetaType.getQualifiedName(), "\")")));
			}
			xs.append("    }\n");
		}

		// Generated typed entity sets
		if (entitySets.length() != 0) {
			xs.append("\n");
			xs.append("    static class EntitySets\n");
			xs.append("    {\n");
			int entitySet_count = entitySets.length();
			for (int entitySet_index = 0; entitySet_index < entitySet_count; ++entitySet_index) {
				EntitySet entitySet = entitySets.get(entitySet_index);
				String prettyName = prettyMetadata(entitySet.getLocalName());
				xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", prettyName, " : xscript.data.EntitySet = ", metadataParserClass, ".parsed.getEntitySet(\"", entitySet.getResourcePath(), "\");\n"));
				this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".EntitySets.", prettyName, ".isRemoved) "), CharBuffer.join6(metadataClass, ".EntitySets.", prettyName, " = metadata.getEntitySet(\"", entitySet.getResourcePath(), "\")")));
			}
			xs.append("    }\n");
		}

		// Generate typed singletons
		if (singletons.length() != 0) {
			xs.append("\n");
			xs.append("    static class Singletons\n");
			xs.append("    {\n");
			int singleton_count = singletons.length();
			for (int singleton_index = 0; singleton_index < singleton_count; ++singleton_index) {
				EntitySet singleton = singletons.get(singleton_index);
				String prettyName = prettyMetadata(singleton.getLocalName());
				xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", prettyName, " : xscript.data.EntitySet = ", metadataParserClass, ".parsed.getSingleton(\"", singleton.getResourcePath(), "\");\n"));
				this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".Singletons.", prettyName, ".isRemoved) "), CharBuffer.join6(metadataClass, ".Singletons.", prettyName, " = metadata.getSingleton(\"", singleton.getResourcePath(), "\")")));
			}
			xs.append("    }\n");
		}

		// Generate actions (if any)
		if (countActions != 0) {
			xs.append("\n");
			xs.append("    static class Actions\n");
			xs.append("    {\n");
			// Overloads share a name, so only the first method with a given name gets a metadata
			// property.
			StringSet seen = new StringSet();
			int actionDmCount = dataMethods.length();
			for (int actionDmIndex = 0; actionDmIndex < actionDmCount; ++actionDmIndex) {
				DataMethod actionDm = dataMethods.get(actionDmIndex);
				// Same group rule as the counting loop: unbound, non-imported actions only.
				if (!actionDm.isBound() && !actionDm.isImported() && actionDm.isAction() && !seen.has(actionDm.getName())) {
					seen.add(actionDm.getName());
					String actionPrettyName = prettyMethod(actionDm.getName());
					xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", actionPrettyName, " : xscript.data.DataMethod = ", metadataParserClass, ".parsed.getDataMethod(\"", actionDm.getResourcePath(), "\");\n"));
					this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".Actions.", actionPrettyName, ".isRemoved) "), CharBuffer.join6(metadataClass, ".Actions.", actionPrettyName, " = metadata.getDataMethod(\"", actionDm.getResourcePath(), "\")")));
				}
			}
			xs.append("    }\n");
		}

		// Generate functions (if any)
		if (countFunctions != 0) {
			xs.append("\n");
			xs.append("    static class Functions\n");
			xs.append("    {\n");
			StringSet seen = new StringSet();
			int functionDmCount = dataMethods.length();
			for (int functionDmIndex = 0; functionDmIndex < functionDmCount; ++functionDmIndex) {
				DataMethod functionDm = dataMethods.get(functionDmIndex);
				if (!functionDm.isBound() && !functionDm.isImported() && functionDm.isFunction() && !seen.has(functionDm.getName())) {
					seen.add(functionDm.getName());
					String functionPrettyName = prettyMethod(functionDm.getName());
					xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", functionPrettyName, " : xscript.data.DataMethod = ", metadataParserClass, ".parsed.getDataMethod(\"", functionDm.getResourcePath(), "\");\n"));
					this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".Functions.", functionPrettyName, ".isRemoved) "), CharBuffer.join6(metadataClass, ".Functions.", functionPrettyName, " = metadata.getDataMethod(\"", functionDm.getResourcePath(), "\")")));
				}
			}
			xs.append("    }\n");
		}

		// Generate global bound actions (if any)
		if (countBoundActions != 0) {
			xs.append("\n");
			xs.append("    static class BoundActions\n");
			xs.append("    {\n");
			StringSet seen = new StringSet();
			int boundActionDmCount = dataMethods.length();
			for (int boundActionDmIndex = 0; boundActionDmIndex < boundActionDmCount; ++boundActionDmIndex) {
				DataMethod boundActionDm = dataMethods.get(boundActionDmIndex);
				if (boundActionDm.isBound() && boundActionDm.isAction() && !seen.has(boundActionDm.getName())) {
					seen.add(boundActionDm.getName());
					String boundActionPrettyName = prettyMethod(boundActionDm.getName());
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
			xs.append("    static class BoundFunctions\n");
			xs.append("    {\n");
			StringSet seen = new StringSet();
			int boundFunctionDmCount = dataMethods.length();
			for (int boundFunctionDmIndex = 0; boundFunctionDmIndex < boundFunctionDmCount; ++boundFunctionDmIndex) {
				DataMethod boundFunctionDm = dataMethods.get(boundFunctionDmIndex);
				if (boundFunctionDm.isBound() && boundFunctionDm.isFunction() && !seen.has(boundFunctionDm.getName())) {
					seen.add(boundFunctionDm.getName());
					String boundFunctionPrettyName = prettyMethod(boundFunctionDm.getName());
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
			xs.append("    static class ActionImports\n");
			xs.append("    {\n");
			StringSet seen = new StringSet();
			int actionImportDmCount = dataMethods.length();
			for (int actionImportDmIndex = 0; actionImportDmIndex < actionImportDmCount; ++actionImportDmIndex) {
				DataMethod actionImportDm = dataMethods.get(actionImportDmIndex);
				if (actionImportDm.isImported() && actionImportDm.isAction() && !seen.has(actionImportDm.getName())) {
					seen.add(actionImportDm.getName());
					String actionImportPrettyName = prettyMethod(actionImportDm.getName());
					xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", actionImportPrettyName, " : xscript.data.DataMethod = ", metadataParserClass, ".parsed.getDataMethod(\"", actionImportDm.getResourcePath(), "\");\n"));
					this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".ActionImports.", actionImportPrettyName, ".isRemoved) "), CharBuffer.join6(metadataClass, ".ActionImports.", actionImportPrettyName, " = metadata.getDataMethod(\"", actionImportDm.getResourcePath(), "\")")));
				}
			}
			xs.append("    }\n");
		}

		// Generate function-imports (if any)
		if (countFunctionImports != 0) {
			xs.append("\n");
			xs.append("    static class FunctionImports\n");
			xs.append("    {\n");
			StringSet seen = new StringSet();
			int functionImportDmCount = dataMethods.length();
			for (int functionImportDmIndex = 0; functionImportDmIndex < functionImportDmCount; ++functionImportDmIndex) {
				DataMethod functionImportDm = dataMethods.get(functionImportDmIndex);
				if (functionImportDm.isImported() && functionImportDm.isFunction() && !seen.has(functionImportDm.getName())) {
					seen.add(functionImportDm.getName());
					String functionImportPrettyName = prettyMethod(functionImportDm.getName());
					xs.append(CharBuffer.join9("        @metaProperty ", readonlyOrAtomic, "static property ", functionImportPrettyName, " : xscript.data.DataMethod = ", metadataParserClass, ".parsed.getDataMethod(\"", functionImportDm.getResourcePath(), "\");\n"));
					this.metadataChanges.add(CharBuffer.join2(CharBuffer.join5("if (!", metadataClass, ".FunctionImports.", functionImportPrettyName, ".isRemoved) "), CharBuffer.join6(metadataClass, ".FunctionImports.", functionImportPrettyName, " = metadata.getDataMethod(\"", functionImportDm.getResourcePath(), "\")")));
				}
			}
			xs.append("    }\n");
		}

		// Generated merge if test mode is active.
		if (testRefreshMetadata) {
			xs.append("\n");
			xs.append("    static function merge(metadata : CsdlDocument) : void\n");
			xs.append("    {\n");			
			xs.append(CharBuffer.join3("        ", metadataChangesClass, ".merge(metadata);\n"));
			xs.append("    }\n");
		}
		
		xs.append("\n");
		xs.append("    @private\n");
		xs.append("\n");
		xs.append("    static function resolve() : xscript.csdl.CsdlDocument\n");
		xs.append("    {\n");
		// Factories must be registered before the parsed document is returned and used.
		xs.append(CharBuffer.join3("        ", factoryClass, ".registerAll();\n"));
		xs.append(CharBuffer.join3("        ", metadataParserClass, ".parsed.hasGeneratedProxies = true;\n"));
		if (openEnumerations) {
			xs.append(CharBuffer.join3("        ", metadataParserClass, ".parsed.hasOpenEnumerations = true;\n"));		
		}
		// The parsed document is marked as having generated proxies, and optionally open
		// enumerations, before it is immortalized.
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
			// Each type gets two registrations. Non-Swift targets use the generated Create class,
			// and Swift builds the factory from closures.
			xs.append(		"        #begin xs if (!swift)\n");
			xs.append(CharBuffer.join9(		"            ", metadataClass, ".ComplexTypes.", nameAsProperty, ".registerFactory(new ", factoryClass, ".Create", complexClass, "());\n"));
			xs.append(		"        #end\n");		
			xs.append(		"        #begin swift\n");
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
			xs.append(CharBuffer.join2(CharBuffer.join9(		"            ", swiftPrefix, metadataClass, ".EntityTypes.", entityNameAsProperty, ".registerFactory(ObjectFactory.with(", "create: { ", swiftPrefix, entityClass), CharBuffer.join9("(withDefaults: false) }, ", "sparse: { m in ", swiftPrefix, entityClass, "(withDefaults: false, withIndexMap: m) }, ", "decode: { d in try ", swiftPrefix, entityClass, "(from: d) } ))\n")));
			xs.append(		"        #end\n");		
		}
		
		// Resolve static properties when metadata is refreshable
		if (!noRefreshMetadata) {
			// Static properties are touched once after registration, so a later merge finds them
			// already resolved.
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
			if (!noSparseEntities) {
				xs.append("\n");		
				xs.append("        function createWithSparseArray(indexMap : SparseIndexMap) : object\n");
				xs.append("        {\n");		
				// Entity types with subtypes take an extra null argument before the index map in
				// their constructor.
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
			xs.append(CharBuffer.join3("@internal class ", metadataFetcherClass, " extends xscript.csdl.CsdlFetcher\n"));
			xs.append("{\n");

			// Constants are named text1, text2 and so on, in fetchedMap order. The fetch() loop
			// below must number them identically.
			int i = 1;
			StringMap.EntryList ns_xml_list = this.fetchedMap.entries();
			int ns_xml_count = ns_xml_list.length();
			for (int ns_xml_index = 0; ns_xml_index < ns_xml_count; ++ns_xml_index) {
				StringMap.Entry ns_xml = ns_xml_list.get(ns_xml_index);
				
				// Save cached schema to disk
				String ns = ns_xml.getKey();
				String xml = ns_xml.getValue();
				String trimmedInputFile = proxyPrefixed(outputDir, CharBuffer.join2(ns, ".xml"));
				// Each line of the cached schema is trimmed before writing to the output
				// directory, and the file is then embedded by its unqualified name.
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

			// uri is never consulted. Lookup is by namespace only.
			xs.append("        void uri;\n");

			i = 1;
			StringMap.EntryList fetchEntryList = this.fetchedMap.entries();
			int fetchEntryCount = fetchEntryList.length();
			for (int fetchEntryIndex = 0; fetchEntryIndex < fetchEntryCount; ++fetchEntryIndex) {
				StringMap.Entry fetchEntry = fetchEntryList.get(fetchEntryIndex);
				String fetchNs = fetchEntry.getKey();
				String fetchXml = fetchEntry.getValue();
				// The XML text is only needed for the constant above, so it is explicitly ignored
				// here.
				Ignore.valueOf_string(fetchXml);
				xs.append(CharBuffer.join2(CharBuffer.join6("        if (ns == \"", fetchNs, "\") return ", metadataFetcherClass, ".text", IntFunction.toString(i)), ";\n"));	
				++i;				
			}
			// i is still 1 only when fetchedMap was empty. ns is then unused and is voided.
			if (i == 1) {
				xs.append("        void ns;\n");
			}
			// An unknown namespace yields an empty Edmx document instead of failing.
			xs.append("        return \"<Edmx/>\";\n");
			xs.append("    }\n");
			xs.append("}\n");
			xs.append("\n");
		}
		
		// Determine number of independent service classes to generate
		DataMethodList proxyMethods = List_filter_DataMethodList.call(dataMethods,
			dataMethod -> _lambda$generateSchema$0((DataMethod) dataMethod));
		// The filter that picks proxy methods is defined in the lambda. Only these methods count
		// toward splitting and get service methods.
		int splitCount = 1;
		boolean splitFlag = this.splitFlag;
		int splitEvery = this.splitEvery;
		int splitRest = 0;
		if (splitFlag) {
			// Number of split parts is the ceiling of total blocks over splitEvery. For example,
			// 250 blocks with splitEvery 100 give rest 50 and quotient 2, so 3 parts. With fewer
			// blocks than splitEvery, splitCount becomes 1 and no split classes are generated.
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
			// Await style is dropped when async is disabled or a legacy service is generated.
			asyncAwait = false;
		}

		// Disabling async overrides the other two async styles.
		if (asyncNone) {
			asyncLegacy = false;
			asyncResult = false;
		}

		String asyncAttributes = "";
		String asyncSuffix = ""; // "" or "Async"

		// With no explicit style, both Java legacy and result styles plus the Swift result style
		// are used, unless async is disabled. Legacy services only get the Swift legacy style.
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
			if (!asyncNone) {
				asyncAttributes = "@swiftLegacyAsync ";
			}
		}

		// Offline takes precedence over online for both the provider type and the service base.
		// Legacy settings take precedence over both for the base.
		String providerType = offlineService ? "xscript.data.DataSyncProvider" : onlineService ? "xscript.data.OnlineODataProvider" : "xscript.data.DataServiceProvider";
		String serviceBase = getLegacyService() ? "xscript.data.LegacyDataService" : legacyAnyService ? "xscript.data.LegacyAnyDataService" : offlineService ? CharBuffer.join2("xscript.data.OfflineDataService", asyncSuffix) : onlineService ? CharBuffer.join2("xscript.data.OnlineDataService", asyncSuffix) : "xscript.data.DataService";
		String serviceDecl = CharBuffer.join5(internalOrPublic(), asyncAttributes, "class ", serviceClassName, " extends ");
		// When split, the main class extends the last numbered part, for example "Service3" for
		// three parts, instead of the service base.
		if (splitCount > 1)
			xs.append(CharBuffer.join2(CharBuffer.join3(serviceDecl, serviceClassName, IntFunction.toString(splitCount)),  "\n"));
		else
			xs.append(CharBuffer.join3(serviceDecl, serviceBase,  "\n"));
		xs.append(		"{\n");
		if (getLegacyService()) {
			xs.append(CharBuffer.join7("    #declare as \"", internalOrOpenSwift(), "class ", swiftPrefix, "", serviceClassName, "<Provider: DataServiceProvider>: LegacyDataService<Provider>\" if (swift)\n"));
			xs.append("\n");
		}
		xs.append(		"    readonly property metadataLock : MetadataLock;\n");
		xs.append(		"\n");
		xs.append(		"    get metadataLock()\n");
		xs.append(		"    {\n");
		xs.append(CharBuffer.join3(		"        return ", metadataClass, ".lock;\n"));
		xs.append(		"    }\n");
		xs.append(		"\n");

		// For plain services, this constructor is compiled only outside data.server. The server
		// variant below takes an optional provider.
		if (!offlineService && !onlineService) {
			xs.append(		"    @if (!data.server)\n");
		}
		if (getLegacyService()) {
			xs.append(		"    @noCompile (swift)\n");
		}
		xs.append(CharBuffer.join3(		"    new(provider : ", providerType, ")\n"));
		xs.append(		"    {\n");
		xs.append(		"        super(provider);\n");
		xs.append(CharBuffer.join3(		"        provider.metadata = ", metadataClass, ".document;\n"));
		String csdlFetcher = needsFetcher ? CharBuffer.join2(metadataParserClass, ".fetcher") : "null";
		String csdlOptions = CharBuffer.join2(metadataParserClass, ".options");
		String addIncludes = countIncludes == 0 ? "" : CharBuffer.join3(", ", metadataParserClass, ".include()");
		xs.append(CharBuffer.join3(		"        ProxyInternal.setCsdlFetcher(provider, ", csdlFetcher, ");\n"));
		xs.append(CharBuffer.join4(		"        ProxyInternal.setCsdlOptions(provider, ", csdlOptions, addIncludes, ");\n"));
		// With refresh enabled, the provider gets an action that merges updated metadata into the
		// generated static properties.
		if (!noRefreshMetadata) {
			xs.append(CharBuffer.join3(		"        ProxyInternal.setMergeAction(provider, () => { ", metadataChangesClass, ".merge(provider.metadata); });\n"));
		}

		if (offlineService) {
			// The companion is built with the same provider and would run this constructor again.
			// The setup-active flag stops it from creating another companion.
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

		if (!getLegacyService() && !offlineService && !onlineService) {
			xs.append(		"    @if (data.server)\n");
			xs.append(CharBuffer.join3(		"    new(provider : ", providerType, "? = null)\n"));
			xs.append(		"    {\n");
			// A null provider is replaced by a metadata-only provider named after the service.
			xs.append(CharBuffer.join3(		"        super(MetadataOnlyProvider.newIfNull(provider, \"", serviceClassName, "\"));\n"));
			xs.append(CharBuffer.join3(		"        this.provider.metadata = ", metadataClass, ".document;\n"));
			xs.append(CharBuffer.join3(		"        ProxyInternal.setCsdlFetcher(this.provider, ", csdlFetcher, ");\n"));
			xs.append(CharBuffer.join4(		"        ProxyInternal.setCsdlOptions(this.provider, ", csdlOptions, addIncludes, ");\n"));
			xs.append(		"    }\n");
		}

		if (getLegacyService()) {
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
		
		if (offlineService) {
			xs.append(CharBuffer.join3(		"    @private property _online : ", serviceClassName, "?;\n"));
			xs.append(		"\n");
			xs.append(CharBuffer.join3(		"    @public readonly property online : ", serviceClassName, ";\n"));
			xs.append(		"\n");
			xs.append(		"    get online()\n");
			xs.append(		"    {\n");
			// online falls back to this service when no companion was created, for example inside
			// the companion itself.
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

		if (!offlineService) {
			xs.append(		"\n");
			// The instance lock is only needed when refreshMetadata can change metadata.
			String refreshInstanceLock = noRefreshMetadata ? "" : "@instanceLock ";
			xs.append("    @csAsync @jsAsync\n");
			if (!asyncNone) {
				xs.append("    @javaAsync (asyncFunction)\n");
				xs.append("    @swiftAsync (asyncFunction)\n");
			}
			xs.append(CharBuffer.join3(		"    ", refreshInstanceLock, "function refreshMetadata() : void\n"));
			xs.append(		"    {\n");

			// Without refresh, the method still exists but delegates to noRefreshMetadata.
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
					xs.append(CharBuffer.join8(		"        xscript.data.ProxyInternal.refreshMetadata", "(this, ", csdlFetcherExpr, ", ", csdlOptionsExpr, ", () => { ", metadataChangesClass, ".merge(this.metadata); });\n"));
				}
			}
			else {
				xs.append(		"        xscript.data.ProxyInternal.noRefreshMetadata();\n");
			}
			xs.append(		"    }\n");
		}

		if (!getLegacyService() && !legacyAnyService) {
			if (entitySets.length() != 0) {
				xs.append(		"\n");
				int propEntitySetCount = entitySets.length();
				for (int propEntitySetIndex = 0; propEntitySetIndex < propEntitySetCount; ++propEntitySetIndex) {
					EntitySet propEntitySet = entitySets.get(propEntitySetIndex);
					String entitySetPrettyName = prettyMetadata(propEntitySet.getLocalName());
					xs.append(CharBuffer.join9(		"    @metaProperty ", readonlyOrAtomic, "static property ", entitySetPrettyName, " : xscript.data.EntitySet = ", metadataParserClass, ".parsed.getEntitySet(\"", propEntitySet.getResourcePath(), "\");\n"));
					// These lines are unguarded assignments. The resolve helpers skip them because
					// they contain no ".isRemoved)".
					this.metadataChanges.add(CharBuffer.join7(serviceClassName, ".", entitySetPrettyName, " = ", metadataClass, ".EntitySets.", entitySetPrettyName));
				}
			}

			if (singletons.length() != 0) {
				xs.append(		"\n");
				int propSingletonCount = singletons.length();
				for (int propSingletonIndex = 0; propSingletonIndex < propSingletonCount; ++propSingletonIndex) {
					EntitySet propSingleton = singletons.get(propSingletonIndex);
					String singletonPropPrettyName = prettyMetadata(propSingleton.getLocalName());
					xs.append(CharBuffer.join9(		"    @metaProperty ", readonlyOrAtomic, "static property ", singletonPropPrettyName, " : xscript.data.EntitySet = ", metadataParserClass, ".parsed.getSingleton(\"", propSingleton.getResourcePath(), "\");\n"));
					this.metadataChanges.add(CharBuffer.join7(serviceClassName, ".", singletonPropPrettyName, " = ", metadataClass, ".Singletons.", singletonPropPrettyName));
				}
			}
		}

		// Combine entity sets and singletons
		EntitySetList entitySetsAndSingletons = new EntitySetList();
		entitySetsAndSingletons.addAll(entitySets);
		entitySetsAndSingletons.addAll(singletons);
		
		// Pretty class names of all sets and singletons. A lookup set only takes its entity type's
		// name when no set already uses that name.
		StringSet esClassNames = new StringSet();
		int esItemCount = entitySetsAndSingletons.length();
		for (int esItemIndex = 0; esItemIndex < esItemCount; ++esItemIndex) {
			EntitySet esItem = entitySetsAndSingletons.get(esItemIndex);
			String esClass = prettyClass(esItem.getLocalName(), false);
			esClassNames.add(esClass);
		}

		// Generate service proxy methods for EntitySets/Singletons.
		StringList splitBatches = new StringList();
		int loopCount = 0;
		CharBuffer everyPart = new CharBuffer();
		int partCount = 1;
		
		// In await mode the query runs through a static helper instead of the instance method.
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
			String fetchMany = CharBuffer.join2("fetch", esClass);
			
			// A class ending in a digit gets "_1" so that "Orders2" becomes "Orders2_1" rather
			// than "Orders21".
			String oneSuffix = endsWithDigit(esClass) ? "_1" : "1";
			String getOne = loopEntitySet.isSingleton() ? getMany : CharBuffer.join2(getMany, oneSuffix);
			String fetchOne = loopEntitySet.isSingleton() ? fetchMany : CharBuffer.join2(fetchMany, oneSuffix);

			// This one set gets special handling: an optional query, and a new registration when
			// none is found.
			final boolean clientRegistration = StringOperator.equal(loopEntitySet.getLocalName(), "ClientRegistrationSet");
			// A lookup set is addressed as get plus its entity type name, such as getOrder instead
			// of getOrders1. This happens only for non-singletons whose type name is not itself a
			// set class name.
			if (!loopEntitySet.isSingleton() && !esClassNames.has(etClass) && NullableObject.hasValue(ds.getMetadata().getLookupSets().get(loopEntityType.getQualifiedName()), loopEntitySet)) {
				// Lookup sets are addressed by entity type name
				getOne = CharBuffer.join2("get", etClass);
				fetchOne = CharBuffer.join2("fetch", etClass);
			}
			
			// Determine names for one-based-getters that take a key (to avoid name collision)
			String getOneWithKey = CharBuffer.join2(getOne, "WithKey");
			String fetchOneWithKey = CharBuffer.join2(fetchOne, "WithKey");

			// Avoid name collisions with data methods
			int getCount = 1;
			int fetchCount = 1;
			int method_count = dataMethods.length();
			for (int method_index = 0; method_index < method_count; ++method_index) {
				DataMethod method = dataMethods.get(method_index);			
				// Names are compared ignoring case, and each clash appends a counter. getCount is
				// shared between the one and many getters, so their suffixes keep rising across
				// both.
				if (StringOperator.equal(StringFunction.toLowerCase(method.getLocalName()), StringFunction.toLowerCase(getOne))) {
					// The underscore keeps the counter apart from a trailing digit. "getOrders1"
					// clashing becomes "getOrders1_1".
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
			CharBuffer fun = new CharBuffer();
			fun.append("\n");
			fun.append("    @csAsync @jsAsync\n");
			fun.append("    @javaAsync (asyncFunction)\n");
			fun.append("    @swiftAsync (asyncFunction)\n");
			fun.append(CharBuffer.join3("    @swiftName ", fetchOne, "(matching, headers, options)\n"));
			fun.append(CharBuffer.join9("    function ", getOne, "(query : xscript.data.DataQuery", (loopEntitySet.isSingleton() || clientRegistration) ? "? = null" : "", ", headers : xscript.http.HttpHeaders? = null", ", options : xscript.data.RequestOptions? = null", ") : ", oneResult, "\n"));
			fun.append("    {\n");
			// Only singletons and the registration set accept a null query, so only they need the
			// default query.
			if (loopEntitySet.isSingleton() || clientRegistration) {
				fun.append("        let query = DataQuery.newIfNull(query);\n");				
			}
			if (clientRegistration) {
				
				String clientGUID = getPrettyNames() ? "clientGUID" : "ClientGUID";

				// A missing registration is not an error. A fresh one with a random GUID is
				// returned unsaved.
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
				fun.append(CharBuffer.join9("        return ", oneResult, ".cast(", invokeExecuteQuery, "query.fromDefault(", metadataClass, (loopEntitySet.isSingleton() ? ".Singletons." : ".EntitySets."), esProp, "), headers, options).getRequiredEntity());\n"));
			}
			fun.append("    }\n");
		
			StringList keyNames = new StringList();
			StringList keyNamesWithTypes = new StringList();

			PropertyList keyPropertyList = loopEntityType.getKeyProperties();
			int keyPropertyCount = keyPropertyList.length();
			for (int keyPropertyIndex = 0; keyPropertyIndex < keyPropertyCount; ++keyPropertyIndex) {
				Property keyProperty = keyPropertyList.get(keyPropertyIndex);
				String xsPropName = targetProperty(keyProperty, loopEntityType);
				String xsPropType = targetName(keyProperty.getType(), keyProperty.isNullable());
				keyNames.add(xsPropName);
				// The "?" is added only for nullable non-list keys. List types carry their
				// nullability in the type name.
				keyNamesWithTypes.add(CharBuffer.join4(xsPropName, " : ", xsPropType, (keyProperty.isNullable() && !keyProperty.getType().isList()) ? "?" : ""));
			}

			if (!loopEntitySet.isSingleton()) {
				fun.append("\n");
				fun.append("    @csAsync @jsAsync\n");
				fun.append("    @javaAsync (asyncFunction)\n");
				fun.append("    @swiftAsync (asyncFunction)\n");
				fun.append(CharBuffer.join5("    @swiftName ", fetchOneWithKey, "(", keyNames.join(", "), ", query, headers, options)\n"));
				fun.append(CharBuffer.join2(CharBuffer.join5("    function ", getOneWithKey, "(", keyNamesWithTypes.join(", "), ", query : xscript.data.DataQuery? = null"), CharBuffer.join5(", headers : xscript.http.HttpHeaders? = null", ", options : xscript.data.RequestOptions? = null", ") : ", oneResult, "\n")));
				fun.append("    {\n");
				// The keyed getter delegates to the one-entity getter, adding a key built from its
				// arguments to the query.
				fun.append("        let query = DataQuery.newIfNull(query);\n");
				fun.append(CharBuffer.join7("        return this.", getOne, "(query.withKey(", oneResult, ".key(", keyNames.join(", "), ")), headers, options);\n"));
				fun.append("    }\n");

				// Generate methods returning all entities of the entity set
				String manyResults = targetName(DataType.listOf(loopEntityType));
				fun.append("\n");
				fun.append("    @csAsync @jsAsync\n");
				fun.append("    @javaAsync (asyncFunction)\n");
				fun.append("    @swiftAsync (asyncFunction)\n");
				fun.append(CharBuffer.join3("    @swiftName ", fetchMany, "(matching, headers, options)\n"));
				fun.append(CharBuffer.join8("    function ", getMany, "(query : xscript.data.DataQuery? = null", ", headers : xscript.http.HttpHeaders? = null", ", options : xscript.data.RequestOptions? = null", ") : ", manyResults, "\n"));
				fun.append(		"    {\n");
				// Subtypes use a numbered list converter. With superCount 1 the call becomes
				// ".list2". Types without a supertype use ".list".
				String overloadSuffix = loopEntityType.hasSupertype() ? IntFunction.toString(1 + superCount(loopEntityType)) : "";
				String convertResult = CharBuffer.join3(oneResult, ".list", overloadSuffix);
				fun.append(		"        let query = DataQuery.newIfNull(query);\n");
				fun.append(CharBuffer.join9(	"        return ", convertResult, "(", invokeExecuteQuery, "query.fromDefault(", metadataClass, ".EntitySets.", esProp, "), headers, options).getEntityList());\n"));
				fun.append(		"    }\n");
			}

			// Without splitting, blocks go straight into the main class. Otherwise they are
			// collected into batches for the numbered parts.
			if (splitCount == 1) {
				xs.append(fun.toString());
			}
			else {
				++loopCount;
				everyPart.append(fun.toString());
				// A batch is closed after exactly splitEvery blocks. This check runs before the
				// rest check, so a full batch is never added twice.
				if (loopCount == splitEvery) {
					splitBatches.add(everyPart.toString());	
					everyPart.clear();
					loopCount = 0;
					++partCount;
				}
				// Flushes the final partial batch. Counters carry across both loops, so one batch
				// can hold entity-set blocks and method blocks together. For 250 blocks with
				// splitEvery 100, part 3 is flushed when loopCount reaches 50. When the total is
				// an exact multiple, splitRest is 0 and the flush at splitEvery already added the
				// last batch.
				if (splitRest > 0 && partCount == splitCount && loopCount == splitRest) {
					splitBatches.add(everyPart.toString());
				}
			}
		}

		int proxyMethodCount = proxyMethods.length();
		for (int proxyMethodIndex = 0; proxyMethodIndex < proxyMethodCount; ++proxyMethodIndex) {
			DataMethod proxyMethod = proxyMethods.get(proxyMethodIndex);
			String methodPrettyName = prettyMethod(proxyMethod.getMangledName());
			
			ParameterList parameters = proxyMethod.getParameters();
			DataType returnType = proxyMethod.getReturnType();
			// DataType.unknown marks a method with no result. Its invocation is voided instead of
			// returned.
			boolean voidResult = (returnType == DataType.unknown);
			String xsReturnType = targetName(returnType, proxyMethod.isNullable());
			StringList xsFormalParams = new StringList();
			StringList xsFormalParamsWithType = new StringList();
			String xsBindParam = null;
			// The binding parameter of a bound method becomes the bind target, not an invocation
			// parameter, so it is excluded from the parameter list size.
			int countNonBindingParameters = proxyMethod.getParameters().length() - (proxyMethod.isBound() ? 1 : 0);
			StringList xsInvokeParams = new StringList().addThis(
				(countNonBindingParameters == 0) ? "xscript.data.ParameterList.empty" : 
				CharBuffer.join2(
					CharBuffer.join2("new xscript.data.ParameterList(", IntFunction.toString(countNonBindingParameters)), ")"
				)
			);
			
			// Rename request parameters that clash with method parameter names
			boolean firstParam = true;
			String requestHeaders = "headers";
			String requestOptions = "options";
			String query = "query";
			
			int param_count = parameters.length();
			for (int param_index = 0; param_index < param_count; ++param_index) {
				Parameter param = parameters.get(param_index);
				String xsParamName = targetParameterForDataMethod(param);
				// If either request parameter name clashes, both are renamed so the pair stays
				// consistent.
				if (StringOperator.equal(xsParamName, "headers") || StringOperator.equal(xsParamName, "options")) {
					requestHeaders = "requestHeaders";
					requestOptions = "requestOptions";
				}
				// A method parameter named "query" forces the data query parameter to be named
				// "dataQuery".
				if (StringOperator.equal(xsParamName, "query")) {
					query = "dataQuery";
				}
				xsFormalParams.add(xsParamName);
				
				String xsParamType = targetName(param.getType(), param.isNullable());
				// The first parameter of a bound method is typed as a binding path, whatever its
				// declared type.
				if (proxyMethod.isBound() && firstParam) {
					xsParamType = "xscript.data.BindingPath";
				}
				else if (param.isNullable() && !param.getType().isList()) {
					xsParamType = CharBuffer.join2(xsParamType, "?");
				}
				xsFormalParamsWithType.add(CharBuffer.join3(xsParamName, " : ", xsParamType));

				if (proxyMethod.isBound() && firstParam) {
					xsBindParam = xsParamName;
				}
				else {
					// Invocation parameters use the metadata name, not the generated name, and are
					// converted from the generated type.
					xsInvokeParams.add(CharBuffer.join5(".with(\"", param.getName(), "\", ", convertParameter(xsParamName, param.getType(), param.isNullable()), ")"));
				}
				
				firstParam = false;
			}
			// These names are added after the method parameters.
			xsFormalParams.add(query);
			xsFormalParams.add(requestHeaders);
			xsFormalParams.add(requestOptions);
			
			String boundOrImports = proxyMethod.isBound()
				? (proxyMethod.isAction() ? "BoundActions" : "BoundFunctions")
				: (proxyMethod.isAction() ? "ActionImports" : "FunctionImports");
			String xsImportName = CharBuffer.join5(metadataClass, ".", boundOrImports, ".", prettyMethod(proxyMethod.getName()));

			if (proxyMethod.isBound()) {
				// Address a bound method through its overload key
				DataMethod overloadParent = ds.getMetadata().getDataMethod(proxyMethod.getQualifiedName());

				// A bound method is addressed through the overload key that maps to this exact
				// instance. Identity is compared, not equality.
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
			String xsQueryInvoke = CharBuffer.join7(query, optionalBind, ".invoke(", xsImportName, ", ", xsInvokeParams.join(""), ")");
			String xsResultValue = "";
			
			if (StringOperator.equal(xsReturnType, "void")) {
				xsResultValue = CharBuffer.join7(invokeExecuteQuery, xsQueryInvoke, ", ", requestHeaders, ", ", requestOptions, ")");
			}
			else {
				xsResultValue = CharBuffer.join7(invokeExecuteQuery, xsQueryInvoke, ", ", requestHeaders, ", ", requestOptions, ").getCheckedResult()");
			}
			// Same rule as for parameters: list results carry no "?".
			String xsMaybeNull = proxyMethod.isNullable() && !returnType.isList() ? "?" : "";
			String functionOrAction = proxyMethod.isAction() ? "Action" : "Function";
			
			CharBuffer methodFun = new CharBuffer();
			methodFun.append("\n");
			methodFun.append("    @csAsync @jsAsync\n");
			methodFun.append(CharBuffer.join3("    @javaAsync (async", functionOrAction, ")\n"));
			methodFun.append(CharBuffer.join3("    @swiftAsync (async", functionOrAction, ")\n"));
			methodFun.append(CharBuffer.join2(CharBuffer.join8("    function ", methodPrettyName, "(", xsFormalParamsWithType.join(", "),  xsFormalParamsWithType.isEmpty() ? "" : ", ", query, " : xscript.data.DataQuery? = null", ", "), CharBuffer.join9(requestHeaders, " : xscript.http.HttpHeaders? = null", ", ", requestOptions, " : xscript.data.RequestOptions? = null", ") : ", xsReturnType, xsMaybeNull, "\n")));
			methodFun.append("    {\n");
			methodFun.append(CharBuffer.join5("        let ", query, " = DataQuery.newIfNull(", query, ");\n"));
			
			// Void results are voided. Other results are converted from the checked result to the
			// declared return type.
			if (voidResult) {
				methodFun.append(CharBuffer.join3("        void ", xsResultValue, ";\n"));
			}
			else {
				xsResultValue = convertResult(xsResultValue, returnType, proxyMethod.isNullable());
				methodFun.append(CharBuffer.join3("        return ", xsResultValue, ";\n"));
			}
			
			methodFun.append("    }\n");

			// Method blocks share the batch counters with the entity-set blocks above.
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
		
		xs.append("}\n");

		if (splitCount > 1) {
			// Each part became exactly one batch. A mismatch would mean the main class extends a
			// part that was never declared.
			Assert.isTrue(splitCount == splitBatches.length(), "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/proxy/compiler/ProxyCompiler_generate.xs:1359:9");
			int splitIndex = 1;
			int splitBatch_count = splitBatches.length();
			for (int splitBatch_index = 0; splitBatch_index < splitBatch_count; ++splitBatch_index) {
				String splitBatch = splitBatches.get(splitBatch_index);
				xs.append("\n");

				// Parts are abstract and carry only constructors and generated members. Metadata
				// lock and refresh stay in the main class.
				String splitServiceDecl = CharBuffer.join2(CharBuffer.join5(internalOrPublic(), asyncAttributes, "abstract class ", serviceClassName, IntFunction.toString(splitIndex)), " extends ");
				// Parts form a chain. Part 1 extends the service base, part N extends part N-1,
				// and the main class extends the last part. So a method added to any part stays
				// reachable from the main class.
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
		// Sorted so the output order does not depend on set order.
		basicLists.sort();
		int basicType_count = basicLists.length();
		for (int basicType_index = 0; basicType_index < basicType_count; ++basicType_index) {
			
			String basicType = basicLists.get(basicType_index);
			
			String listItemType = basicType;			
			
			String itemTypeNotNullable = StringFunction.removeSuffix(listItemType, "?");
			// Either "?" or "", taken from after the non-nullable length. It keeps the nullable
			// marker on the generated list name.
			String optQuery = StringFunction.slice(listItemType, itemTypeNotNullable.length());
			// Open enumerations derived from simple types are stored by type name. Their lists use
			// the simple type's base type as the underlying item type.
			String simpleEnumBase = this.simpleEnums.get(itemTypeNotNullable);
			if (simpleEnumBase != null) {
				basicType = simpleEnumBase;
			}
			
			xs.append("\n");
			xs.append("@throws (none)\n");
			if (simpleEnumBase != null) {
				SimpleType enumSimpleType = ds.getMetadata().getSimpleType(itemTypeNotNullable);
				String targetEnum = targetClassForSimpleType(enumSimpleType);
				
				if (StringFunction.endsWith(listItemType, "?")) {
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
					xs.append(CharBuffer.join9(internalOrPublic(), maybeGenericList(), "class ", listName(CharBuffer.join2(enumTargetName, optQuery)), " extends EnumList_nullable(", enumTargetName, ", ", enumBase, ")\n"));
				}
				else {
					xs.append(CharBuffer.join9(internalOrPublic(), maybeGenericList(), "class ", listName(CharBuffer.join2(enumTargetName, optQuery)), " extends EnumList(", enumTargetName, ", ", enumBase, ")\n"));
				}
			}
			else {
				xs.append(CharBuffer.join6(internalOrPublic(), "class ", listName(listItemType), " extends List(", listItemType, ")\n"));
			}

			// Item nullability comes from the original list item type, not from the possibly
			// substituted base type.
			boolean nullableItems = StringFunction.endsWith(listItemType, "?");
			String shareFunction = nullableItems ? "shareNullable" : "share";

			String basicTypeNotNullable = StringFunction.removeSuffix(basicType, "?");
			String itemTypeConstant = "";
			boolean itemTypeIsEnum = false;

			// Open-enum lists use the base type's BasicType constant. Enum lists registered in
			// basicListsOfEnum supply their own expression and build the dynamic list through it.
			if (simpleEnumBase != null) {
				itemTypeConstant = CharBuffer.join2("xscript.data.BasicType.", StringFunction.toUpperCase(basicTypeNotNullable));
			} else if (basicListsOfEnum.has(itemTypeNotNullable)) {
				itemTypeConstant = basicListsOfEnum.getRequired(itemTypeNotNullable);
				itemTypeIsEnum = true;
			} else {
				CharBuffer cb = new CharBuffer();
				int n = itemTypeNotNullable.length();
				for (int charIndex = 0; charIndex < n; ++charIndex) {
					char c = itemTypeNotNullable.charAt(charIndex);

					// Turns camel case into upper snake case. An underscore goes before an
					// upper-case letter that follows a lower-case one, so a name such as
					// "dateTime" yields "DATE_TIME". listItemType matches itemTypeNotNullable at
					// these indices because only a trailing "?" was removed.
					if (charIndex > 0
						&& CharFunction.isUpperCase(c)
						&& CharFunction.isLowerCase(listItemType.charAt(charIndex - 1))
						)
						cb.add('_');
					
					cb.add(CharFunction.toUpperCase(c));
				}
				itemTypeConstant = cb.toString();
				// "DATA_PATH" is the one derived name that differs from its BasicType constant,
				// which is "PATH".
				switch (itemTypeConstant) {
				case "DATA_PATH":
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
		complexListNames.sort();
		int typeName_count = complexListNames.length();
		for (int typeName_index = 0; typeName_index < typeName_count; ++typeName_index) {
			String typeName = complexListNames.get(typeName_index);
			DataType complexListItem = this.complexLists.getRequired(typeName);
			// The abstract base has no generated class, so it gets no list wrapper.
			if (complexListItem == ComplexType.abstractBase) {
				continue;
			}
			
			// A key ending in "?" came from a nullable list use and produces a list of nullable
			// items.
			boolean complexNullableItems = StringFunction.endsWith(typeName, "?");
			String complexShareFunction = complexNullableItems ? "shareNullable" : "share";
			
			ComplexType complexItemType = Any_as_data_ComplexType.cast(complexListItem);
			String targetClass = targetClassForStructureType(complexItemType);
			xs.append("\n");
			xs.append("@throws (none)\n");
			xs.append(CharBuffer.join8(internalOrPublic(), maybeGenericList(), "class ", listName(targetClass, complexNullableItems), " extends List(", targetClass, complexNullableItems ? "?" : "", ")\n"));
			xs.append("{\n");
			xs.append("    function toDynamic() : xscript.data.ListBase?\n");
			xs.append("    {\n");
			xs.append("        return this.toComplexList();\n");
			xs.append("    }\n\n");
			
			xs.append("    function toComplexList() : xscript.data.ComplexValueList\n");
			xs.append("    {\n");
			xs.append(CharBuffer.join7("        return ComplexValueList.", complexShareFunction, "(this).withItemType(", metadataClass, ".ComplexTypes.", targetMetadataForStructureType(complexItemType), ");\n"));
			xs.append("    }\n");
			xs.append("}\n");
		}

		// Generate wrapper elements for list of entity types
		StringList entityListNames = this.entityLists.keys();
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
			xs.append("@throws (none)\n");
			xs.append(CharBuffer.join8(internalOrPublic(), maybeGenericList(), "class ", listName(entityTargetClass, entityNullableItems), " extends List(", entityTargetClass, entityNullableItems ? "?" : "", ")\n"));
			xs.append("{\n");
			xs.append("    function toDynamic() : xscript.data.ListBase?\n");
			xs.append("    {\n");
			xs.append("        return this.toEntityList();\n");
			xs.append("    }\n\n");

			xs.append("    function toEntityList() : xscript.data.EntityValueList\n");
			xs.append("    {\n");
			xs.append(CharBuffer.join7("        return EntityValueList.", entityShareFunction, "(this).withItemType(", metadataClass, ".EntityTypes.", targetMetadataForStructureType(entityItemType), ");\n"));
			xs.append("    }\n");
			xs.append("}\n");
		}
		
		// Generate classes to encapsulate metadata changes and static property resolver
		if (!noRefreshMetadata) {		
			xs.append("\n");
			xs.append("@throws (none)\n");
			xs.append(CharBuffer.join3("@internal static class ", metadataChangesClass, "\n"));
			xs.append("{\n");
						
			// Generate helpers for merging updated metadata
			int mergeLineCount = 0;
			int mergeFunctionCount = 0;
			// Metadata statements run before property statements, in that order, for both merge
			// and resolve.
			StringList combinedChanges = new StringList();
			combinedChanges.addAll(metadataChanges);
			combinedChanges.addAll(propertyChanges);
			int statement_count = combinedChanges.length();
			for (int statement_index = 0; statement_index < statement_count; ++statement_index) {
				String statement = combinedChanges.get(statement_index);
				++mergeLineCount;
				// Starts a new merge helper every 500 statements. Statements 1, 501 and 1001 open
				// merge1, merge2 and merge3, and each new one first closes the previous body. For
				// 1200 statements this gives 3 helpers.
				if (mergeLineCount % 500 == 1) {
					++mergeFunctionCount;
					// Each new helper first closes the body of the previous one.
					if (mergeFunctionCount > 1) {
						xs.append("    }\n\n");		
					}
					xs.append(CharBuffer.join2(CharBuffer.join2("    @private static function merge", IntFunction.toString(mergeFunctionCount)), ("(metadata : CsdlDocument) : void\n")));
					xs.append(		"    {\n");
					xs.append(		"        void metadata;\n");
				}
				xs.append(CharBuffer.join3(		"        ", statement, ";\n"));
			}
			// Closes the last open helper. With no statements, no helper was opened and nothing is
			// closed.
			if (mergeFunctionCount > 0) {
				xs.append("    }\n\n");
			}

			xs.append("    @public static function merge(metadata : CsdlDocument) : void\n");
			xs.append("    {\n");			
			xs.append("        metadata.hasGeneratedProxies = true;\n");
			if (openEnumerations) {
				xs.append("        metadata.hasOpenEnumerations = true;\n");
			}
			// The document is replaced before the merge helpers run, because every statement reads
			// from the new metadata. Factories are then registered again against it.
			xs.append(CharBuffer.join3("        ", metadataClass, ".document = metadata;\n"));
			// Helpers are called in ascending order, keeping the original statement order.
			for (int index = 1; index <= mergeFunctionCount; ++index) {
				xs.append(CharBuffer.join2(CharBuffer.join4("        ", metadataChangesClass, ".merge", IntFunction.toString(index)), "(metadata);\n"));
			}
			// Factories are registered again against the new document.
			xs.append(CharBuffer.join3(		"        ", factoryClass, ".registerAll();\n"));
			xs.append(		"    }\n");
			xs.append(		"}\n");

			xs.append("\n");
			xs.append("@throws (none)\n");
			xs.append(CharBuffer.join3("@internal static class ", staticResolverClass, "\n"));
			xs.append(		"{\n");
			
			// Generate helpers for resolving metadata
			int resolveLineCount = 0;
			int resolveFunctionCount = 0;
			// Walks the same statements as the merge helpers with the same 500-line cut, so
			// resolve helpers are numbered in step with merge helpers.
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
				// Only guarded statements name a static property. Statements without ".isRemoved)"
				// still count toward the 500-line cut but emit nothing.
				if (StringFunction.includes(resolveStatement, ".isRemoved)")) {
					// Takes the text between "if (!" and ".isRemoved)". For "if
					// (!M.EntitySets.orders.isRemoved) ..." this yields "M.EntitySets.orders", and
					// "void" of it forces that static property to be evaluated.
					String item = StringFunction.afterFirst(StringFunction.beforeFirst(resolveStatement, ".isRemoved)"), "if (!");
					xs.append(CharBuffer.join3(		"        void ", item, ";\n"));
				}
			}
			if (resolveFunctionCount > 0) {
				xs.append("    }\n\n");
			}

			xs.append("    @public static function resolve() : void\n");
			xs.append("    {\n");			
			// Calls every resolve helper. With no guarded statements, the numbered bodies are
			// empty.
			for (int resolveIndex = 1; resolveIndex <= resolveFunctionCount; ++resolveIndex) {
				xs.append(CharBuffer.join2(CharBuffer.join4("        ", staticResolverClass, ".resolve", IntFunction.toString(resolveIndex)), "();\n"));
			}
			xs.append(		"    }\n");
			xs.append(		"}\n\n");
		}
	}
}
