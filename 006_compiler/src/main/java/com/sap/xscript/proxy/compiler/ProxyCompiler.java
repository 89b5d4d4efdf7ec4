package com.sap.xscript.proxy.compiler;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlFetcher;
import com.sap.xscript.data.Annotation;
import com.sap.xscript.data.AnnotationMap;
import com.sap.xscript.data.BasicType;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.DataSchemaList;
import com.sap.xscript.data.DataService;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataTypeMap;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.EnumValue;
import com.sap.xscript.data.EnumValueList;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.SimpleType;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.data.StringSet;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;

/**
 * Generates xscript proxy source from CSDL metadata into a CharBuffer and serves as the fetcher
 * for referenced CSDL documents.
 */
public class ProxyCompiler extends CsdlFetcher
{
   private static final String LOWER_IS_DRAFT = "isdraft";

   /**
    * All entries are lower case, so a name must be lowercased before it is looked up here.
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
    * Every entry here also appears in reservedPropertyNames.
    */
   private static StringSet unreservedParameterNames = new StringSet(7).addThis("entityid").addThis("entitykey")
      .addThis("entityset").addThis("entitytag").addThis("entitytype").addThis("key").addThis("list");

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

   private static CsdlOptionMap csdlOptionMap = CsdlOptionMap.create();

   private boolean androidProxies = false;
   private boolean androidParcelable = false;
   private boolean anyService = false;
   private boolean asyncAwait = false;
   private boolean asyncLegacy = false;
   private boolean asyncNone = false;
   private boolean asyncResult = false;
   private StringSet basicLists = new StringSet();
   private StringMap basicListsOfEnum = new StringMap();
   private StringSet basicTypes = new StringSet(12)
      .addThis("string").addThis("binary").addThis("boolean").addThis("char").addThis("byte")
      .addThis("short").addThis("int").addThis("long").addThis("integer").addThis("decimal")
      .addThis("float").addThis("double");
   private String classPrefix = "";
   private boolean captureUsage = false;
   private DataTypeMap complexLists = new DataTypeMap();
   private boolean copySchema = false;
   private boolean csdlToAny = false;
   private boolean csdlToCS = false;
   private boolean csdlToJava = false;
   private boolean csdlToSwift = false;
   private boolean csdlToTS = false;
   private boolean csdlToXS = false;
   private String csNamespace;
   private DataTypeMap entityLists = new DataTypeMap();
   private StringMap externalAnnotations = new StringMap();
   private StringMap externalDefinitions = new StringMap();
   private boolean externalDefinitionsAreOfflineClientOnly = false;
   private StringMap fetchedMap = new StringMap();
   private boolean genericLists = false;
   private DataSchemaList includeSchemas = new DataSchemaList();
   private boolean includeServerOnly = false;
   private String inputFile = "";
   private boolean internalAccess = false;
   private boolean javaAsyncMethods = false;
   private boolean javaBeanProperties = false;
   private String javaPackage;
   private boolean legacyAnyService = false;
   private String listPrefix = "ListOf";
   private String listSuffix = "List";
   private StringList metadataChanges = new StringList();
   private boolean needsFetcher = false;
   private boolean noCompressMetadata = false;
   private boolean noDefaultValues = false;
   private boolean noRefreshMetadata = false;
   private boolean noSparseEntities = false;
   private boolean noThrowUndefined = false;
   private String ocPrefix;
   private boolean offlineService = false;
   private boolean onlineService = false;
   private boolean openEnumerations = false;

   private StringSet otherLists = new StringSet(11)
      .addThis("unsignedByte").addThis("UnsignedByte").addThis("unsignedShort").addThis("UnsignedShort")
      .addThis("GuidValue").addThis("LocalDate").addThis("LocalTime").addThis("LocalDateTime")
      .addThis("GlobalDateTime").addThis("DayTimeDuration").addThis("YearMonthDuration");

   private CharBuffer outputCode_;
   private String outputDir;
   private String packageName;
   private StringList propertyChanges = new StringList();
   private String referenceDir;
   private StringMap simpleEnums = new StringMap();
   private int splitEvery = 100;
   private boolean splitFlag = false;
   private boolean swiftIdentifiable = false;
   private String swiftPrefix = "";
   private boolean targetPathFlag = false;
   private boolean testRefreshMetadata = false;
   private boolean verbose = false;

