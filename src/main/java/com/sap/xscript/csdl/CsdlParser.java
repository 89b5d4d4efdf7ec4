/*
 * Turns CSDL XML into a CsdlDocument in two stages. parse reads the root, fixes a version code,
 * registers the built-in Edm types, and gathers every Schema element from the main text, fetched
 * references and included elements. processSchemas then walks them in passes: types are declared
 * before properties, bases, navigations, methods, containers and annotations refer to them, and
 * cross-references wait in pending lists until their targets exist. Per-parse state lives in
 * fields that parse resets, while options, the fetcher and the include lists persist across
 * parses. Errors are thrown as located CsdlExceptions, and warnings are collected and flushed at
 * the end.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.data.Annotation;
import com.sap.xscript.data.AnnotationMap;
import com.sap.xscript.data.AnnotationTerm;
import com.sap.xscript.data.AnnotationTermList;
import com.sap.xscript.data.BasicType;
import com.sap.xscript.data.BooleanValue;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexTypeList;
import com.sap.xscript.data.DataInternal;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.DataMethodList;
import com.sap.xscript.data.DataMethodMetrics;
import com.sap.xscript.data.DataMetric;
import com.sap.xscript.data.DataSchema;
import com.sap.xscript.data.DataSchemaList;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.DataValueList;
import com.sap.xscript.data.DoubleValue;
import com.sap.xscript.data.EntityContainer;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntitySetList;
import com.sap.xscript.data.EntitySetMetrics;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityTypeList;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.EnumTypeList;
import com.sap.xscript.data.EnumValueList;
import com.sap.xscript.data.EnumValueMap;
import com.sap.xscript.data.LongValue;
import com.sap.xscript.data.NavigationProperty;
import com.sap.xscript.data.Parameter;
import com.sap.xscript.data.ParameterList;
import com.sap.xscript.data.Property;
import com.sap.xscript.data.PropertyList;
import com.sap.xscript.data.PropertyMap;
import com.sap.xscript.data.SimpleType;
import com.sap.xscript.data.SimpleTypeList;
import com.sap.xscript.data.StreamProperty;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.data.StringSet;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.data.StructuralProperty;
import com.sap.xscript.data.StructureType;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;
import com.sap.xscript.xml.XmlParser;
import com.sap.xscript.xml.XmlParser_Options;

/// Parses CSDL (OData metadata) documents of versions 1.0 to 4.01 into a CsdlDocument.
public class CsdlParser
{
    /**
     * Bit set of CsdlOption flags. Each feature tests its own bit, so several options are combined
     * with bitwise or before calling setCsdlOptions.
     */
    private int csdlOptions_ = 0;
    /**
     * Fetches referenced documents. When it is null, no reference is ever fetched, but the aliases
     * of each Include are still recorded.
     */
    private CsdlFetcher csdlFetcher_;
    /**
     * Extra Schema or Reference elements used by every parse. mergeAnnotationsFrom and
     * mergeDefinitionsFrom append to this list, and parse never clears it.
     */
    private XmlElementList includeElements_ = new XmlElementList();
    /**
     * Reference elements supplied from outside or kept by keepReferences. parse appends them to
     * the references of the root element.
     */
    private XmlElementList includeReferences_ = new XmlElementList();
    /**
     * Already built schemas whose types and terms addIncludedSchemas copies into the document
     * before any schema element is processed.
     */
    private DataSchemaList includeSchemas_ = new DataSchemaList();
    /**
     * Master switch for console output. When it is false, neither warnings nor errors are logged,
     * although warnings are still recorded in warnings_.
     */
    private boolean logWarnings_ = true;
    /**
     * Enables the single trace line in which flushWarnings reports how many warnings were
     * recorded.
     */
    private boolean traceRequests_ = false;
    /**
     * Only used to label that trace line.
     */
    private String serviceName_ = "";
    /**
     * Warnings of the current parse. flushWarnings replaces the list with a new one rather than
     * clearing it.
     */
    private StringList warnings_ = new StringList();

    /**
     * Working state of one parse. Element lists are gathered from the main text, its fetched
     * references and the include lists before any of them is processed, so names may be used
     * before they are defined.
     */
    private CsdlDocument document_;
    /**
     * The url given to parse. Messages use it when an element has no source file of its own, and
     * the literal fallback name when it is null.
     */
    private String sourceFile_;
    /**
     * Maps each alias to its namespace, filled from Include elements and from Schema Alias
     * attributes; resolveName consults it. Aliases are global to one parse, so a later alias with
     * the same name replaces an earlier one.
     */
    private StringMap aliases_ = new StringMap();
    /**
     * Namespaces already fetched. A namespace referenced twice, or through a cycle of documents,
     * is fetched only once. addAnnotation also treats terms of these namespaces as referenced.
     */
    private StringSet fetchedNamespaces_ = new StringSet();
    /**
     * Namespaces of Schema elements from the main text and the include list, as opposed to fetched
     * documents. schemaFor adds only these to the document's top schemas.
     */
    private StringSet topNamespaces_ = new StringSet();
    /**
     * Every Schema element to process, top and fetched alike, in the order they were gathered.
     * Fetched ones come first, because references are handled before the main schemas.
     */
    private XmlElementList schemaElements_ = new XmlElementList();
    /**
     * Works together with pendingTargets_: the annotation element at index i belongs to the
     * annotation map at the same index. inlineAnnotations always appends to both lists together,
     * so they stay the same length.
     */
    private XmlElementList pendingAnnotations_ = new XmlElementList();
    private java.util.ArrayList<AnnotationMap> pendingTargets_ = new java.util.ArrayList<AnnotationMap>();
    /**
     * Pairs of element and structure type recorded when the type is declared. Defining properties
     * and finishing types both iterate this list.
     */
    private java.util.ArrayList<Object[]> pendingStructures_ = new java.util.ArrayList<Object[]>();
    /**
     * Pairs of element and navigation property. Their types are resolved after all structures are
     * finished, and findNavigationElement searches this list by identity.
     */
    private java.util.ArrayList<Object[]> pendingNavigations_ = new java.util.ArrayList<Object[]>();
    /**
     * Triples of binding element, entity set and container. They are resolved once every container
     * is defined, so a binding may target a set declared later in the text.
     */
    private java.util.ArrayList<Object[]> pendingBindings_ = new java.util.ArrayList<Object[]>();
    /**
     * Qualified names of finished structures. finishStructure handles each type once, even when it
     * is first reached as another type's base.
     */
    private StringSet finishedTypes_ = new StringSet();

    public CsdlParser()
    {
    }

    public final int getCsdlOptions()
    {
        return this.csdlOptions_;
    }

    public final XmlElementList getIncludeElements()
    {
        return this.includeElements_;
    }

    public final XmlElementList getIncludeReferences()
    {
        return this.includeReferences_;
    }

    public final void setCsdlOptions(int value)
    {
        this.csdlOptions_ = value;
    }

    public final void setCsdlFetcher(CsdlFetcher value)
    {
        this.csdlFetcher_ = value;
    }

    public final void setIncludeElements(XmlElementList value)
    {
        this.includeElements_ = value;
    }

    public final void setIncludeReferences(XmlElementList value)
    {
        this.includeReferences_ = value;
    }

    public final void setIncludeSchemas(DataSchemaList value)
    {
        this.includeSchemas_ = value;
    }

    public final void setLogWarnings(boolean value)
    {
        this.logWarnings_ = value;
    }

    public final void setTraceRequests(boolean value)
    {
        this.traceRequests_ = value;
    }

    public final void setServiceName(String value)
    {
        this.serviceName_ = value;
    }

    /// Creates an exception for an error found in the given element, located by file and line.
    public CsdlException errorWithElement(XmlElement element, String message)
    {
        // The file name is the element's own source file (merged elements carry one), else the
        // parse url, else a fixed fallback name.
        String file = StringDefault.ifNull(element.getSourceFile(), StringDefault.ifNull(this.sourceFile_, "<csdl>"));
        if ((this.csdlOptions_ & CsdlOption.LOG_WITH_UNQUALIFIED_FILE_NAMES) != 0)
        {
            // With LOG_WITH_UNQUALIFIED_FILE_NAMES only the last path segment is kept. For
            // example, backslashes in a path ending in meta\a.xml first become slashes, and then
            // a.xml remains.
            file = StringFunction.afterLast(StringFunction.replaceAll(file, "\\", "/"), "/");
        }
        // The message reads file:line message, for example a.xml:12 Undefined type "X".
        CsdlException x = CsdlException.withElement(element, CharBuffer.join4(file, ":", IntFunction.toString(element.getLineNumber()), CharBuffer.join2(" ", message)));
        // The exception is logged when it is created and then returned, so callers write throw
        // errorWithElement(...).
        if ((this.csdlOptions_ & CsdlOption.DISABLE_LOGGING_OF_ERRORS) == 0 && this.logWarnings_)
        {
            DebugConsole.error(x.getMessage());
        }
        return x;
    }

    /// Records a warning, and logs it unless logging of warnings is off.
    public void warn(String message)
    {
        // The warning is recorded even when logging is off, so flushWarnings can still count it.
        this.warnings_.add(message);
        if (this.logWarnings_ && (this.csdlOptions_ & CsdlOption.DISABLE_LOGGING_OF_WARNINGS) == 0)
        {
            DebugConsole.warn(CharBuffer.join3(StringDefault.ifNull(this.sourceFile_, "<csdl>"), ": ", message));
        }
    }

    /// Parses a CSDL text. The url names the text in messages and resolves relative references.
    public CsdlDocument parse(String text, String url)
    {
        // Every per-parse field is replaced, so one parser can parse several texts in turn. The
        // options and include lists are not reset, so merged elements apply to each later parse.
        this.document_ = new CsdlDocument();
        this.sourceFile_ = url;
        this.aliases_ = new StringMap();
        this.fetchedNamespaces_ = new StringSet();
        this.topNamespaces_ = new StringSet();
        this.schemaElements_ = new XmlElementList();
        this.pendingAnnotations_ = new XmlElementList();
        this.pendingTargets_ = new java.util.ArrayList<AnnotationMap>();
        this.pendingStructures_ = new java.util.ArrayList<Object[]>();
        this.pendingNavigations_ = new java.util.ArrayList<Object[]>();
        this.pendingBindings_ = new java.util.ArrayList<Object[]>();
        this.finishedTypes_ = new StringSet();
        CsdlDocument doc = this.document_;
        doc.setSourceFile(url);
        if ((this.csdlOptions_ & CsdlOption.RETAIN_ORIGINAL_TEXT) != 0)
        {
            doc.setOriginalText(text);
        }
        XmlElement root = this.parseXml(text, url);
        // Only the local name is checked, so any namespace prefix on the Edmx element is accepted.
        if (!NullableString.equal(root.getLocalName(), "Edmx"))
        {
            throw this.errorWithElement(root, CharBuffer.join3("Expected root element edmx:Edmx, found ", root.getName(), "."));
        }
        // A missing Version attribute becomes "" and then leads to the unsupported-version error
        // below.
        String version = StringDefault.ifNull(root.getAttribute("Version"), "");
        XmlElement services = root.getElement("DataServices");
        int versionCode;
        // Versions 4.0 and 4.01 map directly to 400 and 401. Edmx 1.0 is chosen by
        // DataServiceVersion: "1.0" gives 100, "3.0" gives 300, and anything else, absent
        // included, gives 200, with the version text normalised to match. For example,
        // DataServiceVersion "2.0" gives 200 and the text "2.0".
        if (NullableString.equal(version, "4.0"))
        {
            versionCode = 400;
        }
        else if (NullableString.equal(version, "4.01"))
        {
            versionCode = 401;
        }
        else if (NullableString.equal(version, "1.0"))
        {
            String dsv = services == null ? null : services.getAttribute("DataServiceVersion");
            versionCode = NullableString.equal(dsv, "1.0") ? 100 : NullableString.equal(dsv, "3.0") ? 300 : 200;
            version = versionCode == 100 ? "1.0" : versionCode == 300 ? "3.0" : "2.0";
        }
        else
        {
            throw this.errorWithElement(root, CharBuffer.join3("Unsupported CSDL version \"", version, "\"."));
        }
        doc.setVersionCode(versionCode);
        doc.setVersionText(version);
        this.addBuiltinTypes(doc);
        // References from the root and from includeReferences_ share one list. Each is resolved
        // against the root url unless it carries its own $URL attribute.
        XmlElementList references = root.elementsNamed("Reference");
        references.addAll(this.includeReferences_);
        // Included elements may hold references too, as a generated proxy hands them over.
        XmlElementList includeSchemas = new XmlElementList();
        for (int includeIndex = 0, includeCount = this.includeElements_.length(); includeIndex < includeCount; includeIndex += 1)
        {
            // Each included element is sorted by its local name. Reference elements join the
            // references, and anything else goes to the schema list, where addSchemaElements
            // rejects non-Schema elements.
            XmlElement include = this.includeElements_.get(includeIndex);
            (NullableString.equal(include.getLocalName(), "Reference") ? references : includeSchemas).add(include);
        }
        // References come before schemas. This records their aliases first and places fetched
        // schemas ahead of the main ones in schemaElements_.
        this.addReferences(references, url, true);
        if (services != null)
        {
            // Passing top as true marks the main text's schema namespaces, and those of included
            // elements, as top namespaces.
            this.addSchemaElements(services.elementsNamed("Schema"), true);
        }
        this.addSchemaElements(includeSchemas, true);
        // Prebuilt schemas are registered before processSchemas so that their types can be found
        // by name.
        this.addIncludedSchemas();
        this.processSchemas();
        // These whole-document steps run only after processSchemas has created every type,
        // navigation property and annotation.
        doc.addNavigationPartners();
        doc.inheritAnnotations();
        doc.applyAnnotations();
        // Target sets are synthesised only on request, and only after annotations have been
        // applied.
        if ((this.csdlOptions_ & CsdlOption.SYNTHESIZE_TARGET_SETS) != 0)
        {
            CsdlContainment.addTargetSets(doc);
        }
        if ((this.csdlOptions_ & CsdlOption.RETAIN_RESOLVED_TEXT) != 0)
        {
            // The resolved text is the root element serialised after parsing; included elements
            // are not part of it.
            doc.setResolvedText(root.toString());
        }
        // Warnings are counted and cleared, so the next parse starts with an empty list.
        this.flushWarnings();
        return doc;
    }

    /// Parses the metadata text that a generated proxy embeds; mainNamespace names its main schema.
    public CsdlDocument parseInProxy(String text, String mainNamespace)
    {
        // The name made from the namespace plus .xml only labels messages and resolves relative
        // references. For My.Service it is My.Service.xml.
        CsdlDocument doc = this.parse(text, CharBuffer.join2(mainNamespace, ".xml"));
        DataSchema main = doc.getDataSchemas().get(mainNamespace);
        // If no schema has that namespace, the main schema chosen by processSchemas stays in
        // place.
        if (main != null)
        {
            doc.setMainSchema(main);
        }
        doc.setGeneratedProxies(true);
        return doc;
    }

    /// Keeps the references and the annotations of an external annotations file, to be merged
    /// into the documents that this parser parses later.
    public void mergeAnnotationsFrom(String text, String url)
    {
        // The annotations file is parsed on its own. Its references are kept with their origin
        // recorded, to be fetched during later parses.
        XmlElement root = this.parseXml(text, url);
        this.keepReferences(root, url);
        XmlElement services = root.getElement("DataServices");
        XmlElementList schemas = services == null ? XmlElementList.empty : services.elementsNamed("Schema");
        for (int schemaIndex = 0, schemaCount = schemas.length(); schemaIndex < schemaCount; schemaIndex += 1)
        {
            XmlElement schema = schemas.get(schemaIndex);
            // Only Annotations and Term children are copied into a fresh Schema element carrying
            // the namespace and alias, so types and containers of that file are not defined again.
            XmlElement kept = XmlElement.withName("Schema").addAttribute("Namespace", schema.getRequiredAttribute("Namespace"));
            String alias = schema.getAttribute("Alias");
            if (alias != null)
            {
                kept.addAttribute("Alias", alias);
            }
            // The source file makes errors and annotation source information point to the
            // annotations file rather than to the document being parsed.
            kept.setSourceFile(url);
            kept.addElements(schema.elementsNamed("Annotations"));
            kept.addElements(schema.elementsNamed("Term"));
            // The kept element has no attributes besides Namespace and Alias, so a later parse
            // treats it as an ordinary top schema.
            this.includeElements_.add(kept);
        }
    }

    /// Keeps the references and the schemas of an external definitions file, to be merged into
    /// the documents that this parser parses later. Each tag (such as "Offline.ClientOnly")
    /// marks the merged definitions.
    public void mergeDefinitionsFrom(String text, String url, StringSet tags)
    {
        XmlElement root = this.parseXml(text, url);
        this.keepReferences(root, url);
        XmlElement services = root.getElement("DataServices");
        XmlElementList schemas = services == null ? XmlElementList.empty : services.elementsNamed("Schema");
        // tags.values() is read once. Each tag becomes an attribute set to "true" on every schema;
        // for example, the tag Offline.ClientOnly makes isClientOnly true for that schema's types
        // and entity sets.
        StringList tagList = tags.values();
        for (int schemaIndex = 0, schemaCount = schemas.length(); schemaIndex < schemaCount; schemaIndex += 1)
        {
            XmlElement schema = schemas.get(schemaIndex);
            for (int tagIndex = 0, tagCount = tagList.length(); tagIndex < tagCount; tagIndex += 1)
            {
                // The parsed schema element itself gets the attributes and is kept.
                schema.setAttribute(tagList.get(tagIndex), "true");
            }
            this.includeElements_.add(schema);
        }
    }

    /// Traces how many warnings were recorded, if any, and clears them.
    private void flushWarnings()
    {
        // Called at the end of parse and of addLocalSnapshots. Only the count is traced, because
        // warn has already logged each warning's text.
        if (this.traceRequests_ && this.warnings_.length() != 0)
        {
            DebugConsole.debug(CharBuffer.join4("CSDL parser (", this.serviceName_, ") warnings: ", IntFunction.toString(this.warnings_.length())));
        }
        this.warnings_ = new StringList();
    }

    /// Gives the entity set its metrics, named after the set.
    public static void createEntitySetMetrics(EntitySet set)
    {
        // Metric names carry a store prefix. For the set Container.Customers they are
        // sql:Container.Customers, offline:Container.Customers and online:Container.Customers.
        // defineEntitySet calls this for every set and singleton.
        String name = set.getQualifiedName();
        String sql = CharBuffer.join2("sql:", name);
        String offline = CharBuffer.join2("offline:", name);
        String online = CharBuffer.join2("online:", name);
        EntitySetMetrics m = set.getMetrics();
        m.setSqlCreateEntityTime(DataMetric.createEntityTime(sql));
        m.setSqlDeleteEntityTime(DataMetric.deleteEntityTime(sql));
        m.setSqlUpdateEntityTime(DataMetric.updateEntityTime(sql));
        m.setSqlReadEntityTime(DataMetric.selectEntityTime(sql));
        m.setSqlExecuteQueryTime(DataMetric.executeQueryTime(sql));
        m.setSqlQueryResultRows(DataMetric.queryResultRows(sql));
        m.setSqlInitialDownloadRows(DataMetric.initialDownloadRows(sql));
        m.setSqlInitialDownloadTime(DataMetric.initialDownloadTime(sql));
        m.setSqlDeltaDownloadRows(DataMetric.deltaDownloadRows(sql));
        m.setSqlDeltaDownloadTime(DataMetric.deltaDownloadTime(sql));
        // The offline group has create, delete, update and query metrics but no read-entity time.
        // Its download metrics are registered further down.
        m.setOfflineCreateEntityTime(DataMetric.createEntityTime(offline));
        m.setOfflineDeleteEntityTime(DataMetric.deleteEntityTime(offline));
        m.setOfflineUpdateEntityTime(DataMetric.updateEntityTime(offline));
        m.setOfflineExecuteQueryTime(DataMetric.executeQueryTime(offline));
        m.setOfflineQueryResultRows(DataMetric.queryResultRows(offline));
        // Only the online group has link metrics and HTTP and gzip byte counts for query results.
        m.setOnlineCreateEntityTime(DataMetric.createEntityTime(online));
        m.setOnlineCreateLinkTime(DataMetric.createLinkTime(online));
        m.setOnlineDeleteEntityTime(DataMetric.deleteEntityTime(online));
        m.setOnlineDeleteLinkTime(DataMetric.deleteLinkTime(online));
        m.setOnlineUpdateEntityTime(DataMetric.updateEntityTime(online));
        m.setOnlineUpdateLinkTime(DataMetric.updateLinkTime(online));
        m.setOnlineReadEntityTime(DataMetric.selectEntityTime(online));
        m.setOnlineExecuteQueryTime(DataMetric.executeQueryTime(online));
        m.setOnlineFollowedNextCount(DataMetric.followedNextLink(online));
        m.setOnlineHttpResponseTime(DataMetric.timeInstance(online, "httpResponseTime"));
        m.setOnlineQueryResultBytes(DataMetric.queryResultBytes(online));
        m.setOnlineQueryResultBytes_gzip(DataMetric.queryResultBytes_gzip(online));
        m.setOnlineQueryResultRows(DataMetric.queryResultRows(online));
        // Byte counts for initial and delta downloads exist only under the offline name; the sql
        // group records download rows and times only.
        m.setInitialDownloadBytes(DataMetric.initialDownloadBytes(offline));
        m.setInitialDownloadBytes_gzip(DataMetric.initialDownloadBytes_gzip(offline));
        m.setInitialDownloadRows(DataMetric.initialDownloadRows(offline));
        m.setInitialDownloadTime(DataMetric.initialDownloadTime(offline));
        m.setDeltaDownloadBytes(DataMetric.deltaDownloadBytes(offline));
        m.setDeltaDownloadBytes_gzip(DataMetric.deltaDownloadBytes_gzip(offline));
        m.setDeltaDownloadRows(DataMetric.deltaDownloadRows(offline));
        m.setDeltaDownloadTime(DataMetric.deltaDownloadTime(offline));
    }

    /// Gives the method its metrics, named after the method.
    public static void createMethodMetrics(DataMethod method)
    {
        // For the method NS.Op the names are sql:NS.Op and online:NS.Op. addOverload calls this
        // for every method and every import overload.
        String name = method.getQualifiedName();
        String online = CharBuffer.join2("online:", name);
        DataMethodMetrics m = method.getMetrics();
        m.setSqlExecuteMethodTime(DataMetric.executeMethodTime(CharBuffer.join2("sql:", name)));
        m.setOnlineExecuteMethodTime(DataMetric.executeMethodTime(online));
        m.setOnlineMethodResultBytes(DataMetric.methodResultBytes(online));
        m.setOnlineMethodResultBytes_gzip(DataMetric.methodResultBytes_gzip(online));
    }

    /// Links each client-only entity set (a local snapshot, defined in a supplementary client-only
    /// metadata file) to the server entity set of the same entity type: the client-only set
    /// becomes the local draft set of that active set, found by "draft:" plus the type name.
    public static void addLocalSnapshots(CsdlParser parser, CsdlDocument metadata)
    {
        EntitySetList sets = metadata.getEntitySets().values();
        for (int setIndex = 0, setCount = sets.length(); setIndex < setCount; setIndex += 1)
        {
            EntitySet local = sets.get(setIndex);
            // Server sets are skipped, and so are client-only sets that are already linked, so a
            // second run links nothing twice.
            if (!local.isClientOnly() || local.getIsLocalDraft())
            {
                continue;
            }
            EntityType type = local.getEntityType();
            // The inner loop scans all sets for the first server set whose entity type is the very
            // same object. Only that first match is linked, then the scan stops.
            for (int activeIndex = 0; activeIndex < setCount; activeIndex += 1)
            {
                EntitySet active = sets.get(activeIndex);
                if (active.getEntityType() == type && !active.isClientOnly())
                {
                    local.setIsLocalDraft(true);
                    local.setActiveSet(active.getLocalName());
                    active.setHasLocalDraft(true);
                    active.setDraftSet(local.getLocalName());
                    // draftSets counts the client-only sets linked to the type. The lookup key is
                    // draft: followed by the qualified type name, for example draft:NS.Customer.
                    type.setDraftSets(type.getDraftSets() + 1);
                    metadata.getLookupSets().set(CharBuffer.join2("draft:", type.getQualifiedName()), local);
                    break;
                }
            }
            // A client-only set with no server counterpart stays unlinked and only produces a
            // warning.
            if (!local.getIsLocalDraft())
            {
                parser.warn(CharBuffer.join3("Client-only entity set ", local.getQualifiedName(), " has no server entity set of the same entity type."));
            }
        }
        // Flushing goes through the parser passed in, so that parser's warnings are counted and
        // cleared.
        parser.flushWarnings();
    }

    private XmlElement parseXml(String text, String url)
    {
        // The url is set as the stream's file name, and decompression is enabled in the parser
        // options before the text is read.
        CharStream stream = CharStream.fromString(text);
        stream.setFileName(url);
        XmlParser_Options options = new XmlParser_Options();
        options.setDecompress(true);
        XmlDocument xml = XmlParser.parseDocument(stream, false, options);
        return xml.getRootElement();
    }

    private void keepReferences(XmlElement root, String url)
    {
        XmlElementList references = root.elementsNamed("Reference");
        for (int referenceIndex = 0, referenceCount = references.length(); referenceIndex < referenceCount; referenceIndex += 1)
        {
            XmlElement reference = references.get(referenceIndex);
            // A $URL attribute records the file that held the reference, so addReferences later
            // resolves a relative Uri against that file rather than the document being parsed. An
            // existing $URL is kept.
            if (reference.getAttribute("$URL") == null)
            {
                reference.setAttribute("$URL", url);
            }
            this.includeReferences_.add(reference);
        }
    }

    private void addBuiltinTypes(CsdlDocument doc)
    {
        // Each name is registered as Edm. plus the name. Edm.ComplexType and Edm.EntityType are
        // not in this list, but builtinType still maps them, so resolveType finds them through its
        // fallback.
        String[] names = new String[] { "Binary", "Boolean", "Byte", "SByte", "Int16", "Int32", "Int64", "Decimal", "Double", "Single", "Guid", "String", "Date", "TimeOfDay", "DateTime", "DateTimeOffset", "Time", "Duration", "Stream", "Geography", "GeographyPoint", "GeographyMultiPoint", "GeographyLineString", "GeographyMultiLineString", "GeographyPolygon", "GeographyMultiPolygon", "GeographyCollection", "Geometry", "GeometryPoint", "GeometryMultiPoint", "GeometryLineString", "GeometryMultiLineString", "GeometryPolygon", "GeometryMultiPolygon", "GeometryCollection", "PrimitiveType", "Untyped" };
        for (String name : names)
        {
            String qualified = CharBuffer.join2("Edm.", name);
            doc.getBuiltinTypes().set(qualified, CsdlParser.builtinType(qualified));
        }
    }

    private static DataType builtinType(String name)
    {
        // Unknown names give null. Callers take null to mean the name is not built in and go on to
        // user-defined types.
        switch (name)
        {
            case "Edm.Binary": return BasicType.BINARY;
            case "Edm.Boolean": return BasicType.BOOLEAN;
            case "Edm.Byte": return BasicType.UNSIGNED_BYTE;
            case "Edm.SByte": return BasicType.BYTE;
            case "Edm.Int16": return BasicType.SHORT;
            case "Edm.Int32": return BasicType.INT;
            case "Edm.Int64": return BasicType.LONG;
            case "Edm.Decimal": return BasicType.DECIMAL;
            case "Edm.Double": return BasicType.DOUBLE;
            case "Edm.Single": return BasicType.FLOAT;
            case "Edm.Guid": return BasicType.GUID_VALUE;
            case "Edm.String": return BasicType.STRING;
            case "Edm.Date": return BasicType.LOCAL_DATE;
            case "Edm.TimeOfDay": return BasicType.LOCAL_TIME;
            case "Edm.DateTime": return BasicType.LOCAL_DATE_TIME;
            case "Edm.DateTimeOffset": return BasicType.GLOBAL_DATE_TIME;
            // Edm.Time and Edm.Duration both map to the day-time duration type.
            case "Edm.Time": return BasicType.DAY_TIME_DURATION;
            case "Edm.Duration": return BasicType.DAY_TIME_DURATION;
            case "Edm.Stream": return DataType.forCode(DataType.BYTE_STREAM);
            case "Edm.Geography": return BasicType.GEOGRAPHY_VALUE;
            case "Edm.GeographyPoint": return BasicType.GEOGRAPHY_POINT;
            case "Edm.GeographyMultiPoint": return BasicType.GEOGRAPHY_MULTI_POINT;
            case "Edm.GeographyLineString": return BasicType.GEOGRAPHY_LINE_STRING;
            case "Edm.GeographyMultiLineString": return BasicType.GEOGRAPHY_MULTI_LINE_STRING;
            case "Edm.GeographyPolygon": return BasicType.GEOGRAPHY_POLYGON;
            case "Edm.GeographyMultiPolygon": return BasicType.GEOGRAPHY_MULTI_POLYGON;
            case "Edm.GeographyCollection": return BasicType.GEOGRAPHY_COLLECTION;
            case "Edm.Geometry": return BasicType.GEOMETRY_VALUE;
            case "Edm.GeometryPoint": return BasicType.GEOMETRY_POINT;
            case "Edm.GeometryMultiPoint": return BasicType.GEOMETRY_MULTI_POINT;
            case "Edm.GeometryLineString": return BasicType.GEOMETRY_LINE_STRING;
            case "Edm.GeometryMultiLineString": return BasicType.GEOMETRY_MULTI_LINE_STRING;
            case "Edm.GeometryPolygon": return BasicType.GEOMETRY_POLYGON;
            case "Edm.GeometryMultiPolygon": return BasicType.GEOMETRY_MULTI_POLYGON;
            case "Edm.GeometryCollection": return BasicType.GEOMETRY_COLLECTION;
            case "Edm.PrimitiveType": return DataType.forCode(DataType.EDM_PRIMITIVE);
            case "Edm.Untyped": return DataType.forCode(DataType.EDM_UNTYPED);
            case "Edm.ComplexType": return DataType.forCode(DataType.COMPLEX_VALUE);
            case "Edm.EntityType": return EntityType.abstractBase;
            default: return null;
        }
    }

    /**
     * Records each Include of the references, with its alias, and fetches the referenced
     * documents that the fetcher accepts, unless references are ignored.
     */
    private void addReferences(XmlElementList references, String baseUrl, boolean top)
    {
        for (int referenceIndex = 0, referenceCount = references.length(); referenceIndex < referenceCount; referenceIndex += 1)
        {
            XmlElement element = references.get(referenceIndex);
            String uri = element.getRequiredAttribute("Uri");
            // A $URL attribute set by keepReferences overrides baseUrl as the base for resolving
            // this Uri.
            String from = StringDefault.ifNull(element.getAttribute("$URL"), baseUrl);
            CsdlReference reference = new CsdlReference();
            reference.setUri(uri);
            XmlElementList includes = element.elementsNamed("Include");
            for (int includeIndex = 0, includeCount = includes.length(); includeIndex < includeCount; includeIndex += 1)
            {
                XmlElement includeElement = includes.get(includeIndex);
                String ns = includeElement.getRequiredAttribute("Namespace");
                CsdlIdentifier.checkNamespace(this, includeElement, "Namespace", ns);
                CsdlReference.Include include = new CsdlReference.Include();
                include.setNamespace(ns);
                String alias = includeElement.getAttribute("Alias");
                include.setAlias(alias);
                reference.getIncludes().add(include);
                // Aliases are recorded even if the document is never fetched, so alias-qualified
                // names can still be turned into namespace-qualified ones.
                if (alias != null)
                {
                    this.aliases_.set(alias, ns);
                    // Top aliases are keyed by namespace, the reverse of aliases_, which maps
                    // alias to namespace.
                    if (top)
                    {
                        this.document_.getTopAliases().set(ns, alias);
                    }
                }
                // Fetching is decided per Include namespace. A namespace already fetched is
                // skipped inside fetchReference.
                this.fetchReference(includeElement, from, uri, ns);
            }
            // Only references of the main text and include lists become top references. References
            // of fetched documents are followed but not recorded.
            if (top)
            {
                this.document_.getTopReferences().add(reference);
            }
        }
    }

    private void fetchReference(XmlElement include, String from, String uri, String ns)
    {
        CsdlFetcher fetcher = this.csdlFetcher_;
        // Namespaces with these prefixes count as standard vocabularies for the ignore options.
        boolean standard = StringFunction.startsWith(ns, "Org.OData.") || StringFunction.startsWith(ns, "com.sap.vocabularies.") || StringFunction.startsWith(ns, "com.sap.cloud.");
        // Picks the option bit that can suppress this fetch. Standard namespaces use
        // IGNORE_STANDARD_REFERENCES; otherwise a Uri containing :// uses
        // IGNORE_EXTERNAL_REFERENCES, and any other Uri uses IGNORE_INTERNAL_REFERENCES.
        int ignore = standard ? CsdlOption.IGNORE_STANDARD_REFERENCES : StringFunction.includes(uri, "://") ? CsdlOption.IGNORE_EXTERNAL_REFERENCES : CsdlOption.IGNORE_INTERNAL_REFERENCES;
        if (fetcher == null || (this.csdlOptions_ & ignore) != 0 || this.fetchedNamespaces_.has(ns))
        {
            return;
        }
        // The fetcher can refuse a reference in two ways: accept returns false, or ignore returns
        // true.
        if (!fetcher.accept(uri, ns) || fetcher.ignore(uri, ns))
        {
            return;
        }
        // The namespace is marked before fetching, so a document that references itself, or a
        // cycle of documents, stops at the check above on the second visit.
        this.fetchedNamespaces_.add(ns);
        String target = CsdlParser.resolveUri(from, uri);
        String text;
        try
        {
            text = fetcher.fetch(target, ns);
        }
        catch (RuntimeException e)
        {
            throw this.errorWithElement(include, CharBuffer.join5("Cannot fetch referenced schema ", ns, " from \"", target, CharBuffer.join2("\": ", e.getMessage())));
        }
        if (text == null)
        {
            throw this.errorWithElement(include, CharBuffer.join5("Cannot fetch referenced schema ", ns, " from \"", target, "\"."));
        }
        XmlElement root = this.parseXml(text, target);
        String version = root.getAttribute("Version");
        // Unless PROCESS_MIXED_VERSIONS is set, the referenced version must match the family:
        // "1.0" only with codes below 400, and any other version only with 400 or 401. For
        // example, a 4.0 document referencing a 1.0 file fails. A missing Version is not checked.
        if ((this.csdlOptions_ & CsdlOption.PROCESS_MIXED_VERSIONS) == 0 && version != null && NullableString.equal(version, "1.0") != this.document_.getVersionCode() < 400)
        {
            throw this.errorWithElement(include, CharBuffer.join5("Referenced schema ", ns, " has CSDL version ", version, ", of another OData version than the referencing document."));
        }
        // References of the fetched document are followed recursively with its own url as base,
        // and never as top references.
        this.addReferences(root.elementsNamed("Reference"), target, false);
        XmlElement services = root.getElement("DataServices");
        if (services != null)
        {
            // Fetched schemas join schemaElements_, but their namespaces do not become top
            // namespaces.
            this.addSchemaElements(services.elementsNamed("Schema"), false);
        }
    }

    private static String resolveUri(String from, String uri)
    {
        // A Uri containing a colon (any scheme), a Uri starting with a slash, or a null base is
        // returned unchanged.
        if (from == null || StringFunction.includes(uri, ":") || StringFunction.startsWith(uri, "/"))
        {
            return uri;
        }
        // Backslashes in the base become slashes, and the base's last segment is replaced by the
        // Uri. For example, the base dir\main.xml and the Uri voc.xml give dir/voc.xml. A base
        // without any slash leaves the Uri as it is.
        String base = StringFunction.replaceAll(from, "\\", "/");
        if (!StringFunction.includes(base, "/"))
        {
            return uri;
        }
        return CharBuffer.join2(StringFunction.beforeLast(base, "/"), CharBuffer.join2("/", uri));
    }

    private void addSchemaElements(XmlElementList schemas, boolean top)
    {
        for (int schemaIndex = 0, schemaCount = schemas.length(); schemaIndex < schemaCount; schemaIndex += 1)
        {
            XmlElement schema = schemas.get(schemaIndex);
            // Non-Reference included elements also arrive here, so any element that is not a
            // Schema is reported.
            if (!NullableString.equal(schema.getLocalName(), "Schema"))
            {
                throw this.errorWithElement(schema, CharBuffer.join3("Expected a Schema element, found ", schema.getName(), "."));
            }
            this.schemaElements_.add(schema);
            if (top)
            {
                // Only top schemas register their namespace, which later decides membership in the
                // document's top schemas.
                this.topNamespaces_.add(schema.getRequiredAttribute("Namespace"));
            }
        }
    }

    private void addIncludedSchemas()
    {
        CsdlDocument doc = this.document_;
        DataSchemaList schemas = this.includeSchemas_;
        // Each prebuilt schema and its simple, enum, complex and entity types and terms are stored
        // in the document maps by namespace or qualified name, replacing entries of the same name.
        // Only these kinds are copied into document-wide maps.
        for (int schemaIndex = 0, schemaCount = schemas.length(); schemaIndex < schemaCount; schemaIndex += 1)
        {
            DataSchema schema = schemas.get(schemaIndex);
            doc.getDataSchemas().set(schema.getNamespace(), schema);
            SimpleTypeList simpleTypes = schema.getSimpleTypes().values();
            for (int index = 0, count = simpleTypes.length(); index < count; index += 1)
            {
                doc.getSimpleTypes().set(simpleTypes.get(index).getQualifiedName(), simpleTypes.get(index));
            }
            EnumTypeList enumTypes = schema.getEnumTypes().values();
            for (int index = 0, count = enumTypes.length(); index < count; index += 1)
            {
                doc.getEnumTypes().set(enumTypes.get(index).getQualifiedName(), enumTypes.get(index));
            }
            ComplexTypeList complexTypes = schema.getComplexTypes().values();
            for (int index = 0, count = complexTypes.length(); index < count; index += 1)
            {
                doc.getComplexTypes().set(complexTypes.get(index).getQualifiedName(), complexTypes.get(index));
            }
            EntityTypeList entityTypes = schema.getEntityTypes().values();
            for (int index = 0, count = entityTypes.length(); index < count; index += 1)
            {
                doc.getEntityTypes().set(entityTypes.get(index).getQualifiedName(), entityTypes.get(index));
            }
            AnnotationTermList terms = schema.getAnnotationTerms().values();
            for (int index = 0, count = terms.length(); index < count; index += 1)
            {
                doc.getAnnotationTerms().set(terms.get(index).getQualifiedName(), terms.get(index));
            }
        }
    }

    private DataSchema schemaFor(XmlElement element)
    {
        String ns = element.getRequiredAttribute("Namespace");
        // Several Schema elements may share a namespace, such as a fetched one and a merged
        // annotations schema. They share one DataSchema, created the first time the namespace is
        // seen.
        DataSchema schema = this.document_.getDataSchemas().get(ns);
        if (schema == null)
        {
            // The namespace is checked, and the source line taken, only when the DataSchema is
            // created.
            CsdlIdentifier.checkNamespace(this, element, "Namespace", ns);
            schema = new DataSchema();
            schema.setNamespace(ns);
            schema.setSourceLine(element.getLineNumber());
            this.document_.getDataSchemas().set(ns, schema);
            // A namespace becomes a top schema only if a top Schema element used it, even when a
            // fetched element of that namespace came first.
            if (this.topNamespaces_.has(ns))
            {
                this.document_.getTopSchemas().add(schema);
            }
        }
        // A later element's alias replaces the schema's alias. Both aliases remain in aliases_,
        // mapped to the namespace.
        String alias = element.getAttribute("Alias");
        if (alias != null)
        {
            schema.setAlias(alias);
            this.aliases_.set(alias, ns);
        }
        return schema;
    }

    /**
     * Runs the passes over all gathered schemas: declare the types, fill them, finish them (with
     * inheritance), methods, containers, navigation and bindings, then annotations.
     */
    private void processSchemas()
    {
        XmlElementList schemas = this.schemaElements_;
        int count = schemas.length();
        // dataSchemas[i] belongs to schemas.get(i), and every later pass walks both by the same
        // index.
        DataSchema[] dataSchemas = new DataSchema[count];
        // schemaFor runs over all elements first, so every schema alias is known before any name
        // is resolved.
        for (int i = 0; i < count; i += 1)
        {
            dataSchemas[i] = this.schemaFor(schemas.get(i));
        }
        // Types are declared first, so later passes can resolve type names from any schema,
        // whatever order the schemas come in.
        for (int i = 0; i < count; i += 1)
        {
            this.declareTypes(schemas.get(i), dataSchemas[i]);
        }
        // Terms come after all types are declared, so a term may have a user-defined type from any
        // schema.
        for (int i = 0; i < count; i += 1)
        {
            this.defineTerms(schemas.get(i), dataSchemas[i]);
        }
        // Associations come before properties, because resolving legacy navigation properties
        // later looks them up.
        for (int i = 0; i < count; i += 1)
        {
            this.defineAssociations(schemas.get(i), dataSchemas[i]);
        }
        // Own properties of all structures are defined before any structure is finished, so a
        // base's own list exists when a derived type is finished.
        for (Object[] pending : this.pendingStructures_)
        {
            this.defineProperties((XmlElement)pending[0], (StructureType)pending[1]);
        }
        for (Object[] pending : this.pendingStructures_)
        {
            this.finishStructure((StructureType)pending[1]);
        }
        // Navigation properties are resolved after finishing, because resolveLegacyNavigation
        // reads the complete navigation list of the target type.
        for (Object[] pending : this.pendingNavigations_)
        {
            this.resolveNavigation((XmlElement)pending[0], (NavigationProperty)pending[1]);
        }
        for (int i = 0; i < count; i += 1)
        {
            // Methods need resolved parameter and return types, including entity and complex
            // types.
            this.defineMethods(schemas.get(i), dataSchemas[i]);
        }
        for (int i = 0; i < count; i += 1)
        {
            // Containers follow methods, because function and action imports copy the overloads of
            // the operations they name.
            this.defineContainers(schemas.get(i), dataSchemas[i]);
        }
        for (Object[] pending : this.pendingBindings_)
        {
            this.resolveBinding((XmlElement)pending[0], (EntitySet)pending[1], (EntityContainer)pending[2]);
        }
        // Targeted Annotations groups are placed only once every possible target exists: types,
        // properties, containers, sets, imports, enum members and terms.
        for (int i = 0; i < count; i += 1)
        {
            this.defineTargetedAnnotations(schemas.get(i));
        }
        // All queued annotations, inline and targeted, are evaluated last, after every term has
        // been defined. They are added in the order they were queued.
        for (int i = 0, n = this.pendingAnnotations_.length(); i < n; i += 1)
        {
            this.addAnnotation(this.pendingAnnotations_.get(i), this.pendingTargets_.get(i));
        }
        CsdlDocument doc = this.document_;
        // The main schema is the first schema, in gathering order, that has an entity container.
        for (int i = 0; i < count; i += 1)
        {
            if (doc.getMainSchema() == null && dataSchemas[i].getEntityContainers().size() != 0)
            {
                doc.setMainSchema(dataSchemas[i]);
            }
        }
        // Failing that, it is the first schema that is not a standard vocabulary. If every schema
        // is a vocabulary, there is none.
        for (int i = 0; i < count && doc.getMainSchema() == null; i += 1)
        {
            if (!CsdlParser.isVocabulary(dataSchemas[i].getNamespace()))
            {
                doc.setMainSchema(dataSchemas[i]);
            }
        }
        // When no container was marked IsDefaultEntityContainer, the container at index 0 of the
        // map's values becomes the default.
        if (doc.getDefaultContainer() == null && doc.getEntityContainers().size() != 0)
        {
            doc.setDefaultContainer(doc.getEntityContainers().values().get(0));
        }
    }

    private static boolean isVocabulary(String ns)
    {
        // Unlike fetchReference, this test does not count com.sap.cloud. namespaces as
        // vocabularies.
        return StringFunction.startsWith(ns, "Org.OData.") || StringFunction.startsWith(ns, "com.sap.vocabularies.");
    }

    private boolean isClientOnly(XmlElement schemaElement)
    {
        // This attribute is set on a schema when mergeDefinitionsFrom is given the tag
        // Offline.ClientOnly.
        return NullableString.equal(schemaElement.getAttribute("Offline.ClientOnly"), "true");
    }

    private boolean skipServerOnly(XmlElement element)
    {
        // An element is skipped only when EXCLUDE_SERVER_ONLY_ELEMENTS is set and its ServerOnly
        // attribute is exactly "true".
        return (this.csdlOptions_ & CsdlOption.EXCLUDE_SERVER_ONLY_ELEMENTS) != 0 && NullableString.equal(element.getAttribute("ServerOnly"), "true");
    }

    private String qualify(DataSchema schema, XmlElement element, String name)
    {
        // The local name is checked as an identifier before joining. For example, Customer in
        // namespace NS gives NS.Customer.
        CsdlIdentifier.check(this, element, "Name", name);
        return CharBuffer.join3(schema.getNamespace(), ".", name);
    }

    private void declareTypes(XmlElement schemaElement, DataSchema schema)
    {
        CsdlDocument doc = this.document_;
        boolean clientOnly = this.isClientOnly(schemaElement);
        XmlElementList children = schemaElement.getElements();
        for (int childIndex = 0, childCount = children.length(); childIndex < childCount; childIndex += 1)
        {
            XmlElement child = children.get(childIndex);
            String kind = child.getLocalName();
            // The trace line names the element by Name, or by Target for Annotations groups, or
            // leaves it blank.
            if ((this.csdlOptions_ & CsdlOption.TRACE_PARSING_OF_ELEMENTS) != 0)
            {
                DebugConsole.trace(CharBuffer.join5("Parsing ", kind, " ", StringDefault.ifNull(child.getAttribute("Name"), StringDefault.ifNull(child.getAttribute("Target"), "")), CharBuffer.join2(" in schema ", schema.getNamespace())));
            }
            if (this.skipServerOnly(child))
            {
                continue;
            }
            if (NullableString.equal(kind, "EntityType") || NullableString.equal(kind, "ComplexType"))
            {
                boolean isEntity = NullableString.equal(kind, "EntityType");
                String name = child.getRequiredAttribute("Name");
                String qualifiedName = this.qualify(schema, child, name);
                // Only the shell of the type is built here. Properties, keys and the base type are
                // filled in by defineProperties in a later pass.
                StructureType type = isEntity ? (StructureType)new EntityType() : (StructureType)new ComplexType();
                type.setLocalName(name);
                type.setQualifiedName(qualifiedName);
                type.setSourceLine(child.getLineNumber());
                type.setAbstract(NullableString.equal(child.getAttribute("Abstract"), "true"));
                type.setOpenType(NullableString.equal(child.getAttribute("OpenType"), "true"));
                type.setClientOnly(clientOnly);
                if (isEntity)
                {
                    EntityType entityType = (EntityType)type;
                    entityType.setMedia(NullableString.equal(child.getAttribute("HasStream"), "true"));
                    // Subtype lists start empty and are filled as defineProperties links derived
                    // types to their bases.
                    entityType.setSubtypes(new EntityTypeList());
                    doc.getEntityTypes().set(qualifiedName, entityType);
                    schema.getEntityTypes().set(qualifiedName, entityType);
                }
                else
                {
                    ComplexType complexType = (ComplexType)type;
                    complexType.setSubtypes(new ComplexTypeList());
                    doc.getComplexTypes().set(qualifiedName, complexType);
                    schema.getComplexTypes().set(qualifiedName, complexType);
                }
                // The type is queued with its element for the property and finishing passes.
                this.pendingStructures_.add(new Object[] { child, type });
                this.inlineAnnotations(child, type.getAnnotations());
            }
            else if (NullableString.equal(kind, "EnumType"))
            {
                // Enums are completed at declaration, because their members depend on no other
                // user types.
                EnumType type = this.defineEnum(child, schema);
                type.setClientOnly(clientOnly);
            }
            else if (NullableString.equal(kind, "TypeDefinition"))
            {
                String name = child.getRequiredAttribute("Name");
                String qualifiedName = this.qualify(schema, child, name);
                SimpleType type = new SimpleType();
                type.setLocalName(name);
                type.setQualifiedName(qualifiedName);
                type.setSourceLine(child.getLineNumber());
                type.setClientOnly(clientOnly);
                // The underlying type must be a built-in basic type written in full, as in
                // Edm.Int32. An alias-qualified or user-defined name fails, because builtinType
                // matches exact names only.
                DataType underlying = CsdlParser.builtinType(child.getRequiredAttribute("UnderlyingType"));
                if (underlying == null || !underlying.isBasic())
                {
                    throw this.errorWithElement(child, CharBuffer.join3("Invalid UnderlyingType \"", child.getAttribute("UnderlyingType"), "\" in TypeDefinition."));
                }
                type.setDerivedFrom(underlying);
                type.setMaxLength(this.intFacet(child, "MaxLength"));
                type.setPrecision(this.intFacet(child, "Precision"));
                type.setScale(this.intFacet(child, "Scale"));
                type.setSrid(this.intFacet(child, "SRID"));
                // Unicode defaults to true; only the exact text "false" turns it off.
                type.setUnicode(!NullableString.equal(child.getAttribute("Unicode"), "false"));
                doc.getSimpleTypes().set(qualifiedName, type);
                schema.getSimpleTypes().set(qualifiedName, type);
                this.inlineAnnotations(child, type.getAnnotations());
            }
        }
    }

    private EnumType defineEnum(XmlElement element, DataSchema schema)
    {
        String name = element.getRequiredAttribute("Name");
        String qualifiedName = this.qualify(schema, element, name);
        EnumType type = new EnumType();
        type.setLocalName(name);
        type.setQualifiedName(qualifiedName);
        type.setSourceLine(element.getLineNumber());
        type.setMemberList(new EnumValueList());
        type.setMemberMap(new EnumValueMap());
        type.setFlags(NullableString.equal(element.getAttribute("IsFlags"), "true"));
        // A missing UnderlyingType defaults to Edm.Int32, and only the five integer types are
        // accepted.
        DataType underlying = CsdlParser.builtinType(StringDefault.ifNull(element.getAttribute("UnderlyingType"), "Edm.Int32"));
        if (underlying != BasicType.BYTE && underlying != BasicType.UNSIGNED_BYTE && underlying != BasicType.SHORT && underlying != BasicType.INT && underlying != BasicType.LONG)
        {
            throw this.errorWithElement(element, CharBuffer.join3("Invalid UnderlyingType \"", element.getAttribute("UnderlyingType"), "\" in EnumType."));
        }
        type.setDerivedFrom(underlying);
        XmlElementList members = element.elementsNamed("Member");
        for (int memberIndex = 0, memberCount = members.length(); memberIndex < memberCount; memberIndex += 1)
        {
            XmlElement member = members.get(memberIndex);
            String memberName = member.getRequiredAttribute("Name");
            CsdlIdentifier.check(this, member, "Name", memberName);
            // An explicit value is parsed as a long. Without one, a member continues from the
            // previous member, or gets 0 as the first. For example, A with no value, B with Value
            // 5 and C with no value get 0, 5 and 6. In a flags enum a member without a value gets
            // null.
            String value = member.getAttribute("Value");
            Long number = null;
            if (value != null)
            {
                try
                {
                    number = Long.valueOf(Long.parseLong(value));
                }
                catch (NumberFormatException e)
                {
                    throw this.errorWithElement(member, CharBuffer.join3("Invalid enum member value \"", value, "\"."));
                }
            }
            else if (memberIndex > 0 && !type.isFlags())
            {
                number = Long.valueOf(type.getMemberList().get(memberIndex - 1).longValue() + 1);
            }
            else if (!type.isFlags())
            {
                number = Long.valueOf(0);
            }
            this.inlineAnnotations(member, type.createMember(memberName, number).getAnnotations());
        }
        // The enum cache is set up after all members have been created.
        DataInternal.setupEnumCache(type);
        this.document_.getEnumTypes().set(qualifiedName, type);
        schema.getEnumTypes().set(qualifiedName, type);
        this.inlineAnnotations(element, type.getAnnotations());
        return type;
    }

    private void defineTerms(XmlElement schemaElement, DataSchema schema)
    {
        XmlElementList terms = schemaElement.elementsNamed("Term");
        for (int termIndex = 0, termCount = terms.length(); termIndex < termCount; termIndex += 1)
        {
            XmlElement element = terms.get(termIndex);
            String name = element.getRequiredAttribute("Name");
            String qualifiedName = this.qualify(schema, element, name);
            AnnotationTerm term = new AnnotationTerm();
            term.setLocalName(name);
            term.setQualifiedName(qualifiedName);
            term.setSourceLine(element.getLineNumber());
            String typeName = element.getRequiredAttribute("Type");
            // forTerm is true, so an unknown type becomes BasicType.UNKNOWN here instead of an
            // error.
            term.setType(this.resolveType(element, typeName, true));
            term.setNullable(!NullableString.equal(element.getAttribute("Nullable"), "false"));
            String appliesTo = element.getAttribute("AppliesTo");
            if (appliesTo != null)
            {
                // AppliesTo is a space-separated list. Trimming and dropping empty entries absorbs
                // extra spaces, so "  EntityType  Property " gives two entries.
                term.setAppliesTo(StringList.split(StringFunction.trim(appliesTo), " ").dropEmpty());
            }
            String defaultValue = element.getAttribute("DefaultValue");
            if (defaultValue != null)
            {
                // The default text is converted with the term's type, so a non-numeric default of
                // an integer term is an error.
                term.setDefaultValue(this.literal(element, term.getType(), defaultValue));
            }
            this.document_.getAnnotationTerms().set(qualifiedName, term);
            schema.getAnnotationTerms().set(qualifiedName, term);
        }
    }

    private void defineAssociations(XmlElement schemaElement, DataSchema schema)
    {
        XmlElementList associations = schemaElement.elementsNamed("Association");
        for (int index = 0, count = associations.length(); index < count; index += 1)
        {
            XmlElement element = associations.get(index);
            String name = element.getRequiredAttribute("Name");
            LegacyAssociation association = new LegacyAssociation();
            association.setLocalName(name);
            association.setQualifiedName(this.qualify(schema, element, name));
            XmlElementList ends = element.elementsNamed("End");
            // Both ends are read by position: the first End fills the first side of the
            // association and the second End the second side.
            if (ends.length() != 2)
            {
                throw this.errorWithElement(element, CharBuffer.join3("Association ", name, " must have two End elements."));
            }
            for (int endIndex = 0; endIndex < 2; endIndex += 1)
            {
                XmlElement end = ends.get(endIndex);
                // End types are only alias-resolved here. Whether the type exists is checked when
                // a navigation property uses the association.
                String type = this.resolveName(end.getRequiredAttribute("Type"));
                String multiplicity = end.getRequiredAttribute("Multiplicity");
                XmlElement onDelete = end.getElement("OnDelete");
                // A missing OnDelete gives 0, the same value onDeleteAction returns for an
                // unrecognised Action.
                int delete = onDelete == null ? 0 : CsdlParser.onDeleteAction(onDelete.getAttribute("Action"));
                if (endIndex == 0)
                {
                    association.setFirstType(type);
                    association.setFirstRole(end.getRequiredAttribute("Role"));
                    // A multiplicity of "0..1" sets zero and "*" sets many, while "1" sets
                    // neither.
                    association.setFirstZero(NullableString.equal(multiplicity, "0..1"));
                    association.setFirstMany(NullableString.equal(multiplicity, "*"));
                    association.setFirstDelete(delete);
                }
                else
                {
                    association.setSecondType(type);
                    association.setSecondRole(end.getRequiredAttribute("Role"));
                    association.setSecondZero(NullableString.equal(multiplicity, "0..1"));
                    association.setSecondMany(NullableString.equal(multiplicity, "*"));
                    association.setSecondDelete(delete);
                }
            }
            XmlElement constraint = element.getElement("ReferentialConstraint");
            if (constraint != null)
            {
                XmlElement principal = constraint.getRequiredElement("Principal");
                XmlElement dependent = constraint.getRequiredElement("Dependent");
                association.setPrincipalRole(principal.getRequiredAttribute("Role"));
                association.setDependentRole(dependent.getRequiredAttribute("Role"));
                XmlElementList principalRefs = principal.elementsNamed("PropertyRef");
                XmlElementList dependentRefs = dependent.elementsNamed("PropertyRef");
                StringMap constraints = new StringMap();
                // PropertyRefs are paired by position, each dependent name mapped to the principal
                // name at the same index. Extra refs on the longer side are ignored.
                for (int refIndex = 0, refCount = dependentRefs.length(); refIndex < refCount && refIndex < principalRefs.length(); refIndex += 1)
                {
                    constraints.set(dependentRefs.get(refIndex).getRequiredAttribute("Name"), principalRefs.get(refIndex).getRequiredAttribute("Name"));
                }
                association.setReferentialConstraints(constraints);
            }
            this.document_.getAssociations().set(association.getQualifiedName(), association);
        }
    }

    private static int onDeleteAction(String action)
    {
        if (NullableString.equal(action, "Cascade"))
        {
            return Property.ON_DELETE_CASCADE;
        }
        else if (NullableString.equal(action, "SetNull"))
        {
            return Property.ON_DELETE_SET_NULL;
        }
        else if (NullableString.equal(action, "SetDefault"))
        {
            return Property.ON_DELETE_SET_DEFAULT;
        }
        else if (NullableString.equal(action, "None"))
        {
            return Property.ON_DELETE_RESTRICT;
        }
        return 0;
    }

    /**
     * Own properties only; inherited ones are added when the structure is finished. Key
     * properties are marked here from the Key element.
     */
    private void defineProperties(XmlElement element, StructureType type)
    {
        PropertyList own = new PropertyList();
        StringSet keyNames = new StringSet();
        // Maps each lower-cased name to its original spelling, to catch names that differ only in
        // case.
        StringMap lowerNames = new StringMap();
        XmlElement key = element.getElement("Key");
        if (key != null)
        {
            XmlElementList refs = key.elementsNamed("PropertyRef");
            for (int refIndex = 0, refCount = refs.length(); refIndex < refCount; refIndex += 1)
            {
                keyNames.add(refs.get(refIndex).getRequiredAttribute("Name"));
            }
        }
        XmlElementList children = element.getElements();
        for (int childIndex = 0, childCount = children.length(); childIndex < childCount; childIndex += 1)
        {
            XmlElement child = children.get(childIndex);
            String kind = child.getLocalName();
            boolean isNavigation = NullableString.equal(kind, "NavigationProperty");
            // Children other than Property and NavigationProperty, such as Key or Annotation, are
            // skipped, and so are server-only ones when they are excluded.
            if (!isNavigation && !NullableString.equal(kind, "Property") || this.skipServerOnly(child))
            {
                continue;
            }
            String name = child.getRequiredAttribute("Name");
            CsdlIdentifier.check(this, child, "Name", name);
            Property property;
            if (isNavigation)
            {
                // A Relationship attribute selects the legacy kind. The abstract base type is a
                // placeholder until resolveNavigation runs.
                NavigationProperty navigation = child.getAttribute("Relationship") != null ? new LegacyNavigationProperty() : new NavigationProperty();
                navigation.setType(EntityType.abstractBase);
                this.pendingNavigations_.add(new Object[] { child, navigation });
                property = navigation;
            }
            else
            {
                DataType propertyType = this.resolveType(child, child.getRequiredAttribute("Type"), false);
                // Properties of the stream type become StreamProperty; everything else here is a
                // StructuralProperty.
                property = propertyType.isStream() ? new StreamProperty() : new StructuralProperty();
                property.setType(propertyType);
                this.setFacets(child, property, propertyType);
                String defaultValue = child.getAttribute("DefaultValue");
                // A default value is converted only for basic types; defaults of other types are
                // dropped.
                if (defaultValue != null && propertyType.isBasic())
                {
                    property.setDefaultValue(this.literal(child, propertyType, defaultValue));
                }
                property.setOptimistic(NullableString.equal(child.getAttribute("ConcurrencyMode"), "Fixed"));
                property.setKey(keyNames.has(name));
                // setFacets has already read Nullable. Key properties are then forced non-nullable
                // unless ALLOW_INCONSISTENT_NULLABILITY is set.
                if (keyNames.has(name) && (this.csdlOptions_ & CsdlOption.ALLOW_INCONSISTENT_NULLABILITY) == 0)
                {
                    property.setNullable(false);
                }
                // Key properties start out generated; the SQL store turns this off where it cannot
                // generate them (see SQLDatabaseSchema).
                property.setGeneratedKey(keyNames.has(name));
            }
            property.setName(name);
            property.setOwningType(type.getQualifiedName());
            property.setSourceLine(child.getLineNumber());
            // The duplicate check is skipped while the type still holds the shared
            // PropertyMap.empty. In that state no property has been stored yet.
            if (type.getPropertyMap() != PropertyMap.empty && type.getPropertyMap().has(name))
            {
                throw this.errorWithElement(child, CharBuffer.join5("Duplicate property ", name, " in type ", type.getQualifiedName(), "."));
            }
            String otherName = lowerNames.get(StringFunction.toLowerCase(name));
            // Case conflicts are errors: for example, Name followed by name fails unless
            // ALLOW_CASE_CONFLICTS is set.
            if (otherName != null && (this.csdlOptions_ & CsdlOption.ALLOW_CASE_CONFLICTS) == 0)
            {
                throw this.errorWithElement(child, CharBuffer.join2(CharBuffer.join5("Properties ", otherName, " and ", name, " in type "), CharBuffer.join2(type.getQualifiedName(), " differ only in case.")));
            }
            lowerNames.set(StringFunction.toLowerCase(name), name);
            own.add(property);
            // A fresh map replaces the shared empty map before the first property is stored, so
            // the shared instance is never written to.
            if (type.getPropertyMap() == PropertyMap.empty)
            {
                type.setPropertyMap(new PropertyMap());
            }
            type.getPropertyMap().set(name, property);
            this.inlineAnnotations(child, property.getAnnotations());
        }
        type.setPropertyList(own);
        // Key properties are listed in PropertyRef order, not declaration order. They must be own
        // properties: at this point the map holds only own properties, so naming a base type's
        // property fails.
        if (type instanceof EntityType && key != null)
        {
            PropertyList keys = new PropertyList();
            XmlElementList refs = key.elementsNamed("PropertyRef");
            for (int refIndex = 0, refCount = refs.length(); refIndex < refCount; refIndex += 1)
            {
                XmlElement ref = refs.get(refIndex);
                Property keyProperty = type.getPropertyMap().get(ref.getRequiredAttribute("Name"));
                if (keyProperty == null)
                {
                    throw this.errorWithElement(ref, CharBuffer.join5("Key property ", ref.getAttribute("Name"), " is not defined in type ", type.getQualifiedName(), "."));
                }
                keys.add(keyProperty);
            }
            ((EntityType)type).setKeyProperties(keys);
        }
        // The base must be of the same kind, and the link is made in both directions: the
        // supertype on the derived type and the derived type in the base's subtype list.
        String baseName = element.getAttribute("BaseType");
        if (baseName != null)
        {
            // The base may come from any schema, because declareTypes has already run for all of
            // them.
            DataType base = this.resolveType(element, baseName, false);
            if (type instanceof EntityType && base instanceof EntityType)
            {
                ((EntityType)type).setSupertype((EntityType)base);
                ((EntityType)base).getSubtypes().add((EntityType)type);
            }
            else if (type instanceof ComplexType && base instanceof ComplexType)
            {
                ((ComplexType)type).setSupertype((ComplexType)base);
                ((ComplexType)base).getSubtypes().add((ComplexType)type);
            }
            else
            {
                throw this.errorWithElement(element, CharBuffer.join3("Invalid BaseType \"", baseName, "\"."));
            }
        }
    }

    private void setFacets(XmlElement element, Property property, DataType type)
    {
        // Nullable and Unicode default to true, and absent numeric facets come from intFacet.
        property.setNullable(!NullableString.equal(element.getAttribute("Nullable"), "false"));
        property.setMaxLength(this.intFacet(element, "MaxLength"));
        property.setMinLength(this.intFacet(element, "MinLength"));
        property.setPrecision(this.intFacet(element, "Precision"));
        property.setScale(this.intFacet(element, "Scale"));
        property.setSrid(this.intFacet(element, "SRID"));
        property.setUnicode(!NullableString.equal(element.getAttribute("Unicode"), "false"));
        // Applicability is judged on the item type of a collection, so a collection of Edm.String
        // may carry MaxLength.
        int code = (type.isList() ? type.getItemType() : type).getCode();
        this.checkFacet(element, "MaxLength", code == DataType.STRING || code == DataType.BINARY || type.isStream());
        // Precision applies to Decimal and to every type code from LOCAL_TIME through
        // DAY_TIME_DURATION inclusive.
        this.checkFacet(element, "Precision", code == DataType.DECIMAL || code >= DataType.LOCAL_TIME && code <= DataType.DAY_TIME_DURATION);
        this.checkFacet(element, "Scale", code == DataType.DECIMAL);
        this.checkFacet(element, "SRID", code >= DataType.GEOGRAPHY_VALUE && code <= DataType.GEOMETRY_COLLECTION);
    }

    /**
     * A facet given for a type that has no use for it is warned about, or is an error with
     * STRICT_FACET_WARNINGS. DISABLE_FACET_WARNINGS turns the check off.
     */
    private void checkFacet(XmlElement element, String facet, boolean applies)
    {
        if (applies || element.getAttribute(facet) == null || (this.csdlOptions_ & CsdlOption.DISABLE_FACET_WARNINGS) != 0)
        {
            return;
        }
        String message = CharBuffer.join5("Facet ", facet, " does not apply to type ", element.getAttribute("Type"), ".");
        if ((this.csdlOptions_ & CsdlOption.STRICT_FACET_WARNINGS) != 0)
        {
            throw this.errorWithElement(element, message);
        }
        this.warn(message);
    }

    /**
     * A facet that is absent, "max" or "floating" gives 0 (unbounded or unspecified). A "variable"
     * scale or SRID gives Integer.MAX_VALUE, as does an absent one of a decimal or spatial type with
     * DEFAULT_VARIABLE_SCALE or DEFAULT_VARIABLE_SRID.
     */
    private int intFacet(XmlElement element, String name)
    {
        String value = element.getAttribute(name);
        String type = StringDefault.ifNull(element.getAttribute("Type"), "");
        // The Type attribute is matched by substring, so a collection of Edm.Decimal also counts
        // as decimal, and any Edm.Geography or Edm.Geometry type counts as spatial. variable is
        // the option bit that controls an absent facet, or 0 when no option applies.
        int variable = NullableString.equal(name, "Scale") && StringFunction.includes(type, "Edm.Decimal") ? CsdlOption.DEFAULT_VARIABLE_SCALE : NullableString.equal(name, "SRID") && StringFunction.includes(type, "Edm.Geo") ? CsdlOption.DEFAULT_VARIABLE_SRID : 0;
        // For example, an absent Scale on Edm.Decimal with DEFAULT_VARIABLE_SCALE gives
        // Integer.MAX_VALUE; without the option the absent Scale gives 0 below.
        if (NullableString.equal(value, "variable") || value == null && (this.csdlOptions_ & variable) != 0)
        {
            return Integer.MAX_VALUE;
        }
        if (value == null || NullableString.equal(value, "max") || NullableString.equal(value, "floating"))
        {
            return 0;
        }
        try
        {
            // Any other text must be a decimal integer: "10" gives 10, and "ten" is an error
            // located at the element.
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            throw this.errorWithElement(element, CharBuffer.join5("Invalid ", name, " \"", value, "\"."));
        }
    }

    /**
     * Adds inherited properties in front of a type's own ones (bases first), numbers them and
     * fills the derived property lists.
     */
    private void finishStructure(StructureType type)
    {
        // Each type is finished only once, because bases are finished on demand by their subtypes
        // and then reached again from the pending list.
        if (this.finishedTypes_.has(type.getQualifiedName()))
        {
            return;
        }
        this.finishedTypes_.add(type.getQualifiedName());
        StructureType base = type instanceof EntityType ? ((EntityType)type).getSupertype() : ((ComplexType)type).getSupertype();
        PropertyList all = new PropertyList();
        if (base != null)
        {
            // Finishing the base first means its property list already contains everything it
            // inherits.
            this.finishStructure(base);
            all.addAll(base.getPropertyList());
            if (type instanceof EntityType)
            {
                EntityType entityType = (EntityType)type;
                EntityType baseEntity = (EntityType)base;
                // A derived entity type without its own Key takes the base's key list, and a media
                // base makes the derived type media too.
                if (entityType.getKeyProperties().length() == 0)
                {
                    entityType.setKeyProperties(baseEntity.getKeyProperties());
                }
                if (baseEntity.isMedia())
                {
                    entityType.setMedia(true);
                }
            }
        }
        all.addAll(type.getPropertyList());
        PropertyMap map = new PropertyMap();
        PropertyList structural = new PropertyList();
        PropertyList navigation = new PropertyList();
        PropertyList streams = new PropertyList();
        PropertyList complex = new PropertyList();
        PropertyList collection = new PropertyList();
        for (int index = 0, count = all.length(); index < count; index += 1)
        {
            Property property = all.get(index);
            map.set(property.getName(), property);
        }
        type.setPropertyList(all);
        type.setPropertyMap(map);
        // The JSON field map is the same object as the property map.
        type.setJsonFieldMap(map);
        type.setPropertyArray(all.toPropertyArray());
        for (int index = 0, count = all.length(); index < count; index += 1)
        {
            Property property = all.get(index);
            // Ids are set only for the type's own properties; inherited ones keep the ids from
            // their base. Those ids equal the same positions, because inherited properties come
            // first. For example, with two base properties the first own property gets id 2.
            if (base == null || index >= base.getPropertyList().length())
            {
                property.setId(index);
            }
            // Navigation properties go only to the navigation list, not to the structural or
            // persistent ones.
            if (property instanceof NavigationProperty)
            {
                navigation.add(property);
                continue;
            }
            structural.add(property);
            DataType propertyType = property.getType();
            if (property instanceof StreamProperty)
            {
                StreamProperty stream = (StreamProperty)property;
                streams.add(property);
                // Each stream property gets two nullable string pseudo properties, such as
                // Photo@etag and Photo@type for Photo, whose ids are the property's position added
                // to fixed bases.
                stream.setEntityTag(CsdlParser.pseudoProperty(type, CharBuffer.join2(property.getName(), "@etag"), DataInternal.STREAM_PROPERTY_MIN_ETAG_ID + index));
                stream.setMediaType(CsdlParser.pseudoProperty(type, CharBuffer.join2(property.getName(), "@type"), DataInternal.STREAM_PROPERTY_MIN_TYPE_ID + index));
            }
            else if (propertyType.isComplex())
            {
                complex.add(property);
            }
            else if (propertyType.isList())
            {
                collection.add(property);
            }
        }
        type.setStructuralProperties(structural);
        type.setNavigationProperties(navigation);
        type.setStreamProperties(streams);
        type.setComplexProperties(complex);
        type.setCollectionProperties(collection);
        // The persistent properties are the structural list itself.
        type.setPersistentProperties(structural);
        // Structural property ids are set once all lists are in place.
        DataInternal.setStructuralPropertyIDs(type);
        if (type instanceof EntityType && ((EntityType)type).isMedia())
        {
            // A media entity gets a separate media property with fixed ids. It is not part of the
            // property list or map.
            StreamProperty media = new StreamProperty();
            media.setName("media");
            media.setType(DataType.forCode(DataType.BYTE_STREAM));
            media.setOwningType(type.getQualifiedName());
            media.setNullable(true);
            media.setId(DataInternal.MEDIA_PROPERTY_ID);
            media.setEntityTag(CsdlParser.pseudoProperty(type, "media@etag", DataInternal.MEDIA_PROPERTY_ETAG_ID));
            media.setMediaType(CsdlParser.pseudoProperty(type, "media@type", DataInternal.MEDIA_PROPERTY_TYPE_ID));
            ((EntityType)type).setMediaProperty(media);
        }
    }

    private static Property pseudoProperty(StructureType type, String name, int id)
    {
        // The pseudo property is owned by the type but is never added to its property list or map.
        Property property = new StructuralProperty();
        property.setName(name);
        property.setType(BasicType.STRING);
        property.setNullable(true);
        property.setOwningType(type.getQualifiedName());
        property.setId(id);
        return property;
    }

    private void resolveNavigation(XmlElement element, NavigationProperty navigation)
    {
        if (navigation instanceof LegacyNavigationProperty)
        {
            this.resolveLegacyNavigation(element, (LegacyNavigationProperty)navigation);
            return;
        }
        // V4 navigation properties name their target type directly; it must be an entity type or a
        // collection of one.
        DataType type = this.resolveType(element, element.getRequiredAttribute("Type"), false);
        if (!type.isEntity() && !type.isEntityList())
        {
            throw this.errorWithElement(element, CharBuffer.join3("Navigation property type \"", element.getAttribute("Type"), "\" is not an entity type."));
        }
        navigation.setType(type);
        // Collections are never nullable. A single-valued navigation is nullable unless Nullable
        // is "false".
        navigation.setNullable(!type.isList() && !NullableString.equal(element.getAttribute("Nullable"), "false"));
        // The partner path is stored as written and is not checked here.
        navigation.setPartnerPath(element.getAttribute("Partner"));
        navigation.setContainsTarget(NullableString.equal(element.getAttribute("ContainsTarget"), "true"));
        XmlElement onDelete = element.getElement("OnDelete");
        if (onDelete != null)
        {
            navigation.setOnDeleteAction(CsdlParser.onDeleteAction(onDelete.getAttribute("Action")));
        }
        XmlElementList constraints = element.elementsNamed("ReferentialConstraint");
        // Each constraint maps a Property of this type to the ReferencedProperty of the target,
        // and marks the source as holding the foreign keys.
        if (constraints.length() != 0)
        {
            StringMap map = new StringMap();
            for (int index = 0, count = constraints.length(); index < count; index += 1)
            {
                XmlElement constraint = constraints.get(index);
                map.set(constraint.getRequiredAttribute("Property"), constraint.getRequiredAttribute("ReferencedProperty"));
            }
            navigation.setReferentialConstraints(map);
            navigation.setForeignKeys(Property.HAS_FOREIGN_KEYS_IN_SOURCE);
        }
    }

    private void resolveLegacyNavigation(XmlElement element, LegacyNavigationProperty navigation)
    {
        // The relationship is alias-resolved, because associations are stored under
        // namespace-qualified names.
        String relationship = this.resolveName(element.getRequiredAttribute("Relationship"));
        String fromRole = element.getRequiredAttribute("FromRole");
        String toRole = element.getRequiredAttribute("ToRole");
        navigation.setRelationship(relationship);
        navigation.setFromRole(fromRole);
        navigation.setToRole(toRole);
        LegacyAssociation association = this.document_.getAssociations().get(relationship);
        if (association == null)
        {
            throw this.errorWithElement(element, CharBuffer.join3("Undefined association \"", relationship, "\"."));
        }
        // toFirst tells which end the navigation leads to, and the ToRole must name one of the two
        // ends.
        boolean toFirst = NullableString.equal(association.getFirstRole(), toRole);
        if (!toFirst && !NullableString.equal(association.getSecondRole(), toRole))
        {
            throw this.errorWithElement(element, CharBuffer.join5("Role ", toRole, " is not an end of association ", relationship, "."));
        }
        String targetName = toFirst ? association.getFirstType() : association.getSecondType();
        EntityType target = this.document_.getEntityTypes().get(targetName);
        if (target == null)
        {
            throw this.errorWithElement(element, CharBuffer.join3("Undefined entity type \"", targetName, "\"."));
        }
        boolean many = toFirst ? association.getFirstMany() : association.getSecondMany();
        boolean zero = toFirst ? association.getFirstZero() : association.getSecondZero();
        // The target end's multiplicity picks the type: "*" gives a list of the target, "0..1" a
        // nullable single entity, and "1" a non-nullable one.
        navigation.setType(many ? DataType.listOf(target) : target);
        navigation.setNullable(!many && zero);
        // The delete action comes from the opposite end, the one this navigation starts from.
        int delete = toFirst ? association.getSecondDelete() : association.getFirstDelete();
        navigation.setOnDeleteAction(delete);
        // With a referential constraint, a navigation starting at the dependent role holds the
        // foreign keys in its source and gets the constraint map. Otherwise the keys are in the
        // target.
        if (association.getDependentRole() != null)
        {
            if (NullableString.equal(association.getDependentRole(), fromRole))
            {
                navigation.setReferentialConstraints(association.getReferentialConstraints());
                navigation.setForeignKeys(Property.HAS_FOREIGN_KEYS_IN_SOURCE);
            }
            else
            {
                navigation.setForeignKeys(Property.HAS_FOREIGN_KEYS_IN_TARGET);
            }
        }
        // The partner is a legacy navigation of the target type over the same association that
        // starts at this ToRole. The target's list is complete because every structure was
        // finished before this pass.
        PropertyList targetNavigations = target.getNavigationProperties();
        for (int index = 0, count = targetNavigations.length(); index < count; index += 1)
        {
            Property other = targetNavigations.get(index);
            if (other instanceof LegacyNavigationProperty && other != navigation)
            {
                LegacyNavigationProperty legacy = (LegacyNavigationProperty)other;
                XmlElement otherElement = null;
                String otherRelationship = legacy.getRelationship();
                // Only candidates whose relationship is empty or equal to this one are examined,
                // and each is confirmed from the attributes of its own element.
                if (NullableString.equal(otherRelationship, "") || NullableString.equal(otherRelationship, relationship))
                {
                    otherElement = this.findNavigationElement(legacy);
                }
                if (otherElement != null && NullableString.equal(this.resolveName(otherElement.getAttribute("Relationship")), relationship) && NullableString.equal(otherElement.getAttribute("FromRole"), toRole))
                {
                    // Both ends record partner names. When this navigation leads to the first end,
                    // it starts from the second end.
                    navigation.setPartnerPath(legacy.getName());
                    if (toFirst)
                    {
                        association.setSecondPartner(navigation.getName());
                        association.setFirstPartner(legacy.getName());
                    }
                    else
                    {
                        association.setFirstPartner(navigation.getName());
                        association.setSecondPartner(legacy.getName());
                    }
                }
            }
        }
    }

    private XmlElement findNavigationElement(NavigationProperty navigation)
    {
        // Scans by identity and returns null if the navigation was not queued by this parse.
        for (Object[] pending : this.pendingNavigations_)
        {
            if (pending[1] == navigation)
            {
                return (XmlElement)pending[0];
            }
        }
        return null;
    }

    private void defineMethods(XmlElement schemaElement, DataSchema schema)
    {
        XmlElementList children = schemaElement.getElements();
        for (int childIndex = 0, childCount = children.length(); childIndex < childCount; childIndex += 1)
        {
            XmlElement child = children.get(childIndex);
            boolean isAction = NullableString.equal(child.getLocalName(), "Action");
            if (!isAction && !NullableString.equal(child.getLocalName(), "Function") || this.skipServerOnly(child))
            {
                continue;
            }
            String name = child.getRequiredAttribute("Name");
            DataMethod method = this.newMethod(child, name, this.qualify(schema, child, name), isAction);
            // IsBound and IsComposable count only when exactly "true".
            method.setBound(NullableString.equal(child.getAttribute("IsBound"), "true"));
            method.setComposable(NullableString.equal(child.getAttribute("IsComposable"), "true"));
            // The resource path of an unbound operation is its qualified name; imports later set
            // their own.
            method.setResourcePath(method.getQualifiedName());
            // A bound operation needs its binding parameter, so an empty parameter list is an
            // error.
            if (method.isBound() && method.getParameters().length() == 0)
            {
                throw this.errorWithElement(child, CharBuffer.join3("Bound operation ", name, " has no binding parameter."));
            }
            // All overloads share the qualified name as their key.
            this.addOverload(method, schema, method.getQualifiedName());
        }
    }

    private DataMethod newMethod(XmlElement element, String localName, String qualifiedName, boolean isAction)
    {
        DataMethod method = new DataMethod();
        method.setLocalName(localName);
        method.setQualifiedName(qualifiedName);
        // The mangled name starts equal to the local name.
        method.setMangledName(localName);
        method.setSourceLine(element.getLineNumber());
        method.setAction(isAction);
        method.setFunction(!isAction);
        // Actions use POST and functions use GET; V2 function imports override this afterwards.
        method.setHttpMethod(isAction ? "POST" : "GET");
        ParameterList parameters = new ParameterList();
        XmlElementList parameterElements = element.elementsNamed("Parameter");
        for (int index = 0, count = parameterElements.length(); index < count; index += 1)
        {
            XmlElement parameterElement = parameterElements.get(index);
            Parameter parameter = new Parameter();
            String name = parameterElement.getRequiredAttribute("Name");
            CsdlIdentifier.check(this, parameterElement, "Name", name);
            parameter.setName(name);
            parameter.setSourceLine(parameterElement.getLineNumber());
            parameter.setType(this.resolveType(parameterElement, parameterElement.getRequiredAttribute("Type"), false));
            parameter.setNullable(!NullableString.equal(parameterElement.getAttribute("Nullable"), "false"));
            parameter.setMaxLength(this.intFacet(parameterElement, "MaxLength"));
            parameter.setPrecision(this.intFacet(parameterElement, "Precision"));
            parameter.setScale(this.intFacet(parameterElement, "Scale"));
            parameter.setSrid(this.intFacet(parameterElement, "SRID"));
            parameter.setUnicode(!NullableString.equal(parameterElement.getAttribute("Unicode"), "false"));
            parameters.add(parameter);
            this.inlineAnnotations(parameterElement, parameter.getAnnotations());
        }
        method.setParameters(parameters);
        // A method without a return type keeps DataType.unknown.
        method.setReturnType(DataType.unknown);
        XmlElement returnType = element.getElement("ReturnType");
        // V4 puts the return type in a ReturnType element that carries its facets. V2 uses a
        // ReturnType attribute, with facets on the method element itself.
        String returnTypeName = returnType != null ? returnType.getRequiredAttribute("Type") : element.getAttribute("ReturnType");
        if (returnTypeName != null)
        {
            method.setReturnType(this.resolveType(element, returnTypeName, false));
            XmlElement facets = returnType != null ? returnType : element;
            method.setNullable(!NullableString.equal(facets.getAttribute("Nullable"), "false"));
            method.setMaxLength(this.intFacet(facets, "MaxLength"));
            method.setPrecision(this.intFacet(facets, "Precision"));
            method.setScale(this.intFacet(facets, "Scale"));
            method.setSrid(this.intFacet(facets, "SRID"));
        }
        this.inlineAnnotations(element, method.getAnnotations());
        return method;
    }

    /**
     * The first method of a name goes into the maps; it and every later method of the same name
     * are kept in its overload map, keyed by their parameter signatures.
     */
    private void addOverload(DataMethod method, DataSchema schema, String key)
    {
        CsdlParser.createMethodMetrics(method);
        CsdlDocument doc = this.document_;
        DataMethod first = doc.getDataMethods().get(key);
        if (first == null)
        {
            doc.getDataMethods().set(key, method);
            schema.getDataMethods().set(key, method);
            // An import is found by its resource path (its bare name) and also by qualified name,
            // if no other method took that key first. In the schema it is found by resource path,
            // and an operation by local name.
            doc.getLookupMethods().set(method.isImported() ? method.getResourcePath() : method.getQualifiedName(), method);
            schema.getLookupMethods().set(method.isImported() ? method.getResourcePath() : method.getLocalName(), method);
            if (method.isImported() && !doc.getLookupMethods().has(method.getQualifiedName()))
            {
                doc.getLookupMethods().set(method.getQualifiedName(), method);
            }
            first = method;
        }
        // Overloads are keyed by parameter signature, so a later method with the same parameters
        // replaces the earlier one in the overload map, while the main maps keep the first method.
        first.getOverloadMap().set(method.getSignatureForParameters(), method);
    }

    private void defineContainers(XmlElement schemaElement, DataSchema schema)
    {
        CsdlDocument doc = this.document_;
        boolean clientOnly = this.isClientOnly(schemaElement);
        XmlElementList containers = schemaElement.elementsNamed("EntityContainer");
        for (int containerIndex = 0, containerCount = containers.length(); containerIndex < containerCount; containerIndex += 1)
        {
            XmlElement element = containers.get(containerIndex);
            String name = element.getRequiredAttribute("Name");
            String qualifiedName = this.qualify(schema, element, name);
            // A container name repeated in several Schema elements of one namespace reuses one
            // container, so their children merge.
            EntityContainer container = doc.getEntityContainers().get(qualifiedName);
            if (container == null)
            {
                container = new EntityContainer();
                container.setLocalName(name);
                container.setQualifiedName(qualifiedName);
                container.setSourceLine(element.getLineNumber());
                doc.getEntityContainers().set(qualifiedName, container);
                schema.getEntityContainers().set(qualifiedName, container);
            }
            // If several containers are marked default, the last one processed becomes the
            // document's default.
            if (NullableString.equal(element.getAttribute("IsDefaultEntityContainer"), "true"))
            {
                container.setDefault(true);
                doc.setDefaultContainer(container);
            }
            this.inlineAnnotations(element, container.getAnnotations());
            XmlElementList children = element.getElements();
            for (int childIndex = 0, childCount = children.length(); childIndex < childCount; childIndex += 1)
            {
                XmlElement child = children.get(childIndex);
                String kind = child.getLocalName();
                if (this.skipServerOnly(child))
                {
                    continue;
                }
                if (NullableString.equal(kind, "EntitySet") || NullableString.equal(kind, "Singleton"))
                {
                    this.defineEntitySet(child, schema, container, NullableString.equal(kind, "Singleton"), clientOnly);
                }
                else if (NullableString.equal(kind, "FunctionImport") || NullableString.equal(kind, "ActionImport"))
                {
                    this.defineImport(child, schema, container);
                }
            }
            // AssociationSets are handled after all sets of the container exist, because their
            // ends name sets.
            XmlElementList associationSets = element.elementsNamed("AssociationSet");
            for (int index = 0, count = associationSets.length(); index < count; index += 1)
            {
                this.defineAssociationSet(associationSets.get(index), schema, container);
            }
        }
    }

    private void defineEntitySet(XmlElement element, DataSchema schema, EntityContainer container, boolean singleton, boolean clientOnly)
    {
        CsdlDocument doc = this.document_;
        String name = element.getRequiredAttribute("Name");
        CsdlIdentifier.check(this, element, "Name", name);
        // Entity sets name their type in EntityType, and singletons in Type.
        String typeName = singleton ? element.getRequiredAttribute("Type") : element.getRequiredAttribute("EntityType");
        DataType type = this.resolveType(element, typeName, false);
        if (!type.isEntity())
        {
            throw this.errorWithElement(element, CharBuffer.join3("Entity set type \"", typeName, "\" is not an entity type."));
        }
        EntityType entityType = (EntityType)type;
        EntitySet set = new EntitySet();
        set.setLocalName(name);
        // The qualified name uses the container's local name, as in Container.Customers. The
        // target path uses its qualified name, as in NS.Container/Customers.
        set.setQualifiedName(CharBuffer.join3(container.getLocalName(), ".", name));
        set.setTargetPath(CharBuffer.join3(container.getQualifiedName(), "/", name));
        set.setResourcePath(name);
        set.setEntityType(entityType);
        set.setSingleton(singleton);
        // A set is client-only if its schema or its entity type is.
        set.setClientOnly(clientOnly || entityType.isClientOnly());
        set.setSourceLine(element.getLineNumber());
        CsdlParser.createEntitySetMetrics(set);
        this.inlineAnnotations(element, set.getAnnotations());
        if (singleton)
        {
            doc.getSingletons().set(set.getQualifiedName(), set);
            // Singletons are also found by their bare name.
            doc.getLookupSingletons().set(name, set);
            schema.getSingletons().set(set.getQualifiedName(), set);
            schema.getLookupSingletons().set(name, set);
            container.getSingletons().set(name, set);
        }
        else
        {
            doc.getEntitySets().set(set.getQualifiedName(), set);
            doc.getLookupSets().set(name, set);
            schema.getEntitySets().set(set.getQualifiedName(), set);
            schema.getLookupSets().set(name, set);
            container.getEntitySets().set(name, set);
            entityType.setCountSets(entityType.getCountSets() + 1);
            // A type with more than one set has no lookup by type name, so entities of that type
            // must name their set.
            if (entityType.getCountSets() == 1)
            {
                doc.getLookupSets().set(entityType.getQualifiedName(), set);
                schema.getLookupSets().set(entityType.getLocalName(), set);
            }
            else
            {
                // Removing the key again when a third set of the same type arrives is harmless;
                // the key is simply absent.
                doc.getLookupSets().remove(entityType.getQualifiedName());
                schema.getLookupSets().remove(entityType.getLocalName());
            }
        }
        // Bindings are queued, since their targets may be declared later.
        XmlElementList bindings = element.elementsNamed("NavigationPropertyBinding");
        for (int index = 0, count = bindings.length(); index < count; index += 1)
        {
            this.pendingBindings_.add(new Object[] { bindings.get(index), set, container });
        }
    }

    private void resolveBinding(XmlElement binding, EntitySet set, EntityContainer container)
    {
        String path = binding.getRequiredAttribute("Path");
        String target = binding.getRequiredAttribute("Target");
        EntitySet targetSet = null;
        // A target containing a slash names Container/Set, with the container possibly
        // alias-qualified. Otherwise the set is in the binding's own container. Entity sets are
        // tried before singletons.
        if (StringFunction.includes(target, "/"))
        {
            String containerName = this.resolveName(StringFunction.beforeFirst(target, "/"));
            EntityContainer targetContainer = this.document_.getEntityContainers().get(containerName);
            String setName = StringFunction.afterFirst(target, "/");
            if (targetContainer != null)
            {
                targetSet = targetContainer.getEntitySets().get(setName);
                if (targetSet == null)
                {
                    targetSet = targetContainer.getSingletons().get(setName);
                }
            }
        }
        else
        {
            targetSet = container.getEntitySets().get(target);
            if (targetSet == null)
            {
                targetSet = container.getSingletons().get(target);
            }
        }
        if (targetSet == null)
        {
            throw this.errorWithElement(binding, CharBuffer.join3("Undefined navigation binding target \"", target, "\"."));
        }
        // A path with a type-cast segment, one containing a dot, is stored under its last segment;
        // any other path is stored whole. For example, NS.Special/Orders gives Orders, while
        // Address/City stays as written.
        String name = StringFunction.includes(path, "/") ? StringFunction.afterLast(path, "/") : path;
        set.getPathBindings().set(StringFunction.includes(path, ".") ? name : path, targetSet);
    }

    private void defineImport(XmlElement element, DataSchema schema, EntityContainer container)
    {
        String name = element.getRequiredAttribute("Name");
        CsdlIdentifier.check(this, element, "Name", name);
        // The import is qualified with the schema namespace, not the container name.
        String qualifiedName = CharBuffer.join3(schema.getNamespace(), ".", name);
        String operation = element.getAttribute("Function");
        boolean isAction = NullableString.equal(element.getLocalName(), "ActionImport");
        // ActionImport must name its Action. A FunctionImport without a Function attribute is the
        // V2 form handled below.
        if (isAction)
        {
            operation = element.getRequiredAttribute("Action");
        }
        DataMethodList imported = new DataMethodList();
        if (operation != null)
        {
            // The operation name is alias-resolved and must already be defined by defineMethods.
            DataMethod unbound = this.document_.getDataMethods().get(this.resolveName(operation));
            if (unbound == null)
            {
                throw this.errorWithElement(element, CharBuffer.join3("Undefined operation \"", operation, "\"."));
            }
            // One import method is made per unbound overload, copying its kind, parameters, return
            // type and facets; bound overloads are skipped.
            DataMethodList overloads = unbound.getOverloadMap().values();
            for (int index = 0, count = overloads.length(); index < count; index += 1)
            {
                DataMethod overload = overloads.get(index);
                if (overload.isBound())
                {
                    continue;
                }
                DataMethod method = new DataMethod();
                method.setLocalName(name);
                method.setQualifiedName(qualifiedName);
                method.setMangledName(name);
                method.setSourceLine(element.getLineNumber());
                method.setAction(overload.isAction());
                method.setFunction(overload.isFunction());
                method.setHttpMethod(overload.getHttpMethod());
                method.setComposable(overload.isComposable());
                method.setParameters(overload.getParameters());
                method.setReturnType(overload.getReturnType());
                method.setNullable(overload.isNullable());
                method.setMaxLength(overload.getMaxLength());
                method.setPrecision(overload.getPrecision());
                method.setScale(overload.getScale());
                method.setSrid(overload.getSrid());
                // Each import records the qualified name of the overload it came from.
                method.setUnboundMethod(overload.getQualifiedName());
                imported.add(method);
            }
        }
        else
        {
            // OData V2: the function import declares its own parameters and return type.
            String httpMethod = StringDefault.ifNull(element.getAttribute("HttpMethod"), "GET");
            // Any HttpMethod other than GET makes the import an action, for example POST.
            DataMethod method = this.newMethod(element, name, qualifiedName, !NullableString.equal(httpMethod, "GET"));
            method.setHttpMethod(httpMethod);
            imported.add(method);
        }
        String setName = element.getAttribute("EntitySet");
        // EntitySet names a set in the same container; an unknown name leaves the imports without
        // a set.
        EntitySet set = setName == null ? null : container.getEntitySets().get(setName);
        for (int index = 0, count = imported.length(); index < count; index += 1)
        {
            DataMethod method = imported.get(index);
            method.setImported(true);
            method.setResourcePath(name);
            method.setTargetPath(CharBuffer.join3(container.getQualifiedName(), "/", name));
            if (set != null)
            {
                method.setEntitySet(set);
            }
            this.inlineAnnotations(element, method.getAnnotations());
            // The container's map keeps the last overload processed under the import name.
            container.getDataMethods().set(name, method);
            // Imports are keyed by target path, as in NS.Container/GetTop. This keeps them apart
            // from the operation's own key, NS.GetTop.
            this.addOverload(method, schema, method.getTargetPath());
        }
    }

    private void defineAssociationSet(XmlElement element, DataSchema schema, EntityContainer container)
    {
        String name = element.getRequiredAttribute("Name");
        String associationName = this.resolveName(element.getRequiredAttribute("Association"));
        LegacyAssociation association = this.document_.getAssociations().get(associationName);
        if (association == null)
        {
            throw this.errorWithElement(element, CharBuffer.join3("Undefined association \"", associationName, "\"."));
        }
        XmlElementList ends = element.elementsNamed("End");
        if (ends.length() != 2)
        {
            throw this.errorWithElement(element, CharBuffer.join3("Association set ", name, " must have two End elements."));
        }
        LegacyAssociationSet associationSet = new LegacyAssociationSet();
        associationSet.setLocalName(name);
        associationSet.setQualifiedName(CharBuffer.join3(container.getQualifiedName(), "/", name));
        associationSet.setAssociation(association);
        EntitySet[] sets = new EntitySet[2];
        String[] roles = new String[2];
        for (int index = 0; index < 2; index += 1)
        {
            XmlElement end = ends.get(index);
            String setName = end.getRequiredAttribute("EntitySet");
            sets[index] = container.getEntitySets().get(setName);
            if (sets[index] == null)
            {
                throw this.errorWithElement(end, CharBuffer.join3("Undefined entity set \"", setName, "\"."));
            }
            // An End without Role takes the association's role in the same position.
            roles[index] = StringDefault.ifNull(end.getAttribute("Role"), index == 0 ? association.getFirstRole() : association.getSecondRole());
        }
        associationSet.setFirstRole(roles[0]);
        associationSet.setFirstSet(sets[0]);
        associationSet.setSecondRole(roles[1]);
        associationSet.setSecondSet(sets[1]);
        this.document_.getAssociationSets().set(associationSet.getQualifiedName(), associationSet);
        // For each end, every legacy navigation of that set's type over this association that
        // starts at the end's role is bound to the other set; 1 - index picks the other end.
        for (int index = 0; index < 2; index += 1)
        {
            PropertyList navigations = sets[index].getEntityType().getNavigationProperties();
            for (int navIndex = 0, navCount = navigations.length(); navIndex < navCount; navIndex += 1)
            {
                Property navigation = navigations.get(navIndex);
                if (navigation instanceof LegacyNavigationProperty)
                {
                    LegacyNavigationProperty legacy = (LegacyNavigationProperty)navigation;
                    if (NullableString.equal(legacy.getRelationship(), associationName) && NullableString.equal(legacy.getFromRole(), roles[index]))
                    {
                        sets[index].getPathBindings().set(legacy.getName(), sets[1 - index]);
                    }
                }
            }
        }
    }

    /**
     * Resolves "Edm.X", "Collection(X)", qualified and alias-qualified type names.
     */
    private DataType resolveType(XmlElement element, String name, boolean forTerm)
    {
        if (StringFunction.startsWith(name, "Collection(") && StringFunction.endsWith(name, ")"))
        {
            // slice(11, -1) drops the Collection( prefix and the closing parenthesis. For example,
            // Collection(Edm.String) gives Edm.String, and nested collections recurse.
            DataType item = this.resolveType(element, StringFunction.slice(name, 11, -1), forTerm);
            return DataType.listOf(item);
        }
        // Aliases are replaced first. Then built-ins, simple, enum, complex and entity types are
        // tried in that order, and the first match wins.
        String qualified = this.resolveName(name);
        CsdlDocument doc = this.document_;
        DataType type = doc.getBuiltinTypes().get(qualified);
        if (type == null)
        {
            // This fallback finds names registered nowhere else, such as Edm.ComplexType and
            // Edm.EntityType.
            type = CsdlParser.builtinType(qualified);
        }
        if (type == null)
        {
            type = doc.getSimpleTypes().get(qualified);
        }
        if (type == null)
        {
            type = doc.getEnumTypes().get(qualified);
        }
        if (type == null)
        {
            type = doc.getComplexTypes().get(qualified);
        }
        if (type == null)
        {
            type = doc.getEntityTypes().get(qualified);
        }
        if (type == null)
        {
            if (forTerm)
            {
                return BasicType.UNKNOWN;
            }
            throw this.errorWithElement(element, CharBuffer.join3("Undefined type \"", name, "\"."));
        }
        return type;
    }

    /// Replaces a leading alias by its namespace.
    private String resolveName(String name)
    {
        if (name == null)
        {
            return null;
        }
        // Only the part before the last dot is treated as an alias: with alias UI, UI.LineItem
        // becomes the namespace followed by .LineItem. A name without a dot, one starting with a
        // dot, or one whose prefix is no alias is returned unchanged.
        int dot = StringFunction.lastIndexOf(name, ".");
        if (dot > 0)
        {
            String prefix = StringFunction.slice(name, 0, dot);
            String ns = this.aliases_.get(prefix);
            if (ns != null)
            {
                return CharBuffer.join2(ns, StringFunction.slice(name, dot));
            }
        }
        return name;
    }

    private void inlineAnnotations(XmlElement element, AnnotationMap target)
    {
        // Annotations are only queued here and evaluated after all terms exist. With
        // IGNORE_EDM_ANNOTATIONS nothing is queued.
        if ((this.csdlOptions_ & CsdlOption.IGNORE_EDM_ANNOTATIONS) != 0)
        {
            return;
        }
        XmlElementList annotations = element.elementsNamed("Annotation");
        for (int index = 0, count = annotations.length(); index < count; index += 1)
        {
            this.pendingAnnotations_.add(annotations.get(index));
            this.pendingTargets_.add(target);
        }
    }

    private void defineTargetedAnnotations(XmlElement schemaElement)
    {
        if ((this.csdlOptions_ & CsdlOption.IGNORE_EDM_ANNOTATIONS) != 0)
        {
            return;
        }
        XmlElementList groups = schemaElement.elementsNamed("Annotations");
        for (int groupIndex = 0, groupCount = groups.length(); groupIndex < groupCount; groupIndex += 1)
        {
            XmlElement group = groups.get(groupIndex);
            String target = group.getRequiredAttribute("Target");
            // A target that cannot be found produces a warning, and its whole group is skipped.
            AnnotationMap map = this.annotationsOf(target);
            if (map == null)
            {
                this.warn(CharBuffer.join3("Ignoring annotations of unknown target \"", target, "\"."));
                continue;
            }
            this.inlineAnnotations(group, map);
        }
    }

    /**
     * The annotation map of a target path: a type, "Type/Property", a container, "Container/Set"
     * or a method. Returns null for targets that are not known.
     */
    private AnnotationMap annotationsOf(String target)
    {
        CsdlDocument doc = this.document_;
        // The head is the part before the first slash, alias-resolved; the tail is the rest, or
        // null when there is no slash.
        String head = this.resolveName(StringFunction.includes(target, "/") ? StringFunction.beforeFirst(target, "/") : target);
        String tail = StringFunction.includes(target, "/") ? StringFunction.afterFirst(target, "/") : null;
        // A parameter list in the head, as in NS.Op(NS.T), is cut off, so the annotations go to
        // the method stored under the plain name.
        if (StringFunction.includes(head, "("))
        {
            head = StringFunction.beforeFirst(head, "(");
        }
        StructureType structure = doc.getEntityTypes().get(head);
        if (structure == null)
        {
            structure = doc.getComplexTypes().get(head);
        }
        if (structure != null)
        {
            if (tail == null)
            {
                return structure.getAnnotations();
            }
            // The tail is looked up as one property name, so a longer path such as
            // Type/Address/City finds nothing.
            Property property = structure.getPropertyMap().get(tail);
            return property == null ? null : property.getAnnotations();
        }
        EntityContainer container = doc.getEntityContainers().get(head);
        if (container != null)
        {
            if (tail == null)
            {
                return container.getAnnotations();
            }
            EntitySet set = container.getEntitySets().get(tail);
            if (set == null)
            {
                set = container.getSingletons().get(tail);
            }
            if (set != null)
            {
                return set.getAnnotations();
            }
            // A tail that names no set or singleton is tried as an import name.
            DataMethod imported = container.getDataMethods().get(tail);
            return imported == null ? null : imported.getAnnotations();
        }
        EnumType enumType = doc.getEnumTypes().get(head);
        if (enumType != null)
        {
            return tail == null ? enumType.getAnnotations() : enumType.getMemberMap().get(tail) == null ? null : enumType.getMemberMap().get(tail).getAnnotations();
        }
        SimpleType simpleType = doc.getSimpleTypes().get(head);
        if (simpleType != null && tail == null)
        {
            return simpleType.getAnnotations();
        }
        // Operations are found by qualified name. Imports are reached only through their container
        // above.
        DataMethod method = doc.getDataMethods().get(head);
        if (method != null && tail == null)
        {
            return method.getAnnotations();
        }
        AnnotationTerm term = doc.getAnnotationTerms().get(head);
        if (term != null && tail == null)
        {
            return term.getAnnotations();
        }
        return null;
    }

    private void addAnnotation(XmlElement element, AnnotationMap target)
    {
        String termName = this.resolveName(element.getRequiredAttribute("Term"));
        AnnotationTerm term = this.document_.getAnnotationTerms().get(termName);
        DataValue value = null;
        if (term == null)
        {
            // Terms of a referenced vocabulary that was not fetched are inferred from their
            // values. Other undefined terms are errors unless the options say otherwise.
            boolean referenced = this.document_.hasTopReference(StringFunction.beforeLast(termName, ".")) || this.fetchedNamespaces_.has(StringFunction.beforeLast(termName, "."));
            // For an undefined term of an unreferenced namespace, IGNORE_UNDEFINED_TERMS drops the
            // annotation. Otherwise, without RESOLVE_UNDEFINED_TERMS, it is a warning when
            // WARN_ABOUT_UNDEFINED_TERMS is set and an error when it is not. With
            // RESOLVE_UNDEFINED_TERMS the term is inferred like a referenced one.
            if (!referenced && (this.csdlOptions_ & CsdlOption.IGNORE_UNDEFINED_TERMS) != 0)
            {
                return;
            }
            if (!referenced && (this.csdlOptions_ & CsdlOption.RESOLVE_UNDEFINED_TERMS) == 0)
            {
                if ((this.csdlOptions_ & CsdlOption.WARN_ABOUT_UNDEFINED_TERMS) != 0)
                {
                    this.warn(CharBuffer.join3("Undefined term \"", termName, "\" (annotation ignored)."));
                    return;
                }
                throw this.errorWithElement(element, CharBuffer.join3("Undefined term \"", termName, "\"."));
            }
            // The inferred term's type comes from the value. An annotation with no constant value
            // makes a Boolean term that defaults to true.
            value = this.annotationValue(element, null);
            term = new AnnotationTerm();
            term.setLocalName(StringFunction.afterLast(termName, "."));
            term.setQualifiedName(termName);
            term.setType(value == null ? BasicType.BOOLEAN : value.getDataType());
            term.setNullable(true);
            term.setInferred(true);
            if (value == null)
            {
                term.setDefaultValue(BooleanValue.of(true));
            }
            // The inferred term is stored, so later annotations of the same name find it as a
            // defined term.
            this.document_.getAnnotationTerms().set(termName, term);
        }
        else
        {
            value = this.annotationValue(element, term.getType());
        }
        Annotation annotation = new Annotation();
        annotation.setTerm(term);
        // The qualifier is null when the attribute is absent.
        annotation.setQualifier(element.getAttribute("Qualifier"));
        annotation.setExplicitValue(value);
        annotation.setSourceFile(StringDefault.ifNull(element.getSourceFile(), this.sourceFile_));
        annotation.setSourceLine(element.getLineNumber());
        target.add(annotation);
    }

    /**
     * Constant expressions (attribute or element form), and collections of them. Other
     * expressions give null, so the term's default applies.
     */
    private DataValue annotationValue(XmlElement element, DataType type)
    {
        // Kinds are tried in this order, the attribute before the child element for each. The
        // first one found wins, so an element with both String and Bool attributes yields the
        // string.
        String[] kinds = new String[] { "String", "Bool", "Int", "Decimal", "Float", "EnumMember", "Date", "DateTimeOffset", "Guid", "Duration", "TimeOfDay" };
        for (String kind : kinds)
        {
            String value = element.getAttribute(kind);
            if (value == null && element.getElement(kind) != null)
            {
                value = element.getElement(kind).getText();
            }
            if (value != null)
            {
                return this.constantValue(element, kind, value, type);
            }
        }
        XmlElement collection = element.getElement("Collection");
        if (collection != null)
        {
            DataValueList list = new DataValueList();
            XmlElementList items = collection.getElements();
            // An item type is known only when the term's type is a list.
            DataType itemType = type != null && type.isList() ? type.getItemType() : null;
            for (int index = 0, count = items.length(); index < count; index += 1)
            {
                XmlElement item = items.get(index);
                // Each item is converted according to its element name. Items of any other kind
                // yield null and are left out of the list.
                DataValue itemValue = this.constantValue(item, item.getLocalName(), item.getText(), itemType);
                if (itemValue != null)
                {
                    list.add(itemValue);
                }
            }
            return list;
        }
        return null;
    }

    private DataValue constantValue(XmlElement element, String kind, String text, DataType type)
    {
        switch (kind)
        {
            case "String":
            case "EnumMember":
            case "Date":
            case "DateTimeOffset":
            case "Guid":
            case "Duration":
            case "TimeOfDay":
                // Text-like constants are converted to the term's type when it is basic and not a
                // string. For example, a String constant "42" for an Edm.Int32 term becomes the
                // long 42; for other types it stays a string.
                if (type != null && type.isBasic() && !type.isString())
                {
                    return this.literal(element, type, text);
                }
                return StringValue.of(text);
            case "Bool":
                // Only the exact text "true" is true; anything else, "True" included, is false.
                return BooleanValue.of(NullableString.equal(text, "true"));
            case "Int":
                // Int constants become longs, and Decimal and Float become doubles, whatever the
                // term's type.
                return this.literal(element, BasicType.LONG, text);
            case "Decimal":
            case "Float":
                return this.literal(element, BasicType.DOUBLE, text);
            default:
                return null;
        }
    }

    /**
     * Converts the text of a default value or constant to a value of the given basic type.
     * Texts of other types are kept as strings.
     */
    private DataValue literal(XmlElement element, DataType type, String text)
    {
        try
        {
            switch (type.getCode())
            {
                case DataType.BOOLEAN:
                    return BooleanValue.of(NullableString.equal(text, "true"));
                case DataType.BYTE:
                case DataType.SHORT:
                case DataType.INT:
                case DataType.LONG:
                case DataType.UNSIGNED_BYTE:
                    // Integer types of every width become LongValue, and decimal and floating
                    // types become DoubleValue. Surrounding whitespace is trimmed first.
                    return LongValue.of(Long.parseLong(StringFunction.trim(text)));
                case DataType.FLOAT:
                case DataType.DOUBLE:
                case DataType.DECIMAL:
                    return DoubleValue.of(Double.parseDouble(StringFunction.trim(text)));
                default:
                    // Every other type, dates and GUIDs among them, keeps the text as it is,
                    // untrimmed.
                    return StringValue.of(text);
            }
        }
        catch (NumberFormatException e)
        {
            // Both kinds of number parsing throw NumberFormatException, so one handler reports the
            // type name and the offending text.
            throw this.errorWithElement(element, CharBuffer.join5("Invalid ", type.getName(), " value \"", text, "\"."));
        }
    }
}