   /**
    * A built-in vocabulary namespace is accepted only when its local file exists. Any other
    * namespace is always accepted, because fetch falls back to an empty "<Edmx/>" document when
    * the file is missing.
    */
   public boolean accept(String uri, String ns)
   {
      // The namespace alone decides which file is used; uri plays no part here.
      Ignore.valueOf_string(uri);
      String fetchFile = resolveFile(ns);
      if ( CsdlDocument.builtinVocabularyNamespaces.has(ns) )
         return FileManager.fileExists(fetchFile);
      return true;
   }

   public String classNameByAnnotation(AnnotationMap annotations)
   {
      // Returns null when the ClassName annotation is absent.
      Annotation classNameAnnotation = annotations.get("com.sap.cloud.client.odata.proxy.v1.ClassName");
      return classNameAnnotation != null ? StringValue.unwrap(((Annotation)NullableObject.getValue(classNameAnnotation)).getValue()) : null;
   }

   private void clearAsyncOptions()
   {
      asyncNone = false;
      asyncAwait = false;
      asyncLegacy = false;
      asyncResult = false;
   }

   private void clearServiceOptions()
   {
      anyService = false;
      setLegacyService(false);
      offlineService = false;
      onlineService = false;
   }

   /**
    * Builds the xscript expression that turns a proxy-side parameter into its data-value form.
    * Lists are examined by item type first, and any unsupported kind throws with its code and
    * name.
    */
   private String convertParameter(String param, DataType type, boolean isNullable)
   {
      // Metadata is needed only for the annotation terms used to open simple enums.
      CsdlDocument metadata = getDataService().getMetadata();
      String optNullable = isNullable ? "Nullable" : "";
      String optRequired = isNullable ? "Optional" : "Required";
      EnumType simpleEnum = null;

      DataType valueType = type;
      if ( type instanceof SimpleType)
      {
         SimpleType simpleType = (SimpleType)type;

         // An open enum keeps its SimpleType as valueType and records simpleEnum, so the enum
         // branch handles it. Any other simple type is replaced by its base type, so the later
         // kind checks see the underlying type.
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

         if ( itemType.isComplex() )
            return CharBuffer.join5("xscript.data.ComplexValueList.share", optNullable, "(", param, ")");
         if ( itemType.isEntity() )
            return CharBuffer.join5("xscript.data.EntityValueList.share", optNullable, "(", param, ")");
         // simpleEnum may have come from the list type itself or from its item type. For example,
         // a nullable list of "Color" named p gives "ColorConvert.toListOfOptional(p)".
         if ( itemType.isEnum() || simpleEnum != null )
         {
            EnumType enumType = simpleEnum != null ? (EnumType)NullableObject.getValue(simpleEnum) : Any_as_data_EnumType.cast(itemType);
            String enumConverter = enumConverter(enumType);
            // Registers the converter class that the generated call depends on; true marks the
            // list form.
            EnumConversion.addConverter(this, enumType, true, isNullable);
            return CharBuffer.join6(enumConverter, ".toListOf", optRequired, "(", param, ")");
         }
         // Unsigned items are converted one by one through a static List.map. For example, item
         // type "unsignedByte" gives the element function "xscript.data.UnsignedByte.of", or
         // ".ofNullable" when nullable.
         if ( itemType.isUnsigned() )
         {
            String xsType = targetName(valueType, isNullable);
            return CharBuffer.join8("List.map.to.untyped.static(", xsType, ", xscript.data.DataValueList, xscript.data.", StringFunction.upperFirst(itemType.getName()), isNullable ? ".ofNullable" : ".of", ").call(", param, ")");
         }
         return CharBuffer.join5("xscript.data.DataValueList.share", optNullable, "(", param, ")");
      }
      else if ( valueType.isCalendar() || valueType.isGeography() || valueType.isGeometry() || valueType.isGuid() || valueType.isPath() || valueType.isComplex() || valueType.isEntity() )
         return param;
      else if ( valueType.isEnum() || simpleEnum != null )
      {
         EnumType enumType = simpleEnum != null ? (EnumType)NullableObject.getValue(simpleEnum) : Any_as_data_EnumType.cast(valueType);
         String enumConverter = enumConverter(enumType);
         EnumConversion.addConverter(this, enumType, false, isNullable);
         return CharBuffer.join6(enumConverter, ".to", optRequired, "EnumValue(", param, ")");
      }
      else if ( valueType.getCode() == 40 )
         return param;
      else if ( valueType.isBasic() )
      {
         // Derives the data class name, for example "int" to "xscript.data.IntValue", giving
         // "xscript.data.IntValue.ofNullable(p)". Unsigned names get no "Value" suffix, for
         // example "xscript.data.UnsignedShort.of(p)".
         String dvClass = CharBuffer.join3("xscript.data.", StringFunction.upperFirst(valueType.getName()), valueType.isUnsigned() ? "" : "Value");
         return CharBuffer.join6(dvClass, ".of", isNullable ? "Nullable" : "", "(", param, ")");
      }
      else
         throw ProxyCompilerException.withMessage(CharBuffer.join3(CharBuffer.join2("Unsupported parameter type (code = ", IntFunction.toString(valueType.getCode())), "): ", valueType.getName()));
   }

   /**
    * Builds the expression that turns a data-value result back into the proxy-side target type. It
    * checks kinds in the same order as convertParameter, but casts instead of wrapping.
    */
   private String convertResult(String result, DataType type, boolean isNullable)
   {
      CsdlDocument metadata = getDataService().getMetadata();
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

         if ( itemType.isComplex() )
            return CharBuffer.join5(xsType, ".share", "(xscript.data.ComplexValueList.castRequired(", result, "))");
         if ( itemType.isEntity() )
            return CharBuffer.join5(xsType, ".share", "(xscript.data.EntityValueList.castRequired(", result, "))");
         if ( itemType.isEnum() || simpleEnum != null )
         {
            EnumType enumType = simpleEnum != null ? (EnumType)NullableObject.getValue(simpleEnum) : Any_as_data_EnumType.cast(itemType);
            String enumConverter = enumConverter(enumType);
            EnumConversion.addConverter(this, enumType, true, isNullable);
            return CharBuffer.join6(enumConverter, ".fromListOf", optRequired, "(xscript.data.DataValueList.castRequired(", result, "))");
         }
         if ( itemType.isUnsigned() )
         {
            String listXsType = targetName(valueType, isNullable);
            return CharBuffer.join8("List.map.from.untyped.static(xscript.data.DataValueList, ", listXsType, ", xscript.data.", StringFunction.upperFirst(itemType.getName()), isNullable ? ".toNullable" : ".unwrap", ").call(xscript.data.DataValueList.castRequired(", result, "))");
         }

         return CharBuffer.join5(xsType, ".share", "(xscript.data.DataValueList.castRequired(", result, "))");
      }
      else if ( valueType.isCalendar() || valueType.isGeography() || valueType.isGeometry() || valueType.isGuid() || valueType.isPath() )
         return CharBuffer.join6(xsType, ".cast", optRequired, "(", result, ")");
      else if ( valueType.isEnum() || simpleEnum != null )
      {
         EnumType enumType = simpleEnum != null ? (EnumType)NullableObject.getValue(simpleEnum) : Any_as_data_EnumType.cast(valueType);
         String enumConverter = enumConverter(enumType);
         EnumConversion.addConverter(this, enumType, false, isNullable);
         // Drops a trailing ".getCheckedResult()" before appending ".getRequiredBasic()" or
         // ".getOptionalBasic()". For example, "r.getCheckedResult()" with a non-nullable enum
         // class "Color" becomes "ColorConvert.fromRequiredEnumValue(r.getRequiredBasic())".
         return CharBuffer.join8(enumConverter, ".from", optRequired, "EnumValue(", StringFunction.removeSuffix(result, ".getCheckedResult()"), ".get", optRequired, "Basic())");
      }
      else if ( valueType.getCode() == 40 )
         return result;
      else if ( valueType.isBasic() )
      {
         String dvClass = CharBuffer.join3("xscript.data.", StringFunction.upperFirst(valueType.getName()), valueType.isUnsigned() ? "" : "Value");
         // Non-nullable basics are unwrapped; nullable ones use toNullable, so a null result stays
         // null.
         return CharBuffer.join5(dvClass, isNullable ? ".toNullable" : ".unwrap", "(", result, ")");
      }
      else if ( valueType == ComplexType.abstractBase )
         return CharBuffer.join5("xscript.data.ComplexValue.cast", optRequired, "(", result, ")");
      else if ( valueType == EntityType.abstractBase )
         return CharBuffer.join5("xscript.core.EntityValue.cast", optRequired, "(", result, ")");
      else if ( valueType.isComplex() )
      {
         // Nullable results are cast through nullable(T) rather than T.cast.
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
    * Emits the Core Description as "//! " lines at the given indent, trimmed, with blank lines
    * dropped. Nothing is written when the annotation is absent or its value is not a string.
    */
   private void documentationComment(CharBuffer xs, int indent, AnnotationMap annotations)
   {
      Annotation description = annotations.get("Org.OData.Core.V1.Description");
      if ( description != null && description.getValue() instanceof StringValue )
      {
         StringList lines = StringList.lines(StringValue.unwrap(description.getValue())).trimAll().dropEmpty();
         int lineCount = lines.length();
         for ( int lineIndex = 0; lineIndex < lineCount; lineIndex++ )
         {
            String line = lines.get(lineIndex);
            xs.append(CharBuffer.join4(StringFunction.repeat(" ", indent), "//! ", line, "\n"));
         }
      }
   }

   /**
    * An empty name returns false.
    */
   public boolean endsWithDigit(String name)
   {
      int n = name.length();
      return n != 0 && CharFunction.isDigit(name.charAt(n - 1));
   }

   /**
    * Unwraps at most one SimpleType level. Base code 13 maps to "int"; every other base is named
    * as it stands.
    */
   public String enumBase(DataType type)
   {
      EnumType enumType = Any_as_data_EnumType.cast(type);
      DataType baseType = enumType.getBaseType();
      if ( baseType instanceof SimpleType )
         baseType = Any_as_data_SimpleType.cast(baseType).getBaseType();
      return baseType.getCode() == 13 ? "int" : baseType.getName();
   }

   private String enumConverter(EnumType type)
   {
      return CharBuffer.join2(targetClassForEnumType(type), "Convert");
   }

   /**
    * Flags enums are generated as a static class of constants, not as an enum type, so values of
    * that type are typed by the base type instead.
    */
   public String enumTarget(DataType type)
   {
      EnumType enumType = Any_as_data_EnumType.cast(type);
      if ( enumType.isFlags() )
         return enumBase(type);
      return targetClassForEnumType(enumType);
   }

   /**
    * Reads the referenced CSDL from the file resolved for ns and caches its text in fetchedMap
    * under ns. A missing file only logs a warning and returns "<Edmx/>", so processing goes on
    * without that reference.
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
      // Set even when the file was missing, since any call to fetch means a reference had to be
      // resolved.
      needsFetcher = true;
      return fetchText;
   }

   private void generateComplex(ComplexType type)
   {
      generateStruct(type);
   }

   private void generateEntity(EntityType type)
   {
      // Draft flag properties are always generated as non-nullable.
      StringList propertyNames = new StringList()
        .addThis("isDraft").addThis("IsDraft");
      // Both spellings are checked, and only properties that exist are changed. The change is made
      // on the model's Property itself, so it lasts beyond this call.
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

   private void generateEnum(EnumType type)
   {
      CharBuffer xs = getOutputCode();
      String targetClass = targetClassForEnumType(type);
      String btName = enumBase(type);
      xs.append("\n");
      documentationComment(xs, 0, type.getAnnotations());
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
            xs.append(CharBuffer.join2(CharBuffer.join6("    constant ", prettyName, " : ", btName, " = ", LongFunction.toString(member.longValue())), ";\n"));
         }
         xs.append("}\n");
      }
      else
      {
         xs.append(CharBuffer.join6(internalOrPublic(), "enum ", targetClass, " : ", btName, "\n"));
         xs.append("{\n");
         boolean isOpenEnum = type.isOpenType();
         int i = 0;
         // Open enumerations end with an extra "@other" member, so the last listed member keeps a ','.
         int n = type.getMemberList().length() + ((openEnumerations || isOpenEnum) ? 1 : 0);
         EnumValueList memberList = type.getMemberList();
         int memberCount = memberList.length();
         for ( int memberIndex = 0; memberIndex < memberCount; memberIndex++ )
         {
            EnumValue member = memberList.get(memberIndex);
            // i counts the members written so far, and only member number n gets ';'. With 3
            // closed members n = 3, so the third ends with ';'. With an open enum n = 4, so all
            // three end with ',' and "@other;" closes the list.
            i++;
            String prettyName = prettyMember(member);
            // Open enums whose base resolves, two levels down, to STRING write each member's
            // string value as a JSON literal. All other enums write the member's long value.
            String memberLiteral = isOpenEnum && type.getBaseType().getBaseType() == BasicType.STRING ?
               StringFunction.toJSON(member.stringValue()) : LongFunction.toString(member.longValue());
            xs.append(CharBuffer.join7("    ", prettyName, "(", memberLiteral, ")", i == n ? ";" : ",", "\n"));
         }
         if ( openEnumerations || isOpenEnum )
         {
            xs.append("    @other;\n");
         }
         String convertClass = CharBuffer.join2(targetClass, "Convert");
         // A scalar, non-nullable converter is registered for every non-flags enum, whether open
         // or closed.
         EnumConversion.addConverter(this, type, false, false);
         // Only closed enums get an enumValue accessor, written in separate java and swift blocks.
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
}
