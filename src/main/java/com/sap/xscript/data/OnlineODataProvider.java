package com.sap.xscript.data;
import com.sap.xscript.atom.AtomDeltaStream;
import com.sap.xscript.atom.AtomValue;
import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.InstanceLogger;
import com.sap.xscript.core.IntDefault;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.LoggerFactory;
import com.sap.xscript.core.MutableInt;
import com.sap.xscript.core.NullableBinary;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.csdl.CsdlCompatibilityChecker;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlFetcher;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.file.TextFileWriter;
import com.sap.xscript.http.HttpAddress;
import com.sap.xscript.http.HttpCookies;
import com.sap.xscript.http.HttpHandler;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.http.HttpStatusText;
import com.sap.xscript.http.MimePart;
import com.sap.xscript.http.MimeStreamReader;
import com.sap.xscript.http.MimeStreamWriter;
import com.sap.xscript.http.MimeType;
import com.sap.xscript.json.JsonArray;
import com.sap.xscript.json.JsonDeltaStream;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonPretty;
import com.sap.xscript.json.JsonString;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;
import com.sap.xscript.xml.XmlElementMap;
import com.sap.xscript.xml.XmlPretty;

/**
 * Data provider for a "vanilla OData" service.
 *
 */
public class OnlineODataProvider implements DataServiceProvider, ClientRegistrationProvider {
    /**
     * Shared category logger; each instance wraps it in an InstanceLogger tagged with the service
     * name (see the constructor), and logging goes through getLogger() on that wrapper.
     */
    private static Logger staticLogger = LoggerFactory.getLogger("sap.xs.odata.online");
    /**
     * Set once in the constructor through setLogger; getLogger passes it through
     * CheckProperty.isDefined before returning it.
     */
    private Logger logger_;

    /**
     * Create an object to interact with a remote OData service.
     *
     * @param serviceName       The name of the remote service
     * @param serviceLocation   The URL for the remote service
     */
    public OnlineODataProvider(String serviceName, String serviceLocation) {
        // Delegates with a null handler, so sendHttpRequest and closeHttpRequest use the request's
        // own send and close instead of going through an HttpHandler.
        this(serviceName, serviceLocation, null);
    }

    /**
     * Create an object to interact with a remote OData service. Explicitly provide the HTTP handler that should be
     * used for all I/O.
     *
     * @param serviceName       The name of the remote service
     * @param serviceLocation   The URL for the remote service
     * @param defaultHttpHandler     The HTTP handler to use. Can be {@code null}.
     */
    public OnlineODataProvider(String serviceName, String serviceLocation, HttpHandler defaultHttpHandler) {
        String name = serviceName;
        String root = StringFunction.removeSuffix(serviceLocation, "/");
        if (name.length()==0) name = StringFunction.afterLast(root, "/");
        _name = name;
        // The stored location ends with a slash, so relative paths such as "$metadata", "$batch"
        // or an entity set path can be appended directly with CharBuffer.join2 elsewhere in this
        // class.
        _location = CharBuffer.join2(root, "/");
        setLogger(new InstanceLogger(name, staticLogger));
        getLogger().info(CharBuffer.join2("OData framework version: ", DataInternal.xsVersion));
        // Metric names are a prefix plus the service name, e.g. "online:Sales". Offline metadata
        // loads (from a local file) and online fetches are recorded under separate names.
        String offlineName = CharBuffer.join2("offline:", name);
        String onlineName = CharBuffer.join2("online:", name);
        set_pingServerTime(DataMetric.pingServerTime(onlineName));
        set_offlineMetadataLoadTime(DataMetric.loadMetadataTime(offlineName));
        set_onlineMetadataLoadTime(DataMetric.loadMetadataTime(onlineName));
        set_onlineMetadataFetchGzip(DataMetric.fetchMetadataSize_gzip(onlineName));
        set_onlineMetadataFetchSize(DataMetric.fetchMetadataSize(onlineName));
        set_onlineMetadataFetchTime(DataMetric.fetchMetadataTime(onlineName));
        set_onlineMetadataParseTime(DataMetric.parseMetadataTime(onlineName));
        // Runs after the NetworkOptions field initializer has created the options object. A null
        // handler is accepted and selects the request's built-in send path.
        getNetworkOptions().setHttpHandler(defaultHttpHandler);
    }

    /**
     * Read and written only inside synchronized(this). unloadMetadata clears this flag but leaves
     * _metadata_ in place, so the next requiresMetadata call loads the metadata again.
     */
    private boolean _hasMetadata = false;
    /**
     * Metadata document, read through get_metadata (which checks that it is defined) and written
     * only by setMetadata through set_metadata.
     */
    private CsdlDocument _metadata_;

    private DataMetric _offlineMetadataLoadTime_;
        
    private DataMetric _onlineMetadataLoadTime_;
        
    private DataMetric _onlineMetadataFetchGzip_;
        
    private DataMetric _onlineMetadataFetchSize_;
        
    private DataMetric _onlineMetadataFetchTime_;
        
    private DataMetric _onlineMetadataParseTime_;
        
    private DataMetric _pingServerTime_;
	/**
	 * Per-thread slot for the request currently open on this thread. sendHttpRequest stores each
	 * request here before sending and warns about, then closes, any leftover one; closeHttpRequest
	 * clears the slot.
	 */
	private com.sap.xscript.core.ThreadLocal currentRequest_ = new com.sap.xscript.core.ThreadLocal();
    /**
     * Per-thread name of the public method whose returned stream still holds the open request. It
     * is used only to name that method in the leftover-request warning.
     */
    private com.sap.xscript.core.ThreadLocal currentFunction_ = new com.sap.xscript.core.ThreadLocal();

    /**
     * Session cookies and headers are per thread: get_sessionCookies and get_sessionHeaders create
     * an empty object the first time each thread asks, so a CSRF token fetched on one thread is
     * not seen by another.
     */
    private com.sap.xscript.core.ThreadLocal _sessionCookies_ = new com.sap.xscript.core.ThreadLocal();
    private com.sap.xscript.core.ThreadLocal _sessionHeaders_ = new com.sap.xscript.core.ThreadLocal();
    
    /**
     * Shared cookies and headers are used by all threads. addCookies and addHttpHeaders add them
     * before the session entries, so a session entry with the same name replaces the shared one.
     */
    private HttpCookies _sharedCookies = new HttpCookies().concurrent();
    
    private HttpHeaders _sharedHeaders = new HttpHeaders().concurrent();

    private String _name = "";

    /**
     * Service root with a trailing slash, guarded by synchronized(this) in getServiceRoot and
     * setServiceRoot. currentServiceRoot prefers _redirect over it when a redirect is known.
     */
    private String _location = "";
    /**
     * Redirect within the protocol
     */
    private String _redirect;
	// -------------------------------------------------------------------------
	// private instance variables
	private int _dataVersion = 0;
	/**
	 * Per-thread byte and time counters for the current query or metadata fetch. executeQuery and
	 * fetchMetadata reset them to zero, each HTTP helper adds its request's counts in a finally
	 * block, and the totals feed the metrics afterwards.
	 */
	private com.sap.xscript.core.ThreadLocal _fetchGzip_ = new com.sap.xscript.core.ThreadLocal();
    private com.sap.xscript.core.ThreadLocal _fetchSize_ = new com.sap.xscript.core.ThreadLocal();
    private com.sap.xscript.core.ThreadLocal _fetchTime_ = new com.sap.xscript.core.ThreadLocal();
    private EntitySetMap dataTables_ = new EntitySetMap();
    /**
     * Debug timers hold running totals in microseconds. The parse timers add the time spent
     * turning response text into XML or JSON trees; the value timers add the time spent converting
     * those trees into data values.
     */
    private long debugAtomParseTime_ = 0L;
    private long debugAtomValueTime_ = 0L;
    private long debugJsonValueTime_ = 0L;
    private long debugJsonParseTime_ = 0L;
    /**
     * Network and service options are mutable objects owned by this provider. Request methods read
     * them afresh on each call, so a change applies to the next request.
     */
    private NetworkOptions networkOptions_ = new NetworkOptions();
    private ServiceOptions serviceOptions_ = new ServiceOptions();
    private boolean prettyTracing_ = false;
    private boolean traceRequests_ = false;
    private boolean traceWithData_ = false;

    /**
     * Called once per send pass from addHttpCookies. A request reissued after a redirect or a
     * token retry therefore also carries cookies that processResponseCookies stored from the
     * earlier pass.
     */
    private void addCookies(HttpRequest request) {
        // Shared first, session override
        StringMap.EntryList sharedList = getSharedCookies().entries();
        int sharedCount = sharedList.length();
        for (int i = 0; i < sharedCount; i++) {
            StringMap.Entry entry = sharedList.get(i);
            String key = entry.getKey();
            String value = entry.getValue();
            request.setRequestCookie(key, value);
        }
        StringMap.EntryList sessionList = getSessionCookies().entries();
        int sessionCount = sessionList.length();
        for (int i = 0; i < sessionCount; i++) {
            StringMap.Entry entry = sessionList.get(i);
            String key = entry.getKey();
            String value = entry.getValue();
            request.setRequestCookie(key, value);
        }
    }

    void addHttpCookies(HttpRequest request) {
        // If the HttpHandler handles cookies itself, we don't add any.
        HttpHandler handler = getNetworkOptions().getHttpHandler();
        // When there is no handler, or the handler does not manage cookies itself, the shared and
        // session cookies are added here. When the handler manages cookies, nothing is added.
        if (handler != null) {
            if (handler.hasCookieHandling()) {
                Ignore.valueOf_any(request);
            }
            else {
                addCookies(request);
            }
        }
        else {
            addCookies(request);
        }
    }

    /**
     * Called on each send pass. The per-call headers are set last, after the session headers,
     * which come after the shared ones. Example: a shared "Accept-Language: de" followed by a
     * per-call "Accept-Language: en" leaves "en" on the request.
     */
    void addHttpHeaders(HttpRequest request, HttpHeaders headers) {
        // Add shared, session and per-call headers to the HttpRequest, in that order
        StringMap.EntryList sharedList = getSharedHeaders().entries();
        int sharedCount = sharedList.length();
        for (int i = 0; i < sharedCount; i++) {
            StringMap.Entry entry = sharedList.get(i);
            String key = entry.getKey();
            String value = entry.getValue();
            request.setRequestHeader(key, value);
        }
        StringMap.EntryList sessionList = getSessionHeaders().entries();
        int sessionCount = sessionList.length();
        for (int i = 0; i < sessionCount; i++) {
            StringMap.Entry entry = sessionList.get(i);
            String key = entry.getKey();
            String value = entry.getValue();
            request.setRequestHeader(key, value);
        }
        StringMap.EntryList headerList = headers.entries();
        int headerCount = headerList.length();
        for (int i = 0; i < headerCount; i++) {
            StringMap.Entry entry = headerList.get(i);
            String key = entry.getKey();
            String value = entry.getValue();
            request.setRequestHeader(key, value);
        }
    }

    // acquireToken() makes sure the session headers hold a security token, if the service requires a CSRF token.
    public void acquireToken() {
        // Only a requiresToken header named X-CSRF-Token (in any letter case) is handled; any
        // other name, or null, makes this method do nothing. Called before most modifying
        // requests, and by sendHttpRequest after a 403 that asks for a token.
        ServiceOptions serviceOptions = getServiceOptions();
        String requiresToken = serviceOptions.getRequiresToken();
        if (requiresToken != null) {
            boolean requiresCSRFToken = StringOperator.equal(StringFunction.toLowerCase(requiresToken), "x-csrf-token");
            if (requiresCSRFToken) {
                HttpHeaders sessionHeaders = getSessionHeaders();

                // A stored value of "required" (any case) is what processResponseHeaders records
                // when the server demands a token. That value is dropped, and the fetch below must
                // then produce a real token or fail.
                String token = sessionHeaders.get(requiresToken);
                String lowerToken = StringFunction.toLowerCase(StringDefault.emptyIfNull(token));
                boolean tokenRequired = false;
                if (StringOperator.equal(lowerToken, "required")) {
                    Ignore.valueOf_boolean(sessionHeaders.remove(requiresToken));
                    tokenRequired = true;
                }
                if (token == null || tokenRequired) {
                    // Setting the header to "Fetch" makes pingServer send it along with the
                    // session headers. processResponseHeaders then overwrites it with the token
                    // value the response returns.
                    sessionHeaders.set(requiresToken, "Fetch");
                    try {
                        pingServer(HttpHeaders.empty, RequestOptions.none);
                    }
                    finally {
                        // Runs even if the ping throws. A value still equal to "fetch" means no
                        // token came back, and it is removed so that later data requests do not
                        // carry the fetch marker.
                        String now = sessionHeaders.get(requiresToken);
                        String lowerNow = StringFunction.toLowerCase(StringDefault.emptyIfNull(now));
                        if (StringOperator.equal(lowerNow, "fetch")) {
                            Ignore.valueOf_boolean(sessionHeaders.remove(requiresToken));
                        }
                    }
                    // The error is raised only when the server had demanded a token. After an
                    // ordinary first fetch, a missing token is tolerated.
                    if (tokenRequired && !sessionHeaders.has(requiresToken)) {
                        String pingMethod = serviceOptions.getPingMethod();
                        String pingResource = serviceOptions.getPingResource();
                        throw errorWithMessage(CharBuffer.join7("Service requires security token (", requiresToken, ") but ping request (", pingMethod, " ", pingResource, ") did not return one."));
                    }
                }
                // When no token is held after all of this, requiresToken is set to null. This
                // method and the 403 retry in sendHttpRequest then stop asking for a token on
                // later calls.
                if (!sessionHeaders.has(requiresToken)) {
                    serviceOptions.setRequiresToken(null);
                }
            }
        }
    }

    /**
     * Only fills in a missing tag; an ETag the parsed entity already carries is kept.
     * returnHeaders holds response headers only if it was passed to processResponseHeaders during
     * the send, as executeQuery and methodResult do.
     */
    private void acquireETag(ReturnHeaders returnHeaders, DataValue result) {
        // If this is an EntityValue without an ETag, use the ETag that the service returned
        if (returnHeaders != null && result instanceof EntityValue) {
            EntityValue ev = (EntityValue) result;
            HttpHeaders responseHeaders = returnHeaders.getResponseHeaders();
            if (responseHeaders != null && ev.getEntityTag() == null) {
                String newEtag = responseHeaders.get(ETAG);
                ev.setEntityTag(newEtag);
            }
        }
    }

    /**
     * Codes of 400 and above get OData-Version and OData-MaxVersion. All lower codes, including
     * 300, get the DataServiceVersion pair. Both headers of a pair carry the same text from
     * DataVersion.asText; with no option set and no metadata loaded, the selected code is 0 and
     * the lower-version pair is used.
     */
    void addODataVersion(HttpHeaders headers) {
        // OData V2 uses DataServiceVersion, V4 uses OData-Version
        int semanticVersion = getSelectedVersionCode();
        String versionString = DataVersion.asText(semanticVersion);
        if (semanticVersion >= 400) {
            headers.set("OData-Version", versionString);
            headers.set("OData-MaxVersion", versionString);
        }
        else {
            headers.set("DataServiceVersion", versionString);
            headers.set("MaxDataServiceVersion", versionString);
        }
    }

    /**
     * Called from getHttpRequest for new requests and for captured requests before sending, so
     * batch parts receive the same preference as single requests.
     */
    void addOptionPreferences(HttpRequest request, RequestOptions requestOptions) {
        // Only RequestOptions.SapCompactJSON maps to a preference.
        if (requestOptions.getSapCompactJSON()) {
            // "Prefer" is a comma-separated list of known preferences (per spec)
            addRequestPreference(request.getRequestHeaders(), "sap.compact-json");
        }
    }

    /**
     * Repeatability headers are added only when the service supports them, the options carry a
     * request ID or a first-sent time, and the method is DELETE, PATCH, POST or PUT. GET, MERGE
     * and other methods never get them. Which header family is written depends on the two send
     * flags in ServiceOptions; either or both may be set.
     */
    private void addRepeatabilityHeaders(HttpRequest request, RequestOptions requestOptions) {
        ServiceOptions serviceOptions = getServiceOptions();
        if (serviceOptions.getSupportsRepeatability()) {
            GuidValue repeatabilityRequestID = requestOptions.getRepeatabilityRequestID();
            GlobalDateTime repeatabilityFirstSent = requestOptions.getRepeatabilityFirstSent();

            if (repeatabilityRequestID != null || repeatabilityFirstSent != null) {
                String httpMethod = request.getMethod();
                if (StringOperator.equal(httpMethod, "DELETE") || StringOperator.equal(httpMethod, "PATCH") || StringOperator.equal(httpMethod, "POST") || StringOperator.equal(httpMethod, "PUT")) {
                    GuidValue repeatabilityClientID = serviceOptions.getRepeatabilityClientID();
                    boolean sendOriginalRepeatability = serviceOptions.getSendOriginalRepeatability();
                    boolean sendStandardRepeatability = serviceOptions.getSendStandardRepeatability();
                    // If we don't know yet whether the endpoint understands either protocol,
                    // always assume we can send new format.
                    if (!sendOriginalRepeatability && !sendStandardRepeatability) {
                        sendStandardRepeatability = true;
                        serviceOptions.setSendStandardRepeatability(sendStandardRepeatability);
                    }
                    if (repeatabilityRequestID != null) {
                        // The original format uses the 32-digit form without dashes
                        if (sendOriginalRepeatability) request.setRequestHeader("RequestID", repeatabilityRequestID.toString32());
                        if (sendStandardRepeatability) request.setRequestHeader("Repeatability-Request-ID", repeatabilityRequestID.toString36());
                    }
                    if (repeatabilityFirstSent != null) {
                        // Both header families carry the same text, produced by HttpDateTime from
                        // the first-sent time.
                        String fsString = HttpDateTime.ofGlobal(repeatabilityFirstSent).toString();
                        if (sendOriginalRepeatability) request.setRequestHeader("RepeatabilityCreation", fsString);
                        if (sendStandardRepeatability) request.setRequestHeader("Repeatability-First-Sent", fsString);
                    }
                    // The client ID is only sent in the standard format
                    if (repeatabilityClientID != null && sendStandardRepeatability) {
                        String clientIDString = repeatabilityClientID.toString36();
                        request.setRequestHeader("Repeatability-Client-ID", clientIDString);
                    }
                }
            }
        }
    }

    /**
     * Appends a preference to the comma-separated Prefer header unless that exact entry is already
     * present. Example: with "odata.track-changes" already set, adding "odata.maxpagesize=50"
     * gives "odata.track-changes,odata.maxpagesize=50", while adding "odata.track-changes" again
     * changes nothing.
     */
    void addRequestPreference(HttpHeaders headers, String pref) {
        String oldPref =  StringDefault.emptyIfNull(headers.get(PREFER));
        // Split the comma-separated list to tell whether the preference is already present
        StringList oldPrefer = StringList.split(oldPref, ",");
        if (!oldPrefer.includes(pref)) {
            StringList newPrefer = new StringList(oldPrefer.length() + 1);
            newPrefer.addAll(oldPrefer);
            newPrefer.add(pref);
            String newPrefString = newPrefer.join(",");
            headers.set(PREFER, newPrefString);
        }
    }

    // Keep only non-key, non-stream structural properties whose values differ from the type's defaults.
    private EntityValue afterCreatePatchProperties(EntityValue entity) {
        // createMedia calls this before its POST, whose body is the media content rather than the
        // properties. The entity returned holds only the properties the caller set to non-default
        // values, and updateAfterCreateMedia later sends them as a patch.
        EntityType et = entity.getEntityType();
        EntityValue retained = EntityValue.ofType(et);
        // A second entity with all defaults applied is the comparison baseline. For example, a
        // caller value equal to the property's default is not retained.
        EntityValue defaults = EntityValue.ofType(et);
        defaults.setDefaultValues();
        PropertyList pl = et.getStructuralProperties();
        int plsize = pl.length();
        for (int i = 0; i < plsize; ++i) {
            Property p = pl.get(i);
            // Keys and stream properties are never retained. Properties the caller did not set are
            // skipped before any comparison.
            if (!p.isKey() && !p.isStream() && entity.hasDataValue(p)) {
                DataValue value = entity.getDataValue(p);
                DataValue defaultValue = defaults.getDataValue(p);
                if (!DataEquality.singleton.equal(value, defaultValue)) {
                    retained.setDataValue(p, value);
                }
            }
        }
        return retained;
    }

    private void applyChanges(ChangeSet changeSet) {
        applyChanges(changeSet, HttpHeaders.empty, RequestOptions.none);
    }

    private void applyChanges(ChangeSet changeSet, HttpHeaders headers) {
        applyChanges(changeSet, headers, RequestOptions.none);
    }

    private void applyChanges(ChangeSet changeSet, HttpHeaders headers, RequestOptions requestOptions) {
        // Wraps the change set in a one-member batch. processBatch throws for batch-level
        // failures, but a failure inside the change set is only recorded on it by the response
        // processing, so it is rethrown here to give callers the same exception a direct request
        // would.
        RequestBatch batch = new RequestBatch();
        batch.addChanges(changeSet);

        processBatch(batch, headers, requestOptions);
        DataServiceException error = changeSet.getError();
        if (error != null) throw error;
    }

    // Apply the new entity ID, if there is one.
    private void applyNewEntityID(EntityValue eval, String newID) {
        // A null ID means the service sent no OData-EntityId header; the entity then keeps its
        // current ID.
        if (newID != null) {
            eval.setEntityID(newID);
        }
    }

    void captureResponseHeaders(HttpHeaders responseHeaders, RequestOptions requestOptions) {
        // Copies response headers only when the caller supplied a headers object through
        // RequestOptions.captureResponseHeaders. Entries are added to that object, so repeated
        // calls accumulate them.
        HttpHeaders capturedHeaders = Any_asNullable_http_HttpHeaders.cast(requestOptions.getCaptureResponseHeaders());
        if (capturedHeaders != null) capturedHeaders.addAll(responseHeaders);
    }

    // Qualified names of types defined in both documents whose definitions differ.
    private StringSet changedTypes(String oldPayload, String newPayload) {
        // Both payloads are parsed again from text. A type present in only one document is
        // ignored. Types in both are compared by their serialized XML, so any textual difference
        // in the element, such as an added property, reports its qualified name, e.g.
        // "Sales.Order".
        XmlDocument oldXML = XmlDocument.parse(oldPayload);
        XmlDocument newXML = XmlDocument.parse(newPayload);
        XmlElementMap oldSchemas = definedTypes(oldXML);
        XmlElementMap newSchemas = definedTypes(newXML);
        StringSet result = new StringSet();
        XmlElementMap.EntryList oldList = oldSchemas.entries();
        int oldCount = oldList.length();
        for (int i = 0; i < oldCount; i++) {
            XmlElementMap.Entry entry = oldList.get(i);
            String qualifiedTypeName = entry.getKey();
            XmlElement oldXMLElem = entry.getValue();
            XmlElement newXMLElem = newSchemas.get(qualifiedTypeName);
            if (newXMLElem != null) {
                String oldXMLString = oldXMLElem.toString();
                String newXMLString = newXMLElem.toString();
                if (StringOperator.notEqual(newXMLString, oldXMLString)) {
                    result.add(qualifiedTypeName);
                }
            }
        }
        return result;
    }

    private void checkAndClose(HttpRequest r) {
        // Any 2xx status closes the request normally. Any other status goes to errorAfterClosing,
        // which reads the response, closes the request and builds the exception thrown here.
        int status = r.getStatus();
        if (status>=200 && status<=299) {
            closeHttpRequest(r);
        }
        else {
            throw errorAfterClosing(r);
        }
    }

    /**
     * Removes binding entities from navigation properties after a successful create or update,
     * then recurses through the remaining children. A single-valued binding is unset; a list is
     * replaced by a filtered copy typed like the property. The entity's changedBindings flag is
     * cleared at the end.
     */
    private void clearBindings(StructureBase sb) {
        StructureType type = sb.getStructureType();
        PropertyList pl = type.getNavigationProperties();
        int plsize = pl.length();
        for (int i = 0; i < plsize; ++i) {
            Property navProp = pl.get(i);
            if (sb.hasDataValue(navProp)) {
                if (navProp.isCollection()) {
                    EntityValueList navList = navProp.getEntityList(sb);
                    // See if there are binding entities
                    int bindingCount = List_count_EntityValueList.call(navList, e -> e.isBinding());
                    if (bindingCount != 0) {
                        // withType keeps the filtered list typed as the property's list type
                        // before it is stored back on the structure.
                        EntityValueList remaining = List_filter_EntityValueList.call(navList, e -> !e.isBinding()).withType(navProp.getType());
                        sb.setDataValue(navProp, remaining);
                        navList = remaining;
                    }
                    // Recurse into the remaining entities
                    int l = navList.length();
                    for (int i2 = 0; i2 < l; ++i2) {
                        EntityValue navEntry = navList.get(i2);
                        clearBindings(navEntry);
                    }
                } else {
                    EntityValue navEntry = navProp.getNullableEntity(sb);
                    // A directly bound entity is of no use for recording changes, so remove it.
                    if (navEntry != null && navEntry.isBinding()) {
                        sb.unsetDataValue(navProp);
                    }
                }
            }
        }
        if (sb instanceof  EntityValue) {
            EntityValue ev = (EntityValue) sb;
            ev.setChangedBindings(false);
        }
    }

    /**
     * Clears the given bits on the entity and on every entity reachable through navigation
     * properties that have values. Example: flags = Integer.MAX_VALUE gives ~flags =
     * Integer.MIN_VALUE, so all 31 low bits are cleared and only the sign bit survives. A null
     * entity, such as an unset single-valued child, ends that branch.
     */
    private void clearChangeFlags(EntityValue ev, int flags) {
        if (ev != null) {
           ev.setChangeFlags(ev.getChangeFlags() & ~flags );
            // Now recurse...
            EntityType et = ev.getEntityType();
            PropertyList pl = et.getNavigationProperties();
            int plsize = pl.length();
            for(int i = 0; i<plsize;++i)  {
                Property p = pl.get(i);
                if(ev.hasDataValue(p)) {
                    if (p.isCollection()) {
                        EntityValueList evl = p.getEntityList(ev);
                        int l = evl.length();
                        for(int i2=0;i2<l;++i2) {
                            EntityValue eval = evl.get(i2);
                            clearChangeFlags(eval, flags);
                        }
                    } else {
                        EntityValue eval = p.getNullableEntity(ev);
                        clearChangeFlags(eval, flags);
                    }
                }
            }
        }
    }

    /**
     * Same recursion as clearChangeFlags, but on the system flags. createEntity and createMedia
     * pass 1, which clears only the lowest bit across the created tree.
     */
    private void clearSystemFlags(EntityValue ev, int flags) {
        if (ev != null) {
            ev.setSystemFlags(ev.getSystemFlags() & ~flags);
            // Now recurse...
            EntityType et = ev.getEntityType();
            PropertyList pl = et.getNavigationProperties();
            int plsize = pl.length();
            for(int i = 0; i<plsize;++i)  {
                Property p = pl.get(i);
                if(ev.hasDataValue(p)) {
                    if (p.isCollection()) {
                        EntityValueList evl = p.getEntityList(ev);
                        int l = evl.length();
                        for(int i2=0;i2<l;++i2) {
                            EntityValue eval = evl.get(i2);
                            clearSystemFlags(eval, flags);
                        }
                    } else {
                        EntityValue eval = p.getNullableEntity(ev);
                        clearSystemFlags(eval, flags);
                    }
                }
            }
        }
    }

    /**
     * An explicit registrationFile option wins. Otherwise "~/ClientRegistration/<service>.json" is
     * passed through FileManager.resolveName, e.g. "~/ClientRegistration/Sales.json" for service
     * Sales.
     */
    private String clientRegistrationFile() {
        String registrationFile = getServiceOptions().getRegistrationFile();
        if (registrationFile != null) return registrationFile;
        String defaultName = CharBuffer.join3("~/ClientRegistration/", getServiceName(), ".json");
        return FileManager.resolveName(defaultName);
    }

    /**
     * Header name for the client instance ID. getHttpRequest, registerClient and the registration
     * file use the same text as literals.
     */
    private static final String CLIENT_REGISTRATION_HEADER = "Client-Instance-ID";
    private static final String CLIENT_REGISTRATION_SET_NAME = "ClientRegistrationSet";
    /**
     * The same single-entity-set schema text that clientRegistrationHelper passes as metadata: one
     * ClientRegistration type keyed by an Int64 ClientID with a Guid ClientGUID, exposed as
     * ClientRegistrationSet.
     */
    private static final String MINIMAL_REGISTRATION_SCHEMA = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\">\n" +
            "    <edmx:DataServices>\n" +
            "        <Schema Namespace=\"helper\" xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">\n" +
            "            <EntityType Name=\"ClientRegistration\">\n" +
            "                <Key>\n" +
            "                    <PropertyRef Name=\"ClientID\"/>\n" +
            "                </Key>\n" +
            "                <Property Name=\"ClientID\" Type=\"Edm.Int64\" Nullable=\"false\"/>\n" +
            "                <Property Name=\"ClientGUID\" Type=\"Edm.Guid\" Nullable=\"false\"/>\n" +
            "            </EntityType>\n" +
            "            <EntityContainer Name=\"RegistrationService\">\n" +
            "                <EntitySet Name=\"ClientRegistrationSet\" EntityType=\"helper.ClientRegistration\"/>\n" +
            "            </EntityContainer>\n" +
            "        </Schema>\n" +
            "    </edmx:DataServices>\n" +
            "</edmx:Edmx>\n" +
            "";
    /**
     * Header and media type names. PREFER is used by addRequestPreference and ETAG by acquireETag,
     * while the request builders write the same names as literals.
     */
    static final String ACCEPT = "Accept";
    static final String APPLICATION_ATOM = "application/atom+xml";
    static final String APPLICATION_JSON = "application/json";
    static final String APPLICATION_XML = "application/xml";
    static final String CACHE_CONTROL = "Cache-Control";
    static final String CONTENT_LANGUAGE = "Content-Language";
    static final String CONTENT_TYPE = "Content-Type";
    static final String ETAG = "ETag";
    static final String IF_MATCH = "If-Match";
    static final String LOCATION = "Location";
    static final String ODATA_ENTITY_ID = "OData-EntityId";
    static final String PREFER = "Prefer";
    static final String X_HTTP_METHOD = "X-HTTP-Method";
    private static final String APPLICATION_JSON_VERBOSE = "application/json;odata=verbose";

    /**
     * Return a helper provider for the client registration service
     */
    private OnlineODataProvider clientRegistrationHelper() {
        // The helper shares this provider's name, root, tracing flags, HTTP handler, client
        // instance ID and ping method; its other options are fresh. Because metadata text is set,
        // fetchMetadata parses that text instead of requesting $metadata, so loadMetadata
        // completes without an HTTP request.
        OnlineODataProvider helper =
            new OnlineODataProvider(getServiceName(), getServiceRoot());
        helper.setTraceRequests(getTraceRequests());
        helper.setTraceWithData(getTraceWithData());
        helper.setPrettyTracing(getPrettyTracing());
        NetworkOptions networkOptions = helper.getNetworkOptions();
        networkOptions.setHttpHandler(getNetworkOptions().getHttpHandler());
        ServiceOptions serviceOptions = helper.getServiceOptions();
        serviceOptions.setClientInstanceID(
            getServiceOptions().getClientInstanceID());
        // Avoid an extra metadata request for the helper service
        serviceOptions.setMetadataText(""
            + "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\">\n"
            + "    <edmx:DataServices>\n"
            + "        <Schema Namespace=\"helper\" xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">\n"
            + "            <EntityType Name=\"ClientRegistration\">\n"
            + "                <Key>\n"
            + "                    <PropertyRef Name=\"ClientID\"/>\n"
            + "                </Key>\n"
            + "                <Property Name=\"ClientID\" Type=\"Edm.Int64\" Nullable=\"false\"/>\n"
            + "                <Property Name=\"ClientGUID\" Type=\"Edm.Guid\" Nullable=\"false\"/>\n"
            + "            </EntityType>\n"
            + "            <EntityContainer Name=\"RegistrationService\">\n"
            + "                <EntitySet Name=\"ClientRegistrationSet\" EntityType=\"helper.ClientRegistration\"/>\n"
            + "            </EntityContainer>\n"
            + "        </Schema>\n"
            + "    </edmx:DataServices>\n"
            + "</edmx:Edmx>\n"
        );
        // Copying the ping method makes a token fetch by the helper use the same method, including
        // a fallback from HEAD to GET already recorded on this provider.
        serviceOptions.setPingMethod(getServiceOptions().getPingMethod());
        helper.loadMetadata(HttpHeaders.empty, RequestOptions.none);
        return helper;
    }

    /**
     * Return the client registration entity set
     */
    private EntitySet clientRegistrationSet() {
        // Looks the set up by name in the metadata, loading it first if needed. On the helper this
        // is the minimal registration schema; on this provider the service metadata itself must
        // define the set.
        return getMetadata().getEntitySet("ClientRegistrationSet");
    }

    /**
     * Close a request after use
     *
     * @param request HttpRequest to be closed
     */
    void closeHttpRequest(HttpRequest request) {
        // Only an active request is closed. With no handler, or a handler of type 2 (attached to
        // the request first), the request closes itself; otherwise the handler closes it. Errors
        // while closing are logged, not thrown. The finally block clears this thread's
        // current-request slot and marks the request inactive, so a second call only repeats that
        // reset.
        try {
            if (request.isActive()) {
                NetworkOptions networkOptions = getNetworkOptions();
                HttpHandler handler = networkOptions.getHttpHandler();
                if (handler != null) {
                    if (handler.getType() == 2) {
                        request.setHandler(handler);
                        request.close();
                    }
                    else {
                        handler.close(request);
                    }
                }
                else {
                    request.close();
                }
            }
        }
        catch (RuntimeException error) {
            getLogger().error("Error closing HTTP request", error);
        }
        finally {
            // Force the request closed
            setCurrentRequest(null);
            request.setActive(false);
        }
    }

    /**
     * Create a new entity in the data service
     *
     * @param entity       The entity to be created
     * @param headers      Additional headers for request operations.
     * @param options      Options flags overriding the default behavior
     *                     for batch grouping and other request options
     */
    @Override
    public void createEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        ServiceOptions serviceOptions = getServiceOptions();
        // Get metadata or throw an exception
        requiresMetadata();
        // Find the entity set
        EntitySet entitySet = resolveEntitySet(entity);
        // Check if this is a media entity
        EntityType entityType = entitySet.getEntityType();
        // Media entities must go through createMedia, except when captureAfter is set:
        // processEntityValueResponseInMimeBatch routes the batch response of a createMedia call
        // back through createEntity to apply it.
        if (entityType.isMedia() && !options.getCaptureAfter()) {
            throw DataServiceException.withMessage(""
                + "A media entity must be created by the createMedia"
                + " function, not by the createEntity function."
                + "");
        }
        // A captured request skips the token fetch; processMimeBatch acquires the token once for
        // the whole batch.
        if (!options.getCapture()) {
            // Get the service security token
            acquireToken();
        }
        // If requested, use a change set for the request
        boolean useBatch = !options.getCapture() && (options.getUseBatchRequest()
            || serviceOptions.getBatchEntityOperations());
        // Captured calls never batch, which stops the batch writer's own createEntity call from
        // wrapping itself in another change set. The change set path returns here; the result is
        // applied when processMimeBatch feeds the response back with captureAfter options.
        if (useBatch) {
            ChangeSet changes = new ChangeSet();
            changes.createEntity(entity, headers, options);
            applyChanges(changes);
            return;
        }
        // Determine the data format and version
        boolean useAtom = serviceOptions.getDataFormat() == 1;
        // inRequest marks the context for writing a payload. The requiresType bit is added on top
        // of the bits entityContext already derived from ServiceOptions.
        DataContext context = entityContext(entitySet).inRequest();
        if (serviceOptions.getRequiresType()) {
            context.setBindOptions(context.getBindOptions() | 0x40);
        }
        int version = getSelectedVersionCode();
        // Atom when dataFormat is 1, otherwise JSON. The body text is built here even for
        // captureAfter calls, which do not send it.
        String content = useAtom
            ? ObjectFunction.toString(AtomValue.entryDocument(entity, context))
            : NullableObject.toString(JsonValue.fromEntityValue(entity, context));
        String contentType = useContentType();
        if (getServiceOptions().getIeee754Compatible()) {
            contentType = CharBuffer.join2(contentType, ""
                + ";IEEE754Compatible=true"
                + "");
        }
        // Determine the address for create request
        String createURL = "";
        // Parent entity and property are set when the entity is created inside a navigation
        // property of another entity. The POST then goes to the parent's edit link plus the
        // percent-encoded property name instead of the entity set path.
        EntityValue inParent = entity.getParentEntity();
        Property inProperty = entity.getParentProperty();
        String root =
            options.getCapture()
            ? options.isPartOfBatch()
                /*
                 * When capturing a request inside a change set, the
                 * address is relative. When capturing outside a change
                 * set, it is the service path, like a new top-level
                 * request.
                 */
                ? "" : currentServicePath()
            : currentServiceRoot()
            ;
        if (inParent == null || inProperty == null) {
            // Not part of relationship
            createURL = CharBuffer.join2(
                root, entitySet.getEncodedPath()
            );
        }
        else {
            // Inside a relationship
            if (inParent.isNew()) {
                // The parent is also being created
                // Check for a bound entity in a direct creation
                if (!inParent.hasKey() && inParent.getEditLink() == null) {
                    // Cannot create an entity related to an unknown parent
                    throw DataServiceException.withMessage(""
                        + "Cannot create a new " + entity.getEntityType().getLocalName()
                        + " related to a parent " + inParent.getEntityType().getLocalName()
                        + " because the parent's primary key is unavailable."
                        + "");
                }
                // Ignore "parent is new" for requests inside a batch
                inParent.setNew(false);
            }
            // Path = SalesOrderSet(1L)/ToItems
            createURL = CharBuffer.join3(resolveEditLink(root, inParent, context), "/",
                StringFunction.percentEncode(inProperty.getName()));
        }
        // In capture mode, getHttpRequest returns the request object carried by the options with
        // its method and URL set, instead of opening a new one.
        HttpRequest httpRequest = getHttpRequest("POST", createURL, options);
        int status = 0;
        long t1 = SystemClock.microTime();
        try {
            // captureAfter means the request was already written into a batch and the options'
            // request now holds the part's response, so headers and body are not built again.
            if (!options.getCaptureAfter()) {
                httpRequest.setRequestHeader("Content-Type", contentType);
                httpRequest.setRequestHeader("Accept", contentType);
                boolean preferNoContent = options.getPreferNoContent();
                // Prefer values depend on version and option: 400 and above send return=minimal or
                // return=representation, lower versions send return-no-content or
                // return-content,deep-children. With preferNoContent on, an empty response body is
                // expected.
                httpRequest.setRequestHeader("Prefer", version >= 400
                    ? (preferNoContent ? "return=minimal" : "return=representation")
                    : (preferNoContent ? "return-no-content" : "return-content,deep-children"));
                // Add the requested OData version header
                setODataVersion(httpRequest);
                // Set the text of the request
                httpRequest.setRequestText(content);
            }
            // captureBefore stops here. Per-call headers are copied into the captured request
            // because sendHttpRequest, which would add them, does not run. The finally block still
            // runs and clears the change flags; closeHttpRequest closes the request only if it is
            // active.
            if (options.getCaptureBefore()) {
                httpRequest.getRequestHeaders().addAll(headers);
                return;
            }
            // If the application requested headers, they are already set
            if (!options.getCaptureAfter()) {
                sendHttpRequest(httpRequest, headers, options);
            }
            // Check status for success or failure of HTTP action
            status = httpRequest.getStatus();
            // On failure, the entity's created, updated and deleted flags stay as they were, apart
            // from the change flags cleared in finally. errorAfterClosing closes the request
            // before building the exception.
            if (status < 200 || status > 299) {
                // Throw an exception on HTTP error
                throw errorAfterClosing(httpRequest);
            }
            // Clear client data bindings
            clearBindings(entity);
            // Clear the system flags of the entity
            clearSystemFlags(entity, 1);
            // If bindings included a key, override it again from ID header
            applyNewEntityID(entity,
                httpRequest.getResponseHeader("OData-EntityId")
            );
            // Set the location, resolve properties, and relationships
            parseNewLocation(entity, context,
                httpRequest.getResponseHeader("Location")
            );
            // Recommend loading response if status at or above threshold
            entity.setMustBeReloaded(
                status >= serviceOptions.getLoadIfCreateStatus()
                && serviceOptions.getLoadIfCreateStatus() != 0
            );
            // Set the entity tag for concurrency checks
            entity.setEntityTag(httpRequest.getResponseHeader("ETag"));
            // Load the response into an entity
            String responseText = httpRequest.getResponseText();
            // mustBeReloaded was set just above: true only when the status is at or above
            // loadIfCreateStatus and that threshold is non-zero. For example, threshold 201 with
            // status 201 gives true, and threshold 0 always gives false. A non-empty body is
            // parsed as the created entity and merged in, with positional matching allowed for
            // child lists of equal length.
            if (responseText.length() != 0) {
                // Parse and return the entity
                EntityValue result = getReturnEntity(
                    responseText, entitySet
                );
                mergeReturnedProperties(entity, result, true);
            }
            else if (!options.getPreferNoContent()
                && getServiceOptions().getCreateReturnsContent()
                && entity.getMustBeReloaded()
            ) {
                // Reached when no body came back although content was wanted and a reload is
                // recommended. The warning appears only once, because createReturnsContent is
                // switched off here and this branch then no longer matches.
                if (getServiceOptions().getLogWarnings()) {
                    getLogger().warn(CharBuffer.join3(""
                        + "Response payload is empty for created entity ("
                        , entitySet.getName(), ")."
                        + " As a result, any server-generated properties"
                        + " will not be available to this client."
                        ));
                }
                // Remember not to try it again
                getServiceOptions().setCreateReturnsContent(false);
            }
            // Set entity flags for change status
            entity.setNew(false);
            // After success the entity counts as created, and not as new, updated or deleted. The
            // recursive snapshot then records the current values of the entity and all of its
            // children that have values.
            entity.setCreated(true);
            entity.setUpdated(false);
            entity.setDeleted(false);
            // Remember the values for the entity
            takeSnapshotRecursively(entity);
        }
        finally {
            // Runs on success, failure and captureBefore alike: it closes the request, records the
            // create time only for uncaptured calls, and clears every change flag on the entity
            // tree.
            closeHttpRequest(httpRequest);
            // No metrics for captured requests
            if (!options.getCapture()) {
                long t2 = SystemClock.microTime();
                entitySet.getMetrics().getOnlineCreateEntityTime().add(t2 - t1);
            }
            // Clear request-scoped flags
            clearChangeFlags(entity, Integer.MAX_VALUE);
        }
    }

  

    /**
     * Create a relationship between two existing entities
     *
     * @param from         The source entity of the link
     * @param property     The property identifying the link target
     * @param to           The target entity of the link
     * @param headers      Additional headers for request operations.
     * @param options      Options flags overriding the default behavior
     *                     for batch grouping and other request options
     */
    @Override
    public void createLink(EntityValue from, Property property,
                           EntityValue to, HttpHeaders headers,
                           RequestOptions options) {
        // A collection link is created by a POST to the navigation property's link address;
        // single-valued properties are handed to updateLink, which issues a PUT. The batch check
        // runs first, before metadata is loaded.
        ServiceOptions serviceOptions = getServiceOptions();
        // Decide whether to run in a change set
        if (!options.getCapture() && (options.getUseBatchRequest()
            || serviceOptions.getBatchLinkOperations())
        ) {
            ChangeSet changes = new ChangeSet();
            changes.createLink(from, property, to, headers, options);
            applyChanges(changes);
            return;
        }
        // Get metadata or throw an exception
        requiresMetadata();
        // Use a different request type for 1-to-1 navigation properties
        if (!property.getDataType().isList()) {
            // updateLink receives the same options and makes its own batching and tunneling
            // decisions.
            updateLink(from, property, to, headers, options);
            return;
        }
        // Get the service security token
        acquireToken();
        // Find the source entity set
        EntitySet sourceSet = resolveEntitySet(from);
        // Determine the data format and version
        DataContext context = new JsonContext(this)
            .withExpected(sourceSet).inRequest();
        // Build the request URI
        String encodedProperty = property.getEncodedName();
        String root =
            options.getCapture()
            ? options.isPartOfBatch()
                /*
                 * When capturing a request inside a change set, the
                 * address is relative. When capturing outside a change
                 * set, it is the service path, like a new top-level
                 * request.
                 */
                ? "" : currentServicePath()
            : currentServiceRoot()
             ;
        // Below version 400, "/$links" is inserted before the property; from 400 on, "/$ref" is
        // appended after it. Example with edit path "SalesOrderSet('1')" and property ToItems: the
        // V2 form is "SalesOrderSet('1')/$links/ToItems" and the V4 form is
        // "SalesOrderSet('1')/ToItems/$ref", each following the chosen root.
        String createURL = CharBuffer.join5(
            resolveEditLink(root, from, context)
            , context.getVersionCode() < 400 ? ""
                + "/$links"
                + "" : ""
            , "/", encodedProperty
            , context.getVersionCode() >= 400 ? ""
                + "/$ref"
                + "" : ""
            ); // Path = SalesOrderSet('0500000000')/ToItems
        HttpRequest httpRequest = getHttpRequest("POST", createURL, options);
        long t1 = SystemClock.microTime();
        try {
            if (!options.getCaptureAfter()) {
                // Set the content type header
                httpRequest.setRequestHeader("Content-Type", useContentTypeForLink());
                // Add the requested OData version header
                setODataVersion(httpRequest);
                // Set the text of the request
                String linkContent =
                    useAtomFormat()
                    ? AtomValue.formatLink(to, context).toString()
                    : JsonValue.formatLink(to, context).toString()
                    ;
                httpRequest.setRequestText(linkContent);
            }
            if (options.getCaptureBefore()) {
                httpRequest.getRequestHeaders().addAll(headers);
                return;
            }
            // If the application requested headers, they are already set
            if (!options.getCaptureAfter()) {
                sendHttpRequest(httpRequest, headers, options);
            }
            // Check the response status and close the request
            checkAndClose(httpRequest);
        }
        finally {
            // No metrics for captured requests
            if (!options.getCapture()) {
                // Link times are recorded per entity set and under a name built as
                // "online:<service>.<qualified set name>/<property>".
                long t2 = SystemClock.microTime();
                long linkTime = (t2 - t1);
                sourceSet.getMetrics().getOnlineCreateLinkTime().add(linkTime);
                DataMetric.createLinkTime(CharBuffer.join6(
                    "online:", getServiceName(), ".",
                    sourceSet.getQualifiedName(), "/",
                    property.getName()
                )).add(linkTime);
            }
        }
    }

    /**
     * Create a new media entity in the data service
     *
     * @param entity       The entity to be created
     * @param content      The content to save with the media entity
     * @param headers      Additional headers for request operations.
     * @param options      Options flags overriding the default behavior
     *                     for batch grouping and other request options
     */
    @Override
    public void createMedia(EntityValue entity, StreamBase content, HttpHeaders headers,
                            RequestOptions options) {
        // Computed first, from the caller's values before any server response is merged, so the
        // later patch sends what the caller set rather than what the server returned.
        EntityValue patchProperties = afterCreatePatchProperties(entity);
        // Get metadata or throw an exception
        requiresMetadata();
        // Get the media stream link of the entity
        StreamLink link = entity.getMediaStream();
        // Find the entity set, set bindings, and resolve paths
        EntitySet entitySet = resolveEntitySet(entity);
        PathResolver.resolvePaths(getMetadata(), queryContext(), entity);
        // Check if this is a media entity
        EntityType entityType = entitySet.getEntityType();
        // Only entity types marked as media may be created here; createEntity enforces the
        // reverse.
        if (!entityType.isMedia()) {
            throw DataServiceException.withMessage(""
                + "A non-media entity must be created by the createEntity function,"
                + " not by the createMedia function."
                + "");
        }
        if (!options.getCapture()) {
            // Get the service security token
            acquireToken();
        }
        // If requested, use a change set for the request
        ServiceOptions serviceOptions = getServiceOptions();
        // Media creation batches on the per-call flag or on batchStreamOperations. When the change
        // set is written, writeEntityValueRequestInMimeBatch requires the media stream to hold
        // inline data.
        boolean useBatch = !options.getCapture() && (options.getUseBatchRequest()
            || serviceOptions.getBatchStreamOperations());
        if (useBatch) {
            ChangeSet changes = new ChangeSet();
            changes.createMedia(entity, content, headers, options);
            applyChanges(changes);
            return;
        }
        // Determine the data format and version
        DataContext context = entityContext(entitySet);
        int version = getSelectedVersionCode();
        // Determine the address for create request
        String createURL = "";
        EntityValue inParent = entity.getParentEntity();
        Property inProperty = entity.getParentProperty();
        String root =
            options.getCapture()
            ? options.isPartOfBatch()
                /*
                 * When capturing a request inside a change set, the
                 * address is relative. When capturing outside a change
                 * set, it is the service path, like a new top-level
                 * request.
                 */
                ? "" : currentServicePath()
            : currentServiceRoot()
             ;
        if (inParent == null || inProperty == null) {
            // Not part of relationship
            createURL = CharBuffer.join2(
                root, entitySet.getEncodedPath()
            );
        }
        else {
            // Inside a relationship
            if (inParent.isNew()) {
                // The parent is also being created
                // Check for a bound entity in a direct creation
                if (!inParent.hasKey() && inParent.getEditLink() == null) {
                    // Cannot create an entity related to an unknown parent
                    throw DataServiceException.withMessage(""
                        + "Cannot create a new " + entity.getEntityType().getLocalName()
                        + " related to a parent " + inParent.getEntityType().getLocalName()
                        + " because the parent's primary key is unavailable."
                        + "");
                }
                // Ignore "parent is new" for requests inside a batch
                inParent.setNew(false);
            }
            // Path = SalesOrderSet(1L)/ToItems
            createURL = CharBuffer.join3(resolveEditLink(root, inParent, context), "/",
                StringFunction.percentEncode(inProperty.getName()));
        }
        HttpRequest httpRequest = getHttpRequest("POST", createURL, options);
        // Stays empty for a captureAfter call, where the content branch below is skipped; the link
        // and content then receive an empty media type after success.
        String mediaType = "";
        // Metric for the media creation time
        DataMetric metric = DataMetric.createMediaTime(CharBuffer.join4(
            "online:", getServiceName(), "/",
            entitySet.getName()
        ));
        // Media creation time uses one metric per entity set, e.g. "online:Sales/Pictures", and is
        // recorded in finally for captured and sent requests alike.
        long t1 = SystemClock.microTime();
        try {
            if (!options.getCaptureAfter()) {
                // ByteStream and CharStream are the only accepted content types. The media type
                // comes from the stream itself, then the entity's media stream, then a binary or
                // UTF-8 text default. With captureBefore the whole stream is read into request
                // data, which the batch writer copies into the MIME part; otherwise the stream is
                // attached for sending.
                if (content instanceof ByteStream) {
                    ByteStream byteContent = (ByteStream)content;
                    // Let the stream override the entity default type
                    mediaType = StringDefault.ifNull(byteContent.getMediaType(),
                        StringDefault.ifNull(entity.getMediaStream().getMediaType(),
                            "application/binary"
                            ));
                    if (options.getCaptureBefore()) {
                        httpRequest.setRequestData(byteContent.readAndClose());
                    }
                    else {
                        httpRequest.setRequestBytes(byteContent);
                    }
                }
                else if (content instanceof CharStream) {
                    CharStream charContent = (CharStream)content;
                    // Let the stream override the entity default type
                    mediaType = StringDefault.ifNull(charContent.getMediaType(),
                        StringDefault.ifNull(entity.getMediaStream().getMediaType(),
                            "text/plain;charset=utf-8"
                            ));
                    if (options.getCaptureBefore()) {
                        httpRequest.setRequestData(
                            ByteStream.fromText(charContent).readAndClose()
                        );
                    }
                    else {
                        httpRequest.setRequestChars(charContent);
                    }
                }
                else {
                    // Unsupported stream type
                    throw errorWithMessage(""
                        + "The content stream passed to DataService.createMedia"
                        + " must be a ByteStream or a CharStream."
                        + "");
                }
                // Set the content type header
                httpRequest.setRequestHeader("Content-Type", mediaType);
                // Accept uses the entity payload type, since a successful create may return the
                // created entity.
                httpRequest.setRequestHeader("Accept", useContentType());
                boolean preferNoContent = options.getPreferNoContent();
                httpRequest.setRequestHeader("Prefer", version >= 400
                    ? (preferNoContent ? "return=minimal" : "return=representation")
                    : (preferNoContent ? "return-no-content" : "return-content"));
                // Add the requested OData version header
                setODataVersion(httpRequest);
            }
            if (options.getCaptureBefore()) {
                httpRequest.getRequestHeaders().addAll(headers);
                return;
            }
            // If the application requested headers, they are already set
            if (!options.getCaptureAfter()) {
                // Stream content requires streaming, if enabled
                httpRequest.setStreamRequest(getNetworkOptions().getStreamUploads());
                sendHttpRequest(httpRequest, headers, options);
            }
            // Close the content stream after sending the data
            content.close();
            // Check status for success or failure of HTTP action
            int status = httpRequest.getStatus();
            // The content stream was closed just before this check, after the send or after the
            // captured response was handed in. If sending throws, that close is skipped and only
            // the request is closed in finally.
            if (status < 200 || status > 299) {
                // Throw an exception on HTTP error
                throw errorAfterClosing(httpRequest);
            }
            // The media type is recorded on the link and on the content stream only after a 2xx
            // status.
            link.setMediaType(mediaType);
            content.setMediaType(mediaType);
            // Clear the system flags of the entity
            clearSystemFlags(entity, 1);
            // Set the location, resolve properties, and relationships
            applyNewEntityID(entity,
                httpRequest.getResponseHeader("OData-EntityId")
            );
            parseNewLocation(entity, context,
                httpRequest.getResponseHeader("Location")
            );
            // Update the entity tag
            String createdETag = httpRequest.getResponseHeader("ETag");
            if (createdETag != null) {
                entity.setEntityTag(createdETag);
            }
            // Load the response into an entity
            String responseText = httpRequest.getResponseText();
            // With no body, the request is closed before loadEntity runs, so the reload's own
            // request does not find this one still open on the thread and trigger the
            // leftover-request warning.
            if (responseText.length() != 0) {
                // Parse and return the entity
                EntityValue result = getReturnEntity(responseText, entitySet);
                mergeReturnedProperties(entity, result, true);
            }
            else {
                // No response case
                closeHttpRequest(httpRequest);
                // Reload the entity for required generated properties
                DataService service = new DataService(this);
                service.loadEntity(entity);
            }
            // Copy the entity tag of the media stream to the content
            content.setEntityTag(link.getEntityTag());
            // Set entity flags for change status
            entity.setNew(false);
            // From here the entity counts as created. Only the top entity is snapshotted, unlike
            // createEntity's recursive snapshot, and paths are resolved again afterwards.
            entity.setCreated(true);
            entity.setUpdated(false);
            entity.setDeleted(false);
            // Remember the values for the entity
            entity.takeSnapshot();
            // Resolve bindings again after taking snapshot
            PathResolver.resolvePaths(getMetadata(), queryContext(), entity);
        }
        finally {
            closeHttpRequest(httpRequest);
            long t2 = SystemClock.microTime();
            metric.add(t2 - t1);
        }
        // Runs after the finally block, once the create has completed. updateAfterCreateMedia
        // prepares the entity's old values so the update sends only the retained properties; it
        // returns false when nothing was retained, and the patch is then skipped.
        if (serviceOptions.getPatchAfterCreateMedia()
            && updateAfterCreateMedia(entity, patchProperties)
        ) {
            // Patch the remaining properties and mark the entity as updated
            updateEntity(entity, HttpHeaders.empty, RequestOptions.none);
            entity.setUpdated(true);
        }
    }

    /**
     * Return the path of the data service without the protocol,
     * domain, or port, but including the version and service label
     *
     * @return Relative path within the domain
     */
    String currentServicePath() {
        String url = currentServiceRoot();
        int colon = StringFunction.indexOf(url, "://");
        if (colon != -1) {
            // Start scanning for slash after protocol ':' '/' '/'
            int slash = StringFunction.indexOf(url, "/", colon + 3);
            if (slash != -1) {
                // Return the path without protocol, domain, or port
                url = StringFunction.substring(url, slash);
            }
            else {
                // The inner URL has no slash, like http://hostname
                url = "/";
            }
        }
        // Add a leading slash, if required
        if (!StringFunction.startsWith(url, "/")) {
            url = CharBuffer.join2("/", url);
        }
        // Add a trailing slash, if required
        if (!StringFunction.endsWith(url, "/")) {
            url = CharBuffer.join2(url, "/");
        }
        return url;
    }

    /**
     * Return the URL for the current service to use from within a batch
     *
     * @return Current URL or redirect for the data service
     */
    String currentServiceRoot() {
        // The lock pairs with setServiceRoot, which replaces the location and clears the redirect.
        // A redirect learned by pingServer or from a $metadata redirect takes precedence over the
        // location.
        synchronized (this) {
            // Use a redirect if one is received in the protocol
            return StringDefault.ifNull(_redirect, _location);
        }
    }

    /**
     * Return a set of the types in the schema
     *
     * @param xml Schema document element
     * @return Map of definitions in the schema, by type name
     */
    private XmlElementMap definedTypes(XmlDocument xml) {
        // Scans every schema under every DataServices element. Elements whose local name ends in
        // "Type" (EntityType, ComplexType, EnumType and so on) or equals TypeDefinition are keyed
        // by "<namespace>.<Name>". Name is read for each child before the kind check, and a later
        // duplicate name replaces an earlier one.
        XmlElementMap types = new XmlElementMap();
        XmlElementList dsList = xml.getRootElement().elementsNamed("DataServices");
        for (int dsIndex = 0, dsCount = dsList.length(); dsIndex < dsCount; dsIndex++) {
            XmlElement ds = dsList.get(dsIndex);
            // Check in case there are multiple services
            XmlElementList schemaList = ds.elementsNamed("Schema");
            for (int schemaIndex = 0, schemaCount = schemaList.length();
                schemaIndex < schemaCount; schemaIndex++
            ) {
                XmlElement schema = schemaList.get(schemaIndex);
                String namespace = schema.getRequiredAttribute("Namespace");
                XmlElementList elementList = schema.getElements();
                for (int elementIndex = 0, elementCount = elementList.length();
                    elementIndex < elementCount; elementIndex++
                ) {
                    XmlElement element = elementList.get(elementIndex);
                    String kind = element.getLocalName();
                    String name = element.getRequiredAttribute("Name");
                    if (StringFunction.endsWith(kind, "Type")
                        || StringOperator.equal(kind, "TypeDefinition")
                    ) {
                        String qualifiedName = CharBuffer.join3(namespace, ".", name);
                        types.set(qualifiedName, element);
                    }
                }
            }
        }
        return types;
    }

    /**
     * Delete entities from the data service by query
     *
     * @param query        Trimmed data query
     * @param headers      Additional headers for request operations.
     * @param options      Options flags overriding the default behavior
     *                     for batch grouping and other request options
     */
    @Override
    public void deleteByQuery(DataQuery query, HttpHeaders headers, RequestOptions options) {
        // Get metadata or throw an exception
        requiresMetadata();
        // Get the service security token
        acquireToken();
        // Execute the query and get the results
        EntityValueList entities = executeQuery(query, headers, options).getEntityList();
        // The query runs first with the caller's headers and options. With batch support, all
        // deletions go into one change set sent as a single batch. Otherwise entities are deleted
        // one by one, and the first failure stops the rest, leaving the earlier deletions done.
        if (getServiceOptions().getSupportsBatch()) {
            ChangeSet deletions = new ChangeSet();
            for (int entityIndex = 0, entityCount = entities.length();
                entityIndex < entityCount; entityIndex++
            ) {
                EntityValue entity = entities.get(entityIndex);
                // Add each result to the change set for deletion
                deletions.deleteEntity(entity, headers, options);
            }
            // Apply the change set requests as a batch
            applyChanges(deletions);
        }
        else {
            for (int entityIndex = 0, entityCount = entities.length();
                entityIndex < entityCount; entityIndex++
            ) {
                EntityValue entity = entities.get(entityIndex);
                // Delete each result individually
                deleteEntity(entity, headers, options);
            }
        }
    }

    /**
     * Delete an entity from the data service
     *
     * @param entity       The entity to be deleted
     * @param headers      Additional headers for request operations.
     * @param options      Options flags overriding the default behavior
     *                     for batch grouping and other request options
     */
    @Override
    public void deleteEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        // A new entity can be deleted only if it has a key or an edit link to address it. The new
        // flag is then cleared so the request is built as for an existing entity.
        if (entity.isNew()) {
            // Check for a bound entity in a direct creation
            if (!entity.hasKey() && entity.getEditLink() == null) {
                // Cannot delete an entity related to an unknown key
                throw DataServiceException.withMessage(""
                    + "Cannot delete a new " + entity.getEntityType().getLocalName()
                    + " because the primary key is unavailable."
                    + "");
            }
            // Ignore "entity is new" for requests inside a batch
            entity.setNew(false);
        }
        // Get metadata or throw an exception
        requiresMetadata();
        // Find the entity set for the entity
        EntitySet entitySet = resolveEntitySet(entity);
        // Get the service security token
        if (!options.getCapture()) {
            acquireToken();
        }
        // If requested, use a change set for the request even for delete
        ServiceOptions serviceOptions = getServiceOptions();
        NetworkOptions networkOptions = getNetworkOptions();
        // Tunneling applies when DELETE is listed among the tunneled methods: the request goes out
        // as a POST with the tunneling header set to DELETE. If tunneling is listed but not
        // allowed and the service supports batches, the deletion is sent in a change set instead.
        boolean useTunneling = networkOptions.getTunneledMethods().includes("DELETE");
        boolean allowTunneling = networkOptions.getAllowTunneling();
        boolean useBatch = !options.getCapture() && (options.getUseBatchRequest()
            || serviceOptions.getBatchEntityOperations()
            || (useTunneling && serviceOptions.getSupportsBatch() && !allowTunneling));
        if (useBatch) {
            ChangeSet changes = new ChangeSet();
            changes.deleteEntity(entity, headers, options);
            applyChanges(changes);
            return;
        }
        // Determine the data format and version
        DataContext context = entityContext(entitySet).inRequest();
        String root =
            options.getCapture()
            ? options.isPartOfBatch()
                /*
                 * When capturing a request inside a change set, the
                 * address is relative. When capturing outside a change
                 * set, it is the service path, like a new top-level
                 * request.
                 */
                ? "" : currentServicePath()
            : currentServiceRoot()
             ;
        String deleteURL = resolveEditLink(root, entity, context);
        HttpRequest httpRequest = useTunneling
            ? getHttpRequest("POST", deleteURL, options)
            : getHttpRequest("DELETE", deleteURL, options);
        if (useTunneling) {
            httpRequest.setRequestHeader(networkOptions.getTunnelingHeader(), "DELETE");
        }
        long t1 = SystemClock.microTime();
        try {
            if (!options.getCaptureAfter()) {
                // Use entity tag for concurrency, if enabled
                String entityTag = entity.getEntityTag();
                // If-Match is sent only when the entity holds a tag and deleteWithEntityTag is on,
                // so the service can reject the delete when its copy no longer matches that tag.
                if (entityTag != null && serviceOptions.getDeleteWithEntityTag()) {
                    httpRequest.setRequestHeader("If-Match", entityTag);
                }
                // Add the requested OData version header
                setODataVersion(httpRequest);
            }
            if (options.getCaptureBefore()) {
                httpRequest.getRequestHeaders().addAll(headers);
                return;
            }
            // If the application requested headers, they are already set
            if (!options.getCaptureAfter()) {
                sendHttpRequest(httpRequest, headers, options);
            }
            // Check status for success or failure of HTTP action
            int status = httpRequest.getStatus();
            if (status < 200 || status > 299) {
                // Throw an exception on HTTP error
                throw errorAfterClosing(httpRequest);
            }
            // Set entity flags for change status
            entity.setNew(false);
            entity.setCreated(false);
            entity.setUpdated(false);
            // On success the entity is marked deleted; on failure its flags stay as they were.
            entity.setDeleted(true);
        }
        finally {
            closeHttpRequest(httpRequest);
            // No metrics for captured requests
            if (!options.getCapture()) {
                long t2 = SystemClock.microTime();
                entitySet.getMetrics().getOnlineDeleteEntityTime().add(t2 - t1);
            }
        }
    }
    @Override
    public void deleteLink(EntityValue from, Property property, EntityValue to, HttpHeaders headers, RequestOptions options)
    {
        ServiceOptions serviceOptions = getServiceOptions();
        // Batch decisions happen twice: first for explicit or configured link batching, then,
        // after metadata and the token, for a tunneled DELETE that may not tunnel directly.
        if (!options.getCapture() && (options.getUseBatchRequest() || serviceOptions.getBatchLinkOperations()))
        {
            ChangeSet changes = new ChangeSet();
            changes.deleteLink(from, property, to, headers, options);
            applyChanges(changes);
            return;
        }

        requiresMetadata();
        acquireToken();
        EntitySet sourceSet = resolveEntitySet(from);

        ServiceOptions currentServiceOptions = getServiceOptions();
        NetworkOptions networkOptions = getNetworkOptions();
        boolean useTunneling = networkOptions.getTunneledMethods().includes("DELETE");
        boolean useBatch = !options.getCapture() && useTunneling && currentServiceOptions.getSupportsBatch() && !networkOptions.getAllowTunneling();

        if (useBatch)
        {
            ChangeSet tunnelChanges = new ChangeSet();
            tunnelChanges.deleteLink(from, property, to, headers, options);
            applyChanges(tunnelChanges);
            return;
        }

        DataContext context = new JsonContext(this).withExpected(sourceSet).inRequest();
        String encodedProperty = property.getEncodedName();
        String root = options.getCapture() ? (options.isPartOfBatch() ? "" : currentServicePath()) : currentServiceRoot();
        String deleteURL = resolveEditLink(root, from, context);

        boolean isList = property.getDataType().isList();
        // Removing one member of a collection link needs the target's key or canonical URL, so an
        // undefined target is refused for list properties. For single-valued properties the target
        // is not part of the address.
        if (isList && to.getEntityType() == EntityType.undefined)
        {
            throw UsageException.withMessage(CharBuffer.join5("The deleteLink function cannot be used with one-to-many relationship '", property.getName(), "' in entity type '", from.getEntityType().getName(), "' when the target entity is undefined."));
        }

        if (context.getVersionCode() >= 400)
        {
            deleteURL = CharBuffer.join5(deleteURL, "/", encodedProperty, "/$ref", isList ? CharBuffer.join2("?$id=", QueryFormatter.formatCanonicalURL(to, context)) : "");
        }
        else
        {
            deleteURL = CharBuffer.join4(deleteURL, "/$links/", encodedProperty, isList ? QueryFormatter.formatEntityKey(to.getEntityKey(), to.getEntityType(), context) : "");
        }

        HttpRequest httpRequest = null;
        if (useTunneling)
        {
            httpRequest = getHttpRequest("POST", deleteURL, options);
            httpRequest.setRequestHeader(networkOptions.getTunnelingHeader(), "DELETE");
        }
        else
        {
            httpRequest = getHttpRequest("DELETE", deleteURL, options);
        }

        httpRequest = NullableObject.getValue(httpRequest);

        long t1 = SystemClock.microTime();

        try
        {
            if (!options.getCaptureAfter())
            {
                setODataVersion(httpRequest);
            }

            if (options.getCaptureBefore())
            {
                httpRequest.getRequestHeaders().addAll(headers);
                return;
            }

            if (!options.getCaptureAfter())
            {
                sendHttpRequest(httpRequest, headers, options);
            }

            // A 2xx status closes the request; any other status becomes the thrown error. A link
            // deletion changes no entity flags.
            checkAndClose(httpRequest);
        }
        finally
        {
            if (!options.getCapture())
            {
                long t2 = SystemClock.microTime();
                long linkTime = t2 - t1;
                sourceSet.getMetrics().getOnlineDeleteLinkTime().add(t2 - t1);
                DataMetric.deleteLinkTime(CharBuffer.join6("online:", getServiceName(), ".", sourceSet.getQualifiedName(), "/", property.getName())).add(linkTime);
            }
        }
    }

    /**
     * Builds a query that invokes an ad-hoc action aimed at the given resource path instead of a
     * metadata-defined method: HTTP method DELETE, not a function, no parameters and an unknown
     * return type. Its metrics are wired to the service-wide online method metrics.
     */
    private DataQuery deleteRepeatability(String resource)
    {
        DataMethod method = _new1(false, "DELETE", true, ParameterList.empty, DataType.unknown);
        DataMethodMetrics metrics = method.getMetrics();
        String onlineComponent = CharBuffer.join2("online:", getServiceName());
        metrics.setOnlineExecuteMethodTime(DataMetric.executeMethodTime(onlineComponent));
        metrics.setOnlineMethodResultBytes(DataMetric.methodResultBytes(onlineComponent));
        metrics.setOnlineMethodResultBytes_gzip(DataMetric.methodResultBytes_gzip(onlineComponent));
        DataQuery query = new DataQuery().invoke(method).withURL(resource);

        return query;
    }
    
    /**
     * Runs the DELETE for one request ID through executeQuery with no options, so the provider's
     * method batching settings apply; the result is discarded.
     */
    public void deleteRepeatableRequest(GuidValue requestID)
    {
        DataQuery action = deleteWithRequestID(requestID); 
        Ignore.valueOf_any(executeQuery(action, HttpHeaders.empty, RequestOptions.none));
    }

    public void deleteRepeatableRequests(GuidValueList requestIDs)
    {
        ServiceOptions serviceOptions = getServiceOptions();

        // No request IDs: use clientID to delete repeatable requests
        if (requestIDs == null)
        {
            // With no IDs given, all repeatable requests of the configured client are deleted in
            // one call; a missing client ID is an error.
            GuidValue clientID = serviceOptions.getRepeatabilityClientID();
            if (clientID == null)
            {
                throw DataServiceException.withMessage("Bulk deletion of repeatable requests was requested but ServiceOptions.repeatabilityClientID is not set!");
            }

            DataQuery action = deleteWithClientID(clientID);
            Ignore.valueOf_any(executeQuery(action, HttpHeaders.empty, RequestOptions.none));
        }
        // Request IDs with batch support: delete them in one batch
        else if (serviceOptions.getSupportsBatch() || serviceOptions.getSupportsBatchForRepeatabilityDeletion())
        {
            // Every request-ID deletion goes into one change set of one batch, and a change-set
            // failure recorded by the response processing is rethrown.
            RequestBatch batch = new RequestBatch();
            ChangeSet changes = new ChangeSet();

            int requestID_count = requestIDs.length();
            for (int requestID_index = 0; requestID_index < requestID_count; requestID_index++)
            {
                GuidValue requestID = requestIDs.get(requestID_index);
                DataQuery batchAction = deleteWithRequestID(requestID);
                changes.addAction(batchAction);
            }

            batch.addChanges(changes);
            processBatch(batch, HttpHeaders.empty, RequestOptions.none);

            DataServiceException error = changes.getError();
            if (error != null)
            {
                throw error;
            }
        }
        // Without batch: delete single request IDs
        else
        {
            int requestIdCount = requestIDs.length();
            for (int requestIdIndex = 0; requestIdIndex < requestIdCount; requestIdIndex++)
            {
                GuidValue requestIdItem = requestIDs.get(requestIdIndex);
                deleteRepeatableRequest(requestIdItem);
            }
        }
    }

    @Override
    public void deleteStream(EntityValue entity, StreamLink link, HttpHeaders headers, RequestOptions options)
    {
        // The media stream of a media entity cannot be deleted on its own; only its other stream
        // properties can.
        if (entity.getEntityType().isMedia() && entity.getMediaStream() == link)
        {
            throw errorWithMessage(CharBuffer.join3("Calling deleteStream is not allowed for mediaStream for entity type ", entity.getEntityType().getQualifiedName(), ". If you would like to delete the media entity, call the deleteEntity method."));
        }

        // The link's stream property must be declared on the entity type, matched by qualified
        // name, and must be nullable, because deleting it leaves the property without content.
        PropertyList entityStreamProperties = List_filter_PropertyList.call(entity.getEntityType().getStreamProperties(), p -> StringOperator.equal(p.getQualifiedName(), link.getStreamProperty().getQualifiedName()));
        if (entityStreamProperties.length() == 0)
        {
            throw errorWithMessage(CharBuffer.join5("Entity type ", entity.getEntityType().getQualifiedName(), " does not have a stream link ", link.getStreamProperty().getQualifiedName(), "."));
        }
        Property streamProperty = entityStreamProperties.get(0);
        if (!streamProperty.isNullable())
        {
            throw errorWithMessage(CharBuffer.join3("Calling deleteStream for the property ", link.getStreamProperty().getQualifiedName(), " is not allowed as it is not nullable."));
        }

        requiresMetadata();
        if (!options.getCapture())
        {
            acquireToken();
        }
        Ignore.valueOf_any(resolveEntitySet(entity));
        PathResolver.resolvePaths(getMetadata(), queryContext(), entity);

        ServiceOptions serviceOptions = getServiceOptions();
        NetworkOptions networkOptions = getNetworkOptions();
        boolean useTunneling = networkOptions.getTunneledMethods().includes("DELETE");
        // Same batching rule as deleteEntity: an explicit request, batchEntityOperations, or a
        // tunneled DELETE that may not tunnel directly while the service supports batches.
        boolean useBatch = !options.getCapture() && (options.getUseBatchRequest() || serviceOptions.getBatchEntityOperations() || (useTunneling && serviceOptions.getSupportsBatch() && !networkOptions.getAllowTunneling()));

        if (useBatch)
        {
            ChangeSet changes = new ChangeSet();
            changes.deleteStream(entity, link, headers, options);
            applyChanges(changes);
            return;
        }

        // The stream is addressed by its edit link, or failing that its value path, appended to
        // the root; with neither, the call fails.
        String editLink = link.getEditLink();
        if (editLink == null)
        {
            editLink = link.getValuePath();
        }

        if (editLink == null)
        {
            throw errorWithMessage("deleteStream: no edit link!");
        }

        String linkUrl = NullableString.getValue(editLink);
        String root = options.getCapture() ? (options.isPartOfBatch() ? "" : currentServicePath()) : currentServiceRoot();
        String deleteURL = CharBuffer.join2(root, linkUrl);

        HttpRequest httpRequest = null;
        if (useTunneling)
        {
            httpRequest = getHttpRequest("POST", deleteURL, options);
            httpRequest.setRequestHeader(networkOptions.getTunnelingHeader(), "DELETE");
        }
        else
        {
            httpRequest = getHttpRequest("DELETE", deleteURL, options);
        }

        httpRequest = NullableObject.getValue(httpRequest);

        DataMetric metric = DataMetric.deleteStreamTime(CharBuffer.join4("online:", getServiceName(), "/", link.metricBaseName()));
        long t1 = SystemClock.microTime();

        try
        {
            if (!options.getCaptureAfter())
            {
                // The link's tag, if any, guards the deletion with If-Match.
                String entityTag = link.getEntityTag();
                if (entityTag != null)
                {
                    httpRequest.setRequestHeader("If-Match", entityTag);
                }

                setODataVersion(httpRequest);
            }

            if (options.getCaptureBefore())
            {
                httpRequest.getRequestHeaders().addAll(headers);
                return;
            }

            if (!options.getCaptureAfter())
            {
                sendHttpRequest(httpRequest, headers, options);
            }

            int status = httpRequest.getStatus();
            if (status < 200 || status > 299)
            {
                throw errorAfterClosing(httpRequest);
            }
            // A deleted stream has no tag, so the link's stored tag is cleared.
            link.setEntityTag(null);
        }
        finally
        {
            closeHttpRequest(httpRequest);
            if (!options.getCapture())
            {
                long t2 = SystemClock.microTime();
                metric.add(t2 - t1);
            }
        }
    }

    private DataQuery deleteWithClientID(GuidValue clientID)
    {
        // Resource paths are the repeatability endpoints followed by the GUID text, e.g.
        // "$RepeatableRequestsWithClientID/<guid>".
        return deleteRepeatability(CharBuffer.join2("$RepeatableRequestsWithClientID/", ObjectFunction.toString(clientID)));
    }

    private DataQuery deleteWithRequestID(GuidValue requestID)
    {
        return deleteRepeatability(CharBuffer.join2("$RepeatableRequestWithRequestID/", ObjectFunction.toString(requestID)));
    }

    public DeltaStream deltaStream(DataQuery query)
    {
        return deltaStream(query, HttpHeaders.empty, RequestOptions.none);
    }

    public DeltaStream deltaStream(DataQuery query, HttpHeaders headers)
    {
        return deltaStream(query, headers, RequestOptions.none);
    }

    /**
     * query.stream() asks for a streamed response, so executeQuery returns a delta stream that
     * reads the response as it arrives instead of a parsed list.
     */
    public DeltaStream deltaStream(DataQuery query, HttpHeaders headers, RequestOptions options)
    {
        setCurrentFunction("deltaStream");
        return executeQuery(query.stream(), headers, options).getDeltaStream();
    }

    @Override
    public ByteStream downloadMedia(EntityValue entity, HttpHeaders headers, RequestOptions options)
    {
        // The function name is set after downloadStream returns, while its request is still open
        // and current, so a later leftover-request warning can name downloadMedia.
        ByteStream stream = downloadStream(entity, entity.getMediaStream(), headers, options);
        setCurrentFunction("downloadMedia");

        return stream;
    }

    @Override
    public ByteStream downloadStream(EntityValue entity, StreamLink link, HttpHeaders headers, RequestOptions options)
    {
        // No token is fetched and there is no batch path here: the GET is sent directly.
        requiresMetadata();
        Ignore.valueOf_any(resolveEntitySet(entity));
        PathResolver.resolvePaths(getMetadata(), queryContext(), entity);

        EntityType entityType = entity.getEntityType();

        // Address precedence: read link, then edit link, then value path. The chosen path is
        // appended to the current root.
        String readLink = link.getReadLink();
        if (readLink == null) readLink = link.getEditLink();
        if (readLink == null) readLink = link.getValuePath();
        if (readLink == null)
        {
            throw errorWithMessage("downloadStream: no read link!");
        }

        String readUrl = NullableString.getValue(readLink);
        String contentURL = CharBuffer.join2(currentServiceRoot(), readUrl);

        HttpRequest httpRequest = getHttpRequest("GET", contentURL, options);

        // Time goes to the media download metric when the link is the media stream of a media
        // entity, and to the stream download metric otherwise.
        DataMetric metric = entityType.isMedia() && link.getStreamProperty() == entityType.getMediaProperty() ?
            DataMetric.downloadMediaTime(CharBuffer.join4("online:", getServiceName(), "/", link.metricBaseName())) :
            DataMetric.downloadStreamTime(CharBuffer.join4("online:", getServiceName(), "/", link.metricBaseName()));
        long t1 = SystemClock.microTime();

        NetworkOptions networkOptions = getNetworkOptions();
        httpRequest.setStreamResponse(networkOptions.getStreamDownloads());
        setODataVersion(httpRequest);

        // If sending throws, the elapsed time is still recorded before rethrowing; sendHttpRequest
        // has already closed the request.
        try
        {
            sendHttpRequest(httpRequest, headers, options);
        }
        catch (RuntimeException error)
        {
            metric.add(SystemClock.microTime() - t1);
            throw error;
        }

        int status = httpRequest.getStatus();
        // Only 200 and 204 are accepted. Any other status, including other 2xx codes, is turned
        // into an error after closing.
        if (status != 200 && status != 204)
        {
            metric.add(SystemClock.microTime() - t1);
            throw errorAfterClosing(httpRequest);
        }

        // 204 means no content: the request is closed and ByteStream.none is returned.
        if (status == 204)
        {
            closeHttpRequest(httpRequest);
            return ByteStream.none;
        }

        String mediaType = httpRequest.getResponseHeader("Content-Type");
        ByteStream responseBytes = ByteStream.empty;
        // Response data the request has already buffered is wrapped as bytes; otherwise the live
        // response stream is used.
        if (httpRequest.hasResponseData())
            responseBytes = ByteStream.fromBinary(httpRequest.getResponseData());
        else
            responseBytes = httpRequest.getResponseBytes();
        setCurrentFunction("downloadStream");  
        String entityTag = httpRequest.getResponseHeader("ETag");
        link.setEntityTag(entityTag);
        link.setMediaType(mediaType);
 
        // The request is not closed here. It is handed to the returned GetByteStream together with
        // the metric, start time, media type and tag; the link's tag and media type are updated
        // before returning.
        return _new2(this, metric, httpRequest, mediaType, t1, responseBytes, entityTag);
    }

    public DataContext entityContext(EntitySet entitySet)
    {
        return entityContext(entitySet, null, 0, 0);
    }

    public DataContext entityContext(EntitySet entitySet, StructureType derivedType)
    {
        return entityContext(entitySet, derivedType, 0, 0);
    }

    public DataContext entityContext(EntitySet entitySet, StructureType derivedType, int format)
    {
        return entityContext(entitySet, derivedType, format, 0);
    }

    public DataContext entityContext(EntitySet entitySet, StructureType derivedType, int format, int version)
    {
        ServiceOptions options = getServiceOptions();

        // A version of 0 selects the configured or metadata version. Format 1, or the Atom data
        // format option, selects an Atom context; otherwise a JSON context is built.
        int versionCode = version != 0 ? version : getSelectedVersionCode();
        boolean allowAliasFlag = options.getSupportsAlias();
        DataContext context = (format == 1 || useAtomFormat()) 
            ?
            new AtomContext(this)
                .withExpected(entitySet, derivedType)
                .withVersion(versionCode)
                .allowAlias(allowAliasFlag)
            :
            new JsonContext(this)
                .withExpected(entitySet, derivedType)
                .withVersion(versionCode)
                .allowAlias(allowAliasFlag)
        ;

        ServiceOptions serviceOptions = getServiceOptions();
        // Bind options come from ServiceOptions and from the entity set's OpenAPI-compatible flag.
        // Each call builds a new context, so callers can add bits without affecting other
        // requests.
        context.setBindOption(16384, serviceOptions.getIeee754Compatible());
        context.setBindOption(16777216, entitySet.getOpenAPICompatibleClient());
        context.setBindOption(4194304, serviceOptions.getKeyAsSegment());
        context.setEntityListWrapper(serviceOptions.getEntityListWrapper());
        context.setEntityValueWrapper(serviceOptions.getEntityValueWrapper());

        context.setAvoidInPaths(options.getAvoidInPaths());

        return context;
    }

    public EntityStream entityStream(DataQuery query)
    {
        return entityStream(query, HttpHeaders.empty, RequestOptions.none);
    }

    public EntityStream entityStream(DataQuery query, HttpHeaders headers)
    {
        return entityStream(query, headers, RequestOptions.none);
    }

    public EntityStream entityStream(DataQuery query, HttpHeaders headers, RequestOptions options)
    {
        // Wraps the delta stream from deltaStream in an EntityStream and records the function name
        // for the leftover-request warning.
        EntityStream stream = new EntityStream(deltaStream(query, headers, options));
        setCurrentFunction("entityStream");

        return stream;
    }

    private DataServiceException errorAfterClosing(HttpRequest request)
    {
        // Turns a failed response into a DataServiceException, trying to read an OData error body.
        // It is also used on unsent HttpRequest objects filled from batch parts, so it relies only
        // on status, status text, response text and headers.
        int status = request.getStatus();
        String statusText = request.getStatusText();
        // An empty status text is filled with the standard reason phrase for the code.
        if (statusText.length() == 0) statusText = HttpStatusText.forCode(status);
        String responseText = StringFunction.trim(request.getResponseText());
        // The response text is read before closing, and the request is closed before any parsing,
        // so a parse failure cannot leave it open.
        closeHttpRequest(request);

        DataServiceException error = DataServiceException.withStatus(status, responseText);

        String language = request.getResponseHeader("Content-Language");

        boolean looksLikeJSON = StringFunction.startsWith(responseText, "{");
        boolean looksLikeXML = StringFunction.startsWith(responseText, "<");

        // XML only counts if its root element is an "error" element
        if (looksLikeXML)
        {
            // XML counts only if the root element is an error element. An XML declaration "<?xml
            // ... ?>" is skipped up to the next "<", and the tag name runs to the first space
            // within the tag. Example: "<m:error xmlns:m=...>" yields "m:error", which ends with
            // ":error"; "<html>" yields "html" and is not treated as an error body.
            int start = 0;
            if (StringFunction.startsWith(responseText, "<?xml"))
            {
                int end = StringFunction.indexOf(responseText, "?>", 5);
                if (end != -1)
                {
                    start = StringFunction.indexOf(responseText, "<", end + 2);
                    looksLikeXML = start >= 0;
                }
                else
                {
                    looksLikeXML = false;
                }
            }

            if (looksLikeXML)
            {
                int tagEnd = StringFunction.indexOf(responseText, ">", start + 1);
                if (tagEnd != -1)
                {
                    String tag = StringFunction.beforeFirst(StringFunction.substring(responseText, start + 1, tagEnd), " ");
                    looksLikeXML = StringOperator.equal(tag, "error") || StringFunction.endsWith(tag, ":error");
                }
                else
                {
                    looksLikeXML = false;
                }
            }
        }

        if (looksLikeJSON)
        {
            try
            {
                JsonObject json = JsonElement.parseObject(responseText);

                // non-compliant errors with a top-level "Message" instead of an "error" member
                if (!json.has("error") && json.has("Message"))
                {
                    // Example: {"Message":"Bad key","Detail":"x"} becomes {"error":{"message":"Bad
                    // key","innererror":{"Detail":"x"}}}; the original object without Message
                    // serves as the inner error.
                    String message = json.getString("Message");
                    Ignore.valueOf_boolean(json.remove("Message"));

                    JsonObject jsonError = new JsonObject();
                    jsonError.setString("message", message);
                    JsonObject newJson = new JsonObject();
                    newJson.setObject("error", jsonError);
                    jsonError.setObject("innererror", json);
                    json = newJson;
                }

                JsonElement jsonErrorValue = json.get("error");
                // A plain string error, such as {"error":"Not allowed"}, becomes an object with an
                // empty code and that message.
                if (jsonErrorValue instanceof JsonString)
                {
                    JsonObject errorObject = new JsonObject();
                    errorObject.setString("code", "");
                    errorObject.set("message", jsonErrorValue);
                    jsonErrorValue = errorObject;
                }

                // Any other non-object value, including a missing error member, becomes an object
                // whose message is the value's text form.
                if (!(jsonErrorValue instanceof JsonObject))
                {
                    JsonObject fallbackErrorObject = new JsonObject();
                    fallbackErrorObject.setString("code", "");
                    fallbackErrorObject.setString("message", NullableObject.toString(jsonErrorValue));
                    jsonErrorValue = fallbackErrorObject;
                }

                JsonObject jsonErrorObject = Any_as_json_JsonObject.cast(jsonErrorValue);
                // Content-Language gives the default language; parseJsonErrorResponse replaces it
                // when the message is an object that carries lang.
                ErrorResponse errorResponse = parseJsonErrorResponse(jsonErrorObject, language);
                errorResponse.setRawResponse(json);

                // With pretty tracing the exception message is the indented error object;
                // otherwise it is the compact JSON text.
                if (getPrettyTracing())
                {
                    error.setMessage(StringFunction.trim(JsonPretty.print(jsonErrorObject)));
                }
                else
                {
                    error.setMessage(jsonErrorObject.toString());
                }
                error.setResponse(errorResponse);
            }
            catch (RuntimeException cannotParse)
            {
                // An unparseable body leaves the plain status exception in place; a warning is
                // logged instead of an exception.
                getLogger().warn("Cannot parse JSON error response", cannotParse, true);
            }
        }
        else if (looksLikeXML)
        {
            try
            {
                XmlElement xmlError = XmlDocument.parse(responseText).getRootElement();

                // Code and message child elements are required; target, details with their detail
                // entries, and innererror are optional. Each detail gets the same language as the
                // outer error.
                if (StringOperator.equal(xmlError.getName(), "error"))
                {
                    ErrorResponse errorResponseObject = _new3(
                            xmlError.getRequiredElement("code").getText(),
                            language,
                            xmlError.getRequiredElement("message").getText()
                    );
                    errorResponseObject.setRawResponse(xmlError);

                    XmlElement xmlTarget = xmlError.getElement("target");
                    if (xmlTarget != null) errorResponseObject.setTarget(xmlTarget.getText());

                    XmlElement xmlDetails = xmlError.getElement("details");
                    if (xmlDetails != null)
                    {
                        XmlElementList xmlDetailList = xmlDetails.elementsNamed("detail");
                        int xmlDetailCount = xmlDetailList.length();
                        for (int xmlDetailIndex = 0; xmlDetailIndex < xmlDetailCount; xmlDetailIndex++)
                        {
                            XmlElement xmlDetail = xmlDetailList.get(xmlDetailIndex);
                            ErrorResponse detail = _new3(
                                    xmlDetail.getRequiredElement("code").getText(),
                                    language,
                                    xmlDetail.getRequiredElement("message").getText()
                            );

                            xmlTarget = xmlDetail.getElement("target");
                            if (xmlTarget != null) detail.setTarget(xmlTarget.getText());

                            errorResponseObject.getDetails().add(detail);
                        }
                    }

                    XmlElement innererror = xmlError.getElement("innererror");
                    if (innererror != null) errorResponseObject.setInnerDetails(innererror.toString());

                    if (getPrettyTracing())
                    {
                        error.setMessage(StringFunction.trim(XmlPretty.printElement(xmlError)));
                    }
                    else
                    {
                        error.setMessage(xmlError.toString());
                    }

                    error.setResponse(errorResponseObject);
                }
            }
            catch (RuntimeException parseFailure)
            {
                getLogger().warn("Cannot parse XML error response", parseFailure, true);
            }
        }

        String errorStatusAndText = CharBuffer.join8(
            CharBuffer.join2("Error ", IntFunction.toString(status)),
            " (",
            statusText,
            ")",
            "; ",
            request.getMethod(),
            " ",
            request.getUrl()
        );

        String errorStatusAndTextWithMessage = errorStatusAndText;
        String messageOrEmpty = StringDefault.emptyIfNull(error.getMessage());
        if (messageOrEmpty.length() != 0) errorStatusAndTextWithMessage = CharBuffer.join3(errorStatusAndTextWithMessage, "\n", error.getMessage());

        // Logged only when logErrors is on. The returned exception keeps the status and the parsed
        // error response, with the combined message.
        if (getServiceOptions().getLogErrors())
        {
            getLogger().error(errorStatusAndTextWithMessage);
        }

        return DataServiceException.withResponse(error.getStatus(), errorStatusAndTextWithMessage, error.getResponse());
    }

	private DataServiceException errorWithMessage(String message) {
		// Logs when logErrors is on and returns the exception without throwing it; callers write
		// "throw errorWithMessage(...)".
		if (this.getServiceOptions().getLogErrors()) {
			this.getLogger().error(message);
		}
		return DataServiceException.withMessage(message);
	}

	private DataServiceException errorWithStatus(int status, String message) {
		// The logged text names the status and its standard reason phrase, plus the message on a
		// new line when it is non-empty; the exception carries status and message.
		if (this.getServiceOptions().getLogErrors()) {
			String messageOrEmpty = StringDefault.emptyIfNull(message);
			if (messageOrEmpty.length() == 0)
				this.getLogger().error(CharBuffer.join4(CharBuffer.join2("Error ", IntFunction.toString(status)), " (",
						HttpStatusText.forCode(status), ")"));
			else
				this.getLogger()
						.error(CharBuffer.join5(CharBuffer.join2("Error ", IntFunction.toString(status)), " (",
								HttpStatusText.forCode(status), ")\n", message));
		}
		return DataServiceException.withStatus(status, message);
	}

	@Override
	public DataValue executeMethod(DataMethod method, ParameterList parameters, HttpHeaders headers,
			RequestOptions options) {
		// For a bound method the first parameter is the binding. It must be an entity; the query
		// is bound to it through query.load, and it is removed from the list. Example: three
		// parameters with an entity first leave two that are sent as method parameters.
		ParameterList methodParameters = parameters;
		DataQuery query = new DataQuery().invoke(method);
		if (method.isBound() && methodParameters.length() != 0) {
			DataValue binding = methodParameters.get(0).getValue();
			if (!(binding instanceof EntityValue)) {
				throw this.errorWithMessage(CharBuffer.join3("Unsupported: executeMethod with bound parameter of type '",
						ClassName.of(binding), "'."));
			} else {
				EntityValue entityBinding = (EntityValue) binding;
				Ignore.valueOf_any(query.load(entityBinding));
			}
			methodParameters = methodParameters.slice(1);
		}
		NullableObject.getValue(query.getMethodCall()).setParameters(methodParameters);
		// The call runs as a query, so the batching, metrics and result checks of executeQuery all
		// apply; getResult unwraps the single value.
		return this.executeQuery(query, headers, options).getResult();
	}

	@Override
	public QueryResult executeQuery(DataQuery query, HttpHeaders headers, RequestOptions options) {
		HttpHeaders requestHeaders = headers;
		ServiceOptions serviceOptions = this.getServiceOptions();
		EntitySet entitySet = query.getEntitySet();
		DataMethodCall methodCall = query.getMethodCall();
		// --------------------------------------------------------------------
		// can we batch this ?
		if (!options.getCapture()
				&& (options.getUseBatchRequest()
						|| serviceOptions.getBatchExecuteQueries() && entitySet != null
								|| serviceOptions.getBatchExecuteMethods() && entitySet == null && methodCall != null)) {
			// Batching applies only to uncaptured calls: always with useBatchRequest, for
			// entity-set queries with batchExecuteQueries, and for unbound method calls with
			// batchExecuteMethods. The caller's headers and options go with the batch item; the
			// batch itself is sent with none.
			RequestBatch batch = new RequestBatch();
			batch.addQuery(query, requestHeaders, options);
			this.processBatch(batch, HttpHeaders.empty, RequestOptions.none);
			return batch.getQueryResult(query);
		}
		// --------------------------------------------------------------------
		// check query
		if (serviceOptions.getCheckQueries()) {
			// Query validation runs only when checkQueries is on, before metadata is required.
			query.check();
		}
		// --------------------------------------------------------------------
		// load metadata.
		this.requiresMetadata();
		// The per-thread fetch counters start at zero, so the metrics below reflect only this
		// query's requests, including followed next links.
		this.set_fetchGzip(0L);
		this.set_fetchSize(0L);
		this.set_fetchTime(0L);
		// --------------------------------------------------------------------
		// initialize result
		boolean useAtom = this.useAtomFormat();
		int dataFormat = useAtom ? 1 : 2;
		EntityKey entityKey = query.getEntityKey();
		EntityType entityType = query.getEntityType();
		ReturnHeaders returnHeaders = new ReturnHeaders();
		// Next links are followed automatically only when the query sets no page size and the
		// service is marked as supporting them; with an explicit page size, paging is left to the
		// caller.
		boolean followNextLinks = query.getPageSize() == null && this.getServiceOptions().getSupportsNext();
		// --------------------------------------------------------------------
		// Convenience functionality: if neither entity set nor method call is
		// given but an entity type is, resolve the entity set from the type.
		if (entitySet == null && methodCall == null && entityType != null) {
			EntityValue temp = EntityValue.ofType(entityType);
			// resolveEntity fills in the temporary entity's set from its type, and that set
			// becomes the query's set for the rest of the call.
			this.getMetadata().resolveEntity(temp);
			query.setEntitySet(temp.getEntitySet());
			entitySet = temp.getEntitySet();
		}
		// --------------------------------------------------------------------
		// get data from service call
		QueryResult queryResult;
		DataValue result = null;
		if (methodCall != null) {
			DataMethod dataMethod = methodCall.getMethod();
			// ------------------------------------------------
			// flagged query: return a placeholder result of the method's
			// return type without calling the service
			if ((query.getSystemFlags() & 0x40000) != 0) {
				// These are reference comparisons: only the shared HttpHeaders.empty and
				// RequestOptions.none pass, so any other object, even an empty one, is rejected.
				if (requestHeaders != HttpHeaders.empty) {
					throw UsageException.withMessage(
							"The request 'headers' should be specified when adding the request to a RequestBatch (or a ChangeSet), not when constructing the query.");
				}
				if (options != RequestOptions.none) {
					throw UsageException.withMessage(
							"The request 'options' should be specified when adding the request to a RequestBatch (or a ChangeSet), not when constructing the query.");
				}
				// The flag is cleared, so the same query runs normally the next time.
				query.setSystemFlags(query.getSystemFlags() & ~0x40000);
				DataType returnType = dataMethod.getReturnType();
				// The placeholder is null for a nullable single-valued return or an unknown return
				// type, and the type's default value otherwise.
				DataValue fakeResult = dataMethod.isNullable() && !dataMethod.getReturnType().isList()
						|| returnType == DataType.unknown ? null : DataInternal.defaultForDataType(returnType);
				return new QueryResult(query, fakeResult);
			}
			// ------------------------------------------------
			if (!NullableString.hasValue(dataMethod.getHttpMethod(), "GET")) {
				// A method whose HTTP method is not GET, including one with no method set, needs
				// the security token first.
				this.acquireToken();
			}
			DataContext context = this.entityContext(Default_undefined_EntitySet.ifNull(dataMethod.getEntitySet()));
			if (query.getOfflineDownload()) {
				context.setBindOptions(context.getBindOptions() | 0x80000);
			}
			// Capture inside a change set uses relative addresses, capture outside one uses the
			// service path, and normal calls use the full root.
			String root = options.getCapture() ? options.isPartOfBatch() ? "" : this.currentServicePath()
					: this.currentServiceRoot();
			String queryURL = CharBuffer.join2(root, QueryFormatter.format(query, context));
			long t1 = SystemClock.microTime();
			try {
				result = this.methodResult(queryURL, methodCall, requestHeaders, options);
				if (followNextLinks) {
					this.followNext(queryURL, result, dataFormat, context, requestHeaders, options);
				}
			} finally {
				// Metrics update even on failure: bytes and elapsed time per method, plus gzip
				// bytes when any were counted.
				long t2 = SystemClock.microTime();
				long queryTime = t2 - t1;
				dataMethod.getMetrics().getOnlineMethodResultBytes().add(this.get_fetchSize());
				if (this.get_fetchGzip() != 0L) {
					dataMethod.getMetrics().getOnlineMethodResultBytes_gzip().add(this.get_fetchGzip());
				}
				dataMethod.getMetrics().getOnlineExecuteMethodTime().add(queryTime);
			}
		} else {
			if (entitySet == null) {
				throw this.errorWithMessage("Either entitySet or methodCall must be non-null to execute query.");
			}
			// A derived type on the query narrows the expected type in the context; the
			// offline-download and compact-JSON bits are added afterwards.
			DataContext queryContext = this.entityContext(entitySet, query.getDerivedType());
			if (query.getOfflineDownload()) {
				queryContext.setBindOptions(queryContext.getBindOptions() | 0x80000);
			}
			if (options.getSapCompactJSON()) {
				queryContext.setBindOptions(queryContext.getBindOptions() | 0x100000);
			}
			String queryURL = CharBuffer.join2(this.currentServiceRoot(), QueryFormatter.format(query, queryContext));
			long startTime = SystemClock.microTime();
			try {
				EntitySet targetSet = entitySet;
				EntityType setEntityType = entitySet.getEntityType();
				DataType returnType = Any_as_data_DataType.cast(setEntityType);
				DataPath propertyPath = query.getPropertyPath();
				// A property path changes the expected result. A plain property gives the
				// property's type; a key on an entity-list property, or an item index on a complex
				// list, gives the item type; any other combination is an error. The target set
				// then follows the set's path binding for that property.
				if (propertyPath != null) {
					String path = propertyPath.toString();
					Property property = setEntityType.getProperty(path);
					DataType propertyType = property.getType();
					if (propertyPath.getEntityKey() == null && propertyPath.getItemIndex() == null) {
						returnType = property.getType();
					} else if (propertyType.isEntityList() && propertyPath.getEntityKey() != null
							|| propertyType.isComplexList() && propertyPath.getItemIndex() != null) {
						returnType = propertyType.getItemType();
					} else {
						throw this.errorWithMessage(CharBuffer.join6("Datapath '", path, "'",
								" resolves to a property which has wrong entityKey/itemIndex set to the property type '",
								property.getType().toString(), "'."));
					}
					targetSet = Default_undefined_EntitySet.ifNull(targetSet.getPathBindings().get(path));
					queryContext = this.entityContext(targetSet);
				} else if (!targetSet.isSingleton() && !query.getExpectSingle() && entityKey == null) {
					// Without a path, a query on a non-singleton set returns a list unless it
					// expects a single result or names a key.
					returnType = DataType.listOf(returnType);
				}
				queryContext.setDataQuery(query);
				if (query.getTrackChanges() && this.getServiceOptions().getSupportsDelta()) {
					// The headers are copied before a preference is added, so the caller's object,
					// often the shared HttpHeaders.empty, is not modified.
					requestHeaders = requestHeaders.copy();
					this.addRequestPreference(requestHeaders, "odata.track-changes");
				}
				Integer pageSize = query.getPageSize();
				if (pageSize != null) {
					// A page size of 50 adds "odata.maxpagesize=50" to Prefer; next links are then
					// not followed (see followNextLinks).
					int pageSizeValue = NullableInt.getValue(pageSize);
					requestHeaders = requestHeaders.copy();
					this.addRequestPreference(requestHeaders,
							CharBuffer.join2("odata.maxpagesize=", IntFunction.toString(pageSizeValue)));
				}
				if (query.getCountOnly()) {
					// Count-only queries read a raw text value and parse it as a long.
					result = this.getRawValue(queryURL, BasicType.LONG, null, requestHeaders, options);
				} else if (query.getStreamResponse()) {
					DataMetric timeTaken = entitySet.getMetrics().getOnlineExecuteQueryTime();
					DataMetric bytesRead = entitySet.getMetrics().getOnlineQueryResultBytes();
					DataMetric gzipBytes = entitySet.getMetrics().getOnlineQueryResultBytes_gzip();
					// Change-tracking streams record into the initial or delta download metrics,
					// depending on whether the query asks for a delta response; other streams use
					// the query metrics.
					if (query.getTrackChanges()) {
						timeTaken = query.getDeltaResponse() ? entitySet.getMetrics().getDeltaDownloadTime()
								: entitySet.getMetrics().getInitialDownloadTime();
						bytesRead = query.getDeltaResponse() ? entitySet.getMetrics().getDeltaDownloadBytes()
								: entitySet.getMetrics().getInitialDownloadBytes();
						gzipBytes = query.getDeltaResponse() ? entitySet.getMetrics().getDeltaDownloadBytes_gzip()
								: entitySet.getMetrics().getInitialDownloadBytes_gzip();
					}
					CharStream stream = this
							.getCharStream(queryURL, requestHeaders, options, timeTaken, bytesRead, gzipBytes)
							.withUndo();
					if (useAtom) {
						result = AtomDeltaStream.fromStream(stream, queryContext);
					} else {
						result = JsonDeltaStream.fromStream(stream, queryContext);
					}
				} else if (useAtom) {
					// Non-stream results are fetched, parsed by the expected return type, and then
					// extended with any next-link pages.
					XmlElement atomValue = this.getAtomValue(queryURL, returnType, null, requestHeaders, options,
							returnHeaders);
					long valueT1 = SystemClock.microTime();
					result = AtomValue.parseDocument(atomValue, returnType, queryContext);
					long valueT2 = SystemClock.microTime();
					this.setDebugAtomValueTime(this.getDebugAtomValueTime() + (valueT2 - valueT1));
					if (followNextLinks) {
						this.followNext(queryURL, result, dataFormat, queryContext, requestHeaders, options);
					}
				} else {
					JsonElement jsonValue = this.getJsonValue(queryURL, returnType, null, requestHeaders, options,
							returnHeaders);
					long jsonValueT1 = SystemClock.microTime();
					result = JsonValue.parseDocument(jsonValue, returnType, queryContext);
					long jsonValueT2 = SystemClock.microTime();
					this.setDebugJsonValueTime(this.getDebugJsonValueTime() + (jsonValueT2 - jsonValueT1));
					if (followNextLinks) {
						this.followNext(queryURL, result, dataFormat, queryContext, requestHeaders, options);
					}
				}
			} finally {
				long endTime = SystemClock.microTime();
				long queryTime = endTime - startTime;
				// Elapsed time counts as an entity read when the query names a key, and as a query
				// otherwise. Bytes are always added; row counts only for entity lists.
				if (query.getEntityKey() != null) {
					entitySet.getMetrics().getOnlineReadEntityTime().add(queryTime);
				} else {
					entitySet.getMetrics().getOnlineExecuteQueryTime().add(queryTime);
				}
				entitySet.getMetrics().getOnlineQueryResultBytes().add(this.get_fetchSize());
				if (this.get_fetchGzip() != 0L) {
					entitySet.getMetrics().getOnlineQueryResultBytes_gzip().add(this.get_fetchGzip());
				}
				if (result instanceof EntityValueList) {
					EntityValueList resultList = (EntityValueList) result;
					entitySet.getMetrics().getOnlineQueryResultRows().add(resultList.length());
				}
			}
		}
		// An entity result without its own tag takes the response ETag captured in returnHeaders.
		this.acquireETag(returnHeaders, result);
		boolean doCheck = true;
		queryResult = new QueryResult(query, result);
		// --------------------------------------------------------------------
		// if we have transforms or grouping, then do not check results.
		TransformValueList transformValues = query.getTransformValues();
		// Results of transforms or grouping paths skip the result check.
		if (transformValues != null && transformValues.length() != 0) {
			doCheck = false;
		}
		GroupTransform groupTransform = query.getGroupTransform();
		if (groupTransform != null && groupTransform.getGroupingPaths().isNotEmpty()) {
			doCheck = false;
		}
		if (doCheck && this.getServiceOptions().getCheckResults()) {
			// Fix bits: 1 fills in missing null values and 2 fills in missing empty lists; with
			// both options on, the value is 3.
			int fixOptions = 0;
			if (this.getServiceOptions().getFixMissingNullValues()) {
				fixOptions |= 1;
			}
			if (this.getServiceOptions().getFixMissingEmptyLists()) {
				fixOptions |= 2;
			}
			queryResult.check(fixOptions);
		}
		return queryResult;
	}

	@Override
	public CsdlDocument fetchMetadata(HttpHeaders headers, RequestOptions options) {
		Ignore.valueOf_any(options);
		ServiceOptions serviceOptions = this.getServiceOptions();
		// noLocalCache makes the method skip any local or cached file.
		boolean noLocalCache = options.getNoLocalCache();
		this.set_fetchGzip(0L);
		this.set_fetchSize(0L);
		this.set_fetchTime(0L);
		long t1 = SystemClock.microTime();
		String csdlFile = serviceOptions.getMetadataFile();
		boolean loadFromCache = false;
		// --------------------------------------------------------------------
		// look for metadata cache file if caching has been specified.
		String saveToCache = null;
		// With cacheMetadata, the cache file defaults to "<service>.csdl.cache.xml". saveToCache
		// is kept even when that file does not exist yet, so fetched text gets written to it;
		// csdlFile is cleared in that case so no local load is attempted.
		if (serviceOptions.getCacheMetadata()) {
			if (csdlFile == null) {
				csdlFile = CharBuffer.join2(this.getServiceName(), ".csdl.cache.xml");
			}
			saveToCache = csdlFile;
			if (FileManager.fileExists(NullableString.getValue(csdlFile))) {
				loadFromCache = true;
			} else {
				csdlFile = null;
			}
		}
		// --------------------------------------------------------------------
		// Load metadata from file. If a local file is specified then use it.
		if (csdlFile != null && serviceOptions.getMetadataText() == null && !noLocalCache
				&& FileManager.fileExists(csdlFile)) {
			// A local file is used only when no metadata text is set and noLocalCache is off. Its
			// load time goes to the offline metric, and loadedFromCache records whether it came
			// from the cache file.
			if (this.getTraceRequests()) {
				this.trace(CharBuffer.join2("Loading service metadata from local file: ", csdlFile));
			}
			try {
				CsdlDocument metadata = this.readMetadata(csdlFile, null);
				metadata.setLoadedFromCache(loadFromCache);
				return metadata;
			} finally {
				long t2 = SystemClock.microTime();
				this.get_offlineMetadataLoadTime().add(t2 - t1);
			}
		}
		// --------------------------------------------------------------------
		// Otherwise the metadata text is either provided in the service
		// options or loaded from the remote service.
		// --------------------------------------------------------------------
		// prepare remote call for metadata
		String metadataURL = serviceOptions.getMetadataURL();
		if (metadataURL == null) {
			metadataURL = "$metadata";
		}
		// if service is not local, then create absolute URL
		String serviceRoot = this.currentServiceRoot();
		if (!StringFunction.startsWith(serviceRoot, "local:")) {
			metadataURL = HttpAddress.parse(NullableString.getValue(metadataURL), false)
					.relativeTo(HttpAddress.parse(serviceRoot, true)).toString();
		}
		// --------------------------------------------------------------------
		// prepare to load metadata text
		String metadataAddress = NullableString.getValue(metadataURL);
		String responseText = null;
		// Metadata text from the options takes precedence over a remote fetch. The metadata file
		// name, if set, becomes the address passed to the parser.
		if (serviceOptions.getMetadataText() != null) {
			if (this.getTraceRequests()) {
				this.trace("Loading service metadata from provided text.");
			}
			responseText = serviceOptions.getMetadataText();
			String metadataFile = serviceOptions.getMetadataFile();
			if (metadataFile != null) {
				metadataAddress = metadataFile;
			}
		} else {
			// ----------------------------------------------------------------
			// metadataText is null
			HttpRequest httpRequest = this.getHttpRequest("GET", metadataAddress, options);
			try {
				if (this.getTraceRequests()) {
					this.trace(CharBuffer.join2("Loading service metadata from remote service: ", metadataAddress));
				}
				httpRequest.setRequestHeader("Accept", "application/xml");
				// A version header is added only when the options name a version explicitly;
				// otherwise the metadata request carries none.
				int sov = serviceOptions.getDataVersion();
				if (sov != 0) {
					int saveVersion = this._dataVersion;
					this._dataVersion = sov;
					this.setODataVersion(httpRequest);
					this._dataVersion = saveVersion;
				}
				this.sendHttpRequest(httpRequest, headers, options);
				int status = httpRequest.getStatus();
				// Only status 200 is accepted for metadata.
				if (status != 200) {
					throw this.errorAfterClosing(httpRequest);
				}
				responseText = httpRequest.getResponseText();
			} finally {
				// Bytes, gzip bytes and fetch time are added whether or not the fetch succeeded;
				// the nested try keeps the timing update running even if closing throws.
				this.set_fetchGzip(this.get_fetchGzip() + httpRequest.getResponseGzipCount());
				this.set_fetchSize(this.get_fetchSize() + httpRequest.getResponseDataCount());
				try {
					this.closeHttpRequest(httpRequest);
				} finally {
					long t2 = SystemClock.microTime();
					this.set_fetchTime(this.get_fetchTime() + (t2 - t1));
				}
			}
		}
		String responseValue = NullableString.getValue(responseText);
		CsdlDocument parsedMetadata = this.parseMetadata(responseValue, metadataAddress, saveToCache);
		long t3 = SystemClock.microTime();
		long loadTime = t3 - t1;
		// Parse time is total time minus fetch time. Example: 500000 µs in all, with 300000 µs
		// spent fetching, gives 200000 µs of parsing. For provided text the fetch time stays 0, so
		// all of the time counts as parsing.
		long parseTime = loadTime - this.get_fetchTime();
		this.get_onlineMetadataLoadTime().add(loadTime);
		if (this.get_fetchGzip() != 0L) {
			this.get_onlineMetadataFetchGzip().add(this.get_fetchGzip());
		}
		this.get_onlineMetadataFetchSize().add(this.get_fetchSize());
		this.get_onlineMetadataFetchTime().add(this.get_fetchTime());
		this.get_onlineMetadataParseTime().add(parseTime);
		return parsedMetadata;
	}

	private void followNext(String fromURL, DataValue result, int format, DataContext context, HttpHeaders headers,
			RequestOptions options) {
		// Walks a result and merges all next-link pages into its lists. For a structure it
		// recurses into each navigation value that is set, pushing the child's entity set and type
		// as the expected context. For a list it fetches pages until no next link remains, then
		// recurses into each non-null structured item so that nested lists are completed too.
		if (result == null) {
			return;
		}
		if (result instanceof StructureBase) {
			StructureBase structure = (StructureBase) result;
			PropertyList property_list = structure.getStructureType().getNavigationProperties();
			int property_count = property_list.length();
			for (int property_index = 0; property_index < property_count; property_index++) {
				Property property = property_list.get(property_index);
				if (structure.hasDataValue(property)) {
					// The child set comes from the parent set's path binding for the property,
					// else from the metadata lookup by the child's qualified type name, else it
					// stays undefined.
					EntitySet childSet = EntitySet.undefined;
					EntityType childType = property.isCollection() ? property.getItemEntityType()
							: property.getEntityType();
					// now find child set
					if (structure instanceof EntityValue) {
						EntityValue entityResult = (EntityValue) structure;
						childSet = Default_undefined_EntitySet
								.ifNull(entityResult.getEntitySet().getPathBindings().get(property.getName()));
					}
					if (childSet == EntitySet.undefined) {
						childSet = Default_undefined_EntitySet
								.ifNull(this.getMetadata().getLookupSets().get(childType.getQualifiedName()));
					}
					context.pushExpected(childSet, childType);
					DataValue value = structure.getDataValue(property);
					this.followNext(fromURL, value, format, context, headers, options);
					context.popExpected();
				}
			}
		} else if (result instanceof DataValueList || result instanceof ComplexValueList
				|| result instanceof EntityValueList) {
			ListBase list = Any_as_data_ListBase.cast(result);
			for (;;) {
				String nextLink = this.getNextLink(list);
				if (nextLink == null) {
					break;
				}
				// --------------------------------------------------------------------
				// There is a $next link, so fetch that list and concat it, and
				// examine the new $next link (if any).
				String queryURL = HttpAddress.isAbsolute(nextLink) ? nextLink
						: CharBuffer.join2(this.currentServiceRoot(), nextLink);
				// Next links may be absolute or relative to the current root. Format 1 is Atom and
				// 2 is JSON, as chosen by the caller; any other value throws.
				switch (format) {
				case 1: {
					XmlElement atomValue = this.getAtomValue(queryURL, list.getDataType(), null, headers, options);
					long t1 = SystemClock.microTime();
					ListBase more = Any_as_data_ListBase.cast(AtomValue.parseDocument(atomValue, list.getDataType(), context));
					long t2 = SystemClock.microTime();
					this.setDebugAtomValueTime(this.getDebugAtomValueTime() + (t2 - t1));
					// The new page's items are appended in place. The delta link is replaced only
					// when the page has one; the next link always takes the page's value, which
					// ends the loop once it is null.
					list.getUntypedList().addAll(more.getUntypedList());
					this.setDeltaLink(list, this.getDeltaLink(more));
					this.setNextLink(list, this.getNextLink(more));
					DataMetric nextCount = context.topExpected().getEntitySet().getMetrics().getOnlineFollowedNextCount();
					nextCount.add(1L);
					break;
				}
				case 2: {
					JsonElement jsonValue = this.getJsonValue(queryURL, list.getDataType(), null, headers, options);
					long t1 = SystemClock.microTime();
					ListBase more = Any_as_data_ListBase.cast(JsonValue.parseDocument(jsonValue, list.getDataType(), context));
					long t2 = SystemClock.microTime();
					this.setDebugJsonValueTime(this.getDebugJsonValueTime() + (t2 - t1));
					list.getUntypedList().addAll(more.getUntypedList());
					this.setDeltaLink(list, this.getDeltaLink(more));
					this.setNextLink(list, this.getNextLink(more));
					DataMetric nextCount = context.topExpected().getEntitySet().getMetrics().getOnlineFollowedNextCount();
					nextCount.add(1L);
					break;
				}
				default:
					throw new UndefinedException();
				}
			}
			// All pages have been merged, so the list's next link is cleared.
			this.setNextLink(list, null);
			DataType itemType = list.getDataType().getItemType();
			if (itemType instanceof StructureType) {
				UntypedList item_list = list.getUntypedList();
				int item_count = item_list.length();
				for (int item_index = 0; item_index < item_count; item_index++) {
					Object item = item_list.get(item_index);
					if (item == null) {
						continue;
					}
					StructureBase structure_item = Any_as_data_StructureBase.cast(item);
					this.followNext(fromURL, structure_item, format, context, headers, options);
				}
			}
			return;
		}
	}

	XmlElement getAtomValue(String url, DataType dataType, String response, HttpHeaders headers, RequestOptions options) {
		return this.getAtomValue(url, dataType, response, headers, options, null);
	}

/**
 * When value_ is given (batch response parts), no request is sent and the text is only parsed.
 * Otherwise a relative URL is prefixed with the root and a GET is sent: 200 yields the body, 204
 * yields null, and any other status throws. Empty text also yields null.
 */
XmlElement getAtomValue(String url_, DataType type, String value_, HttpHeaders headers,
        RequestOptions options, ReturnHeaders returnHeaders)
{
    String url = url_;
    if (url != null && HttpAddress.isRelative(NullableString.getValue(url))) {
        url = CharBuffer.join2(currentServiceRoot(), url);
    }

    String value = value_;
    if (value == null) {
        long t1 = SystemClock.microTime();
        HttpRequest hr = getHttpRequest("GET", NullableString.getValue(url), options);
        try {
            // Basic and complex values and their lists come back as plain XML; entities and entity
            // lists come back as Atom.
            boolean nonAtom = type.isBasic() || type.isBasicList() || type.isComplex() || type.isComplexList();
            hr.setRequestHeader("Accept", (nonAtom ? "application/xml" : "application/atom+xml"));
            setODataVersion(hr);

            sendHttpRequest(hr, headers, options, returnHeaders);

            int status = hr.getStatus();
            if (status == 200) {
                value = hr.getResponseText();
            } else if (status == 204) {
                return null;
            } else {
                throw errorAfterClosing(hr);
            }
        } finally {
            // Counters and timing are updated on every outcome, including the early 204 return.
            set_fetchSize(get_fetchSize() + hr.getResponseDataCount());
            set_fetchGzip(get_fetchGzip() + hr.getResponseGzipCount());
            try {
                closeHttpRequest(hr);
            } finally {
                long t2 = SystemClock.microTime();
                set_fetchTime(get_fetchTime() + (t2 - t1));
            }
        }
    }

    String data = NullableString.getValue(value); // ensure that data has a value
    if (data.length() == 0) {
        return null;
    }

    long t1 = SystemClock.microTime();
    XmlDocument atomDocument = XmlDocument.parse(data);
    XmlElement atomResponse = atomDocument.getRootElement();
    long t2 = SystemClock.microTime();
    setDebugAtomParseTime(getDebugAtomParseTime() + (t2 - t1));
    return atomResponse;
}

/**
 * Opens a streaming GET and returns a character stream over the response without closing the
 * request; the returned GetCharStream receives the request, start time and metrics. Only status
 * 200 is accepted.
 */
CharStream getCharStream(final String $url, final HttpHeaders headers, final RequestOptions options, final DataMetric timeTaken, final DataMetric bytesRead, final DataMetric gzipBytes) {
    String url = $url;
    if (HttpAddress.isRelative(url)) {
        url = CharBuffer.join2(currentServiceRoot(), url);
    }

    long start = SystemClock.microTime();

    HttpRequest httpRequest = getHttpRequest("GET", url, options);

    NetworkOptions networkOptions = getNetworkOptions();
    httpRequest.setStreamResponse(networkOptions.getStreamDownloads());

    // Configure the request object.
    httpRequest.setRequestHeader("Accept", useContentType());
    setODataVersion(httpRequest);

    sendHttpRequest(httpRequest, headers, options);

    int status = httpRequest.getStatus();
    if (status != 200) {
        throw errorAfterClosing(httpRequest);
    }

    GetCharStream stream = _new4(this, timeTaken, bytesRead, httpRequest, start, httpRequest.getResponseChars(), gzipBytes);
    return stream.optimized();
}

private final String getCurrentFunction() {
    return StringValue.toNullable(currentFunction_.get());
}

private final HttpRequest getCurrentRequest() {
    return (HttpRequest)currentRequest_.get();
}

public DataMethod getDataMethod(String name) {
    requiresMetadata();
    return get_metadata().getDataMethod(name);
}

final EntitySetMap getDataTables() {
    return dataTables_;
}

final long getDebugAtomParseTime() {
    return debugAtomParseTime_;
}

final long getDebugAtomValueTime() {
    return debugAtomValueTime_;
}

final long getDebugJsonParseTime() {
    return debugJsonParseTime_;
}

final long getDebugJsonValueTime() {
    return debugJsonValueTime_;
}

private String getDeltaLink(DataValue value) {

    if (value instanceof EntityValueList) {
        EntityValueList entityList = (EntityValueList)value;
        return entityList.getDeltaLink();
    }

    return null;
}

public EntitySet getEntitySet(String name) {
    requiresMetadata();
    return get_metadata().getEntitySet(name);
}

/**
 * Returns this thread's session cookies, whereas getHttpHeaders returns the headers shared by all
 * threads.
 */
public HttpCookies getHttpCookies() {
    return getSessionCookies();
}

public HttpHeaders getHttpHeaders() {
    return getSharedHeaders();
}

HttpRequest getHttpRequest(String method, String url, RequestOptions options) {
    // Captured requests reuse the options' HttpRequest with method and URL replaced. Preferences
    // and repeatability headers are applied only before sending, so a captureAfter pass leaves the
    // request as it is.
    if (options.getCapture()) {
        HttpRequest httpRequest = Any_as_http_HttpRequest.cast(options.getHttpRequest());
        httpRequest.setMethod(method);
        httpRequest.setUrl(url);
        if (options.getCaptureBefore()) {
            addOptionPreferences(httpRequest, options);
            addRepeatabilityHeaders(httpRequest, options);
        }
        return httpRequest;
    } else {
        NetworkOptions networkOptions = getNetworkOptions();
        ServiceOptions serviceOptions = getServiceOptions();

        HttpRequest request = new HttpRequest();
        request.setBackgroundName(options.getBackgroundName());
        request.setBackgroundFile(options.getBackgroundFile());

        // Request compression needs both the compressRequests option and gzip acceptance, which
        // setMetadata derives from the service's AcceptableEncodings annotation; response
        // compression follows its own option.
        request.setCompressRequest(networkOptions.getCompressRequests() && networkOptions.getGzipAcceptable());
        request.setCompressResponse(networkOptions.getCompressResponses());
        request.setStreamResponse(false);
        request.setRequestOptions(options);

        if (getTraceRequests()) {
            request.enableTrace(getServiceName(), getTraceRequests(), getTraceWithData(), getTraceWithData(), getPrettyTracing());
        }

        request.open(method, url);

        // When a client instance ID is configured, every newly opened request carries it as a
        // header.
        String clientID = serviceOptions.getClientInstanceID();
        if (clientID != null) {
            String clientIDHeader = "Client-Instance-ID";
            // An explicitly set header is not overwritten.
            if (!request.getRequestHeaders().has(clientIDHeader)) {
                request.setRequestHeader(clientIDHeader, clientID);
            }
        }
    
        addOptionPreferences(request, options);
        addRepeatabilityHeaders(request, options);
        return request;
    }
}

JsonElement getJsonValue(String url_, DataType type_, String value_, HttpHeaders headers, RequestOptions options) {
    return getJsonValue(url_, type_, value_, headers, options, null);
}

JsonElement getJsonValue(String url_, DataType type_, String value_, HttpHeaders headers, RequestOptions options, ReturnHeaders returnHeaders) {
    // The type argument is not used. The body must be a JSON object at the top level because it is
    // parsed with parseObject. Request handling, counters and empty-text handling match
    // getAtomValue.
    Ignore.valueOf_any(type_);

    String url = url_;
    if (url != null && HttpAddress.isRelative(NullableString.getValue(url))) {
        url = CharBuffer.join2(currentServiceRoot(), url);
    }

    String value = value_;
    if (value == null) {
        long t1 = SystemClock.microTime();
        HttpRequest hr = getHttpRequest("GET", NullableString.getValue(url), options);
        try {
            String contentType = useContentType();
            hr.setRequestHeader("Accept", contentType);
            setODataVersion(hr);

            sendHttpRequest(hr, headers, options, returnHeaders);

            int status = hr.getStatus();
            if (status == 200) {
                value = hr.getResponseText();
            } else if (status == 204) {
                return null;
            } else {
                throw errorAfterClosing(hr);
            }
        } finally {
            set_fetchSize(get_fetchSize() + hr.getResponseDataCount());
            set_fetchGzip(get_fetchGzip() + hr.getResponseGzipCount());
            try {
                closeHttpRequest(hr);
            } finally {
                long t2 = SystemClock.microTime();
                set_fetchTime(get_fetchTime() + (t2 - t1));
            }
        }
    }

    String data = NullableString.getValue(value); // ensure that data has a value
    if (data.length() == 0) {
        return null;
    }

    long t1 = SystemClock.microTime();
    JsonObject jsonResponse = JsonElement.parseObject(data);
    long t2 = SystemClock.microTime();
    setDebugJsonParseTime(getDebugJsonParseTime() + (t2 - t1));
    return jsonResponse;
}

private final Logger getLogger() {
    return CheckProperty.isDefined(this, "logger", logger_);
}

@Override
public CsdlDocument getMetadata() {
    // Synchronized lazy access: the first caller loads the metadata, which may mean a network
    // request while the lock is held.
    synchronized (this) {
        requiresMetadata();
        return get_metadata();
    }
}

String getMetadata(String url) {
    // Fetches raw text from any metadata address with Accept application/xml and no version
    // header. Only 200 is accepted, and the byte counts and time join this thread's fetch
    // counters.
    long t1 = SystemClock.microTime();
    HttpRequest httpRequest = getHttpRequest("GET", url, RequestOptions.none);

    try {
        httpRequest.setRequestHeader("Accept", "application/xml");

        sendHttpRequest(httpRequest, HttpHeaders.empty, RequestOptions.none);
        
        int status = httpRequest.getStatus();
        if (status != 200) {
            throw errorAfterClosing(httpRequest);
        }
        
        return httpRequest.getResponseText();
    } finally {
        set_fetchGzip(get_fetchGzip() + httpRequest.getResponseGzipCount());
        set_fetchSize(get_fetchSize() + httpRequest.getResponseDataCount());
        try {
            closeHttpRequest(httpRequest);
        } finally {
            long t2 = SystemClock.microTime();
            set_fetchTime(get_fetchTime() + (t2 - t1));
        }
    }
}

public final NetworkOptions getNetworkOptions() {
    return networkOptions_;
}

private String getNextLink(DataValue value) {

    if (value instanceof DataValueList) {
        DataValueList dataList = (DataValueList)value;
        return dataList.getNextLink();
    } else if (value instanceof ComplexValueList) {
        ComplexValueList complexList = (ComplexValueList)value;
        return complexList.getNextLink();
    } else if (value instanceof EntityValueList) {
        EntityValueList entityList = (EntityValueList)value;
        return entityList.getNextLink();
    }

    return null;
}

public final boolean getPrettyTracing() {
    synchronized (this) {
        return prettyTracing_;
    }
}

DataValue getRawValue(String url_, DataType type, String value_, HttpHeaders headers, RequestOptions options) {
    // Reads a raw value. Binary types (type code 2) are requested as application/binary and
    // returned directly as BinaryValue; everything else is read as text. Only LONG text is parsed,
    // e.g. "42" gives 42; any other type, or text that does not parse, ends in an error.
    String url = url_;
    if (url != null && HttpAddress.isRelative(NullableString.getValue(url))) {
        url = CharBuffer.join2(currentServiceRoot(), url);
    }

    String value = value_;
    if (value == null) {
        long t1 = SystemClock.microTime();
        HttpRequest hr = getHttpRequest("GET", NullableString.getValue(url), options);
        try {
            String accept = "text/plain";
            if (type.getCode() == 2) {
                accept = "application/binary";
            }
            hr.setRequestHeader("Accept", accept);
            setODataVersion(hr);

            sendHttpRequest(hr, headers, options);

            int status = hr.getStatus();
            if (status == 200) {
                if (type.getCode() == 2) {
                    return BinaryValue.of(hr.getResponseData());
                }
                value = hr.getResponseText();
            } else if (status == 204) {
                return null;
            } else {
                throw errorAfterClosing(hr);
            }
        } finally {
            set_fetchSize(get_fetchSize() + hr.getResponseDataCount());
            set_fetchGzip(get_fetchGzip() + hr.getResponseGzipCount());
            try {
                closeHttpRequest(hr);
            } finally {
                long t2 = SystemClock.microTime();
                set_fetchTime(get_fetchTime() + (t2 - t1));
            }
        }
    }

    String data = NullableString.getValue(value); // ensure that data has a value
    if (data.length() == 0) {
        return null;
    }

    // Skip a leading byte order mark.
    if (data.charAt(0) == 65279) {
        data = StringFunction.slice(data, 1);
    }

    DataValue rawValue = null;
    switch (type.getCode()) {
        case DataType.LONG:
            rawValue = LongValue.ofNullable(SchemaFormat.parseLong(data));
            break;
        default:
            rawValue = null;
            break;
    }

    if (rawValue != null) {
        return rawValue;
    }

    throw errorWithMessage(CharBuffer.join5("Cannot parse raw value '", value, "' as type '", type.getName(), "'."));
}

EntityValue getReturnEntity(String data, EntitySet entitySet) {
    // Parses the body of a create or update response as one entity of the set's type. Atom bodies
    // are parsed as an entry. JSON bodies are the root object for 400 and above, and the object
    // under "d" for lower versions, e.g. {"d":{"ID":1}}.
    DataContext context = entityContext(entitySet);
    int version = getSelectedVersionCode();
    EntityType entityType = entitySet.getEntityType();
    if (useAtomFormat()) {
        XmlDocument atomDocument = XmlDocument.parse(data);
        return NullableObject.getValue(AtomValue.toEntityValue(atomDocument.getRootElement(), entityType, context));
    }
    JsonObject jsonResponse = JsonElement.parseObject(data);
    JsonObject jsonDocument = ((version >= 400)
            ? jsonResponse
            : jsonResponse.getObject("d"));
    // For OpenAPI-compatible sets with an entity value wrapper configured, a single-member object
    // such as {"value":{...}} with wrapper "value" is unwrapped to the inner object; anything else
    // is used as it is.
    if (entitySet.getOpenAPICompatibleClient()) {
        // A single-property object named by the entity value wrapper is unwrapped.
        String valueWrapper = getServiceOptions().getEntityValueWrapper();
        if (valueWrapper != null && jsonDocument.size() == 1) {
            JsonElement value = jsonDocument.get(valueWrapper);
            if (value instanceof JsonObject) {
                JsonObject objectValue = (JsonObject)value;
                jsonDocument = objectValue;
            }
        }
    }
    return NullableObject.getValue(JsonValue.toEntityValue(jsonDocument, entityType, context));
}

int getSelectedVersionCode() {
    // A version set in ServiceOptions wins; otherwise the version taken from metadata is used,
    // which starts as 0.
    int v = getServiceOptions().getDataVersion();
    return (v != 0 ? v : _dataVersion);
}

@Override
public String getServiceName() {
    return _name;
}

public final ServiceOptions getServiceOptions() {
    return serviceOptions_;
}

public String getServiceRoot() {
    synchronized (this) {
        return _location;
    }
}

public HttpCookies getSessionCookies() {
    return get_sessionCookies();
}

public HttpHeaders getSessionHeaders() {
    return get_sessionHeaders();
}

public HttpCookies getSharedCookies() {
    return _sharedCookies;
}

public HttpHeaders getSharedHeaders() {
    return _sharedHeaders;
}

public final boolean getTraceRequests() {
    synchronized (this) {
        return traceRequests_;
    }
}

public final boolean getTraceWithData() {
    synchronized (this) {
        return traceWithData_;
    }
}

private final long get_fetchGzip() {
    // Per-thread counters are created as 0 the first time a thread reads them.
    Object value = _fetchGzip_.get();
    if (value == null) {
        value = LongValue.of(0);
        _fetchGzip_.set(value);
    }
    return LongValue.unwrap(value);
}

private final long get_fetchSize() {
    Object value = _fetchSize_.get();
    if (value == null) {
        value = LongValue.of(0);
        _fetchSize_.set(value);
    }
    return LongValue.unwrap(value);
}

private final long get_fetchTime() {
    Object value = _fetchTime_.get();
    if (value == null) {
        value = LongValue.of(0);
        _fetchTime_.set(value);
    }
    return LongValue.unwrap(value);
}

private final CsdlDocument get_metadata() {
    synchronized (this) {
        return CheckProperty.isDefined(this, "_metadata", _metadata_);
    }
}

private final DataMetric get_offlineMetadataLoadTime() {
    return CheckProperty.isDefined(this, "_offlineMetadataLoadTime", _offlineMetadataLoadTime_);
}

private final DataMetric get_onlineMetadataFetchGzip() {
    return CheckProperty.isDefined(this, "_onlineMetadataFetchGzip", _onlineMetadataFetchGzip_);
}

private final DataMetric get_onlineMetadataFetchSize() {
    return CheckProperty.isDefined(this, "_onlineMetadataFetchSize", _onlineMetadataFetchSize_);
}

private final DataMetric get_onlineMetadataFetchTime() {
    return CheckProperty.isDefined(this, "_onlineMetadataFetchTime", _onlineMetadataFetchTime_);
}

private final DataMetric get_onlineMetadataLoadTime() {
    return CheckProperty.isDefined(this, "_onlineMetadataLoadTime", _onlineMetadataLoadTime_);
}

private final DataMetric get_onlineMetadataParseTime() {
    return CheckProperty.isDefined(this, "_onlineMetadataParseTime", _onlineMetadataParseTime_);
}

private final DataMetric get_pingServerTime() {
    return CheckProperty.isDefined(this, "_pingServerTime", _pingServerTime_);
}

private final HttpCookies get_sessionCookies() {
    // Each thread gets its own empty cookie and header maps on first access, so cookies and tokens
    // held here are not shared between threads.
    Object value = _sessionCookies_.get();
    if (value == null) {
        value = new HttpCookies();
        _sessionCookies_.set(value);
    }
    return (HttpCookies)NullableObject.getValue(value);
}

private final HttpHeaders get_sessionHeaders() {
    Object value = _sessionHeaders_.get();
    if (value == null) {
        value = new HttpHeaders();
        _sessionHeaders_.set(value);
    }
    return (HttpHeaders)NullableObject.getValue(value);
}

@Override
public boolean hasMetadata() {
    synchronized (this) {
        return _hasMetadata;
    }
}

@Override
public boolean isClientRegistered() {
    // Registration is judged only by whether the registration file exists; no request is sent.
    String file = clientRegistrationFile();
    return FileManager.fileExists(file);
}

@Override
public void loadMetadata(HttpHeaders headers, RequestOptions options) {
    // Synchronized: concurrent first callers wait while one thread fetches, and later callers
    // return with a warning instead of loading again.
    synchronized (this) {
        if (hasMetadata()) {
            if (getServiceOptions().getLogWarnings()) {
                getLogger().warn("The 'loadMetadata' function was called when service metadata had been previously loaded.");
            }
    
            return;
        }
    
        setMetadata(fetchMetadata(headers, options));
    }
}

public void login(String username, String password) {
    // Sets a Basic Authorization header in the shared headers, so it applies to all threads.
    // Example: user "a" and password "b" give "a:b", which is UTF-8 encoded and Base64-formatted
    // as "YTpi", so the header is "Basic YTpi".
    String auth = CharBuffer.join3(username, ":", password);
    String auth64 = Base64Binary.formatPadSafe(UTF8.toBinary(auth), true, false);
    getSharedHeaders().set("Authorization", CharBuffer.join2("Basic ", auth64));
}
 /**
  * Copies server values from a parsed response into the caller's entity tree. Structural
  * properties are copied when the result has them. Collections of equal length are merged by
  * position when cloneMediaStream is true; otherwise result children are matched to local ones by
  * key.
  */
 private void mergeReturnedProperties(EntityValue childEntity, EntityValue childResult, boolean cloneMediaStream)
 {
  EntityType entityType = childEntity.getEntityType();
  PropertyList property_list = entityType.getStructuralProperties();
  int property_count = property_list.length();
  for (int property_index = 0; property_index < property_count; property_index++)
  {
   Property property = property_list.get(property_index);
   if (childResult.hasDataValue(property))
   {
    childEntity.setDataValue(property, childResult.getDataValue(property));
   }
  }
  PropertyList var_property_list = entityType.getNavigationProperties();
  int var_property_count = var_property_list.length();
  for (int var_property_index = 0; var_property_index < var_property_count; var_property_index++)
  {
   Property var_property = var_property_list.get(var_property_index);
   if (childResult.hasDataValue(var_property))
   {
    if (var_property.isCollection())
    {
     EntityValueList entityChildren = var_property.getEntityList(childEntity);
     EntityValueList resultChildren = var_property.getEntityList(childResult);
     int countFound = 0;
     if ((cloneMediaStream && entityChildren.length() == resultChildren.length()))
     {
      int n = entityChildren.length();
      for (int i = 0; i < n; i++)
      {
       EntityValue entityChild = entityChildren.get(i);
       EntityValue resultChild = resultChildren.get(i);
       mergeReturnedProperties(entityChild, resultChild, cloneMediaStream);
      }
      countFound = n;
     }
     else
     {
      int var_resultChild_count = resultChildren.length();
      for (int var_resultChild_index = 0; var_resultChild_index < var_resultChild_count; var_resultChild_index++)
      {
       EntityValue var_resultChild = resultChildren.get(var_resultChild_index);
       if (var_resultChild.hasKey())
       {
        int var_entityChild_count = entityChildren.length();
        for (int var_entityChild_index = 0; var_entityChild_index < var_entityChild_count; var_entityChild_index++)
        {
         EntityValue var_entityChild = entityChildren.get(var_entityChild_index);
         if (var_entityChild.hasKey())
         {
          if (EntityValue.equalKeys(var_entityChild, var_resultChild))
          {
           mergeReturnedProperties(var_entityChild, var_resultChild, cloneMediaStream);
           countFound++;
           break;
          }
         }
        }
       }
      }
     }
     // The local list is replaced by the result list when not every local child was matched, or
     // when the local list was empty and the result has children. Example: local keys A and B
     // against result keys A and C give one match, so the list is replaced.
     if (countFound != entityChildren.length() || (entityChildren.isEmpty() && resultChildren.isNotEmpty()))
     {
      var_property.setEntityList(childEntity, resultChildren);
     }
    }
    else
    {
     // A single-valued child present on both sides is merged recursively. A local child whose
     // result child is null is kept. A missing or null local child takes the result's value.
     if ((childEntity.hasDataValue(var_property) && var_property.getNullableEntity(childEntity) != null))
     {
      if (var_property.getNullableEntity(childResult) != null)
      {
       EntityValue var2_entityChild = var_property.getEntity(childEntity);
       EntityValue var2_resultChild = var_property.getEntity(childResult);
       mergeReturnedProperties(var2_entityChild, var2_resultChild, cloneMediaStream);
      }
     }
     else
     {
      childEntity.setDataValue(var_property, childResult.getDataValue(var_property));
     }
    }
   }
  }
  // Entity ID, read link and edit link are always copied, even when the result holds null there;
  // the tag is copied only when present. Media entities also copy the media stream's type, tag and
  // links.
  childEntity.setEntityID(childResult.getEntityID());
  childEntity.setReadLink(childResult.getReadLink());
  childEntity.setEditLink(childResult.getEditLink());
  if (childResult.getEntityTag() != null)
  {
   childEntity.setEntityTag(childResult.getEntityTag());
  }
  if (entityType.isMedia())
  {
   childEntity.getMediaStream().setMediaType(childResult.getMediaStream().getMediaType());
   childEntity.getMediaStream().setEntityTag(childResult.getMediaStream().getEntityTag());
   childEntity.getMediaStream().setEditLink(childResult.getMediaStream().getEditLink());
   childEntity.getMediaStream().setReadLink(childResult.getMediaStream().getReadLink());
  }
 }
 /**
  * For a method other than GET, the request is sent here and the result is parsed from its body.
  * For GET, or no method set, nothing is sent here: getAtomValue or getJsonValue fetch the URL
  * themselves when the return type is known. With an unknown return type nothing is parsed and the
  * result is null.
  */
 private DataValue methodResult(String url, DataMethodCall methodCall, HttpHeaders headers, RequestOptions options)
 {
  DataMethod dataMethod = methodCall.getMethod();
  DataType returnType = dataMethod.getReturnType();
  DataContext context = this.entityContext(EntitySet.undefinedIfNull(dataMethod.getEntitySet())).inRequest();
  DataValue result = null;
  int version = context.getVersionCode();
  boolean v2 = (version <= 200);
  boolean useAtom = this.useAtomFormat();
  String responseText = null;
  String httpMethod = dataMethod.getHttpMethod();
  ReturnHeaders returnHeaders = new ReturnHeaders();
  if (httpMethod != null && !NullableString.hasValue(httpMethod, "GET"))
  {
   long t1 = SystemClock.microTime();
   HttpRequest httpRequest = this.getHttpRequest(httpMethod, url, options);
   try
   {
    // Accept is sent only for a known return type: in Atom mode, atom+xml for entity results and
    // XML for others; otherwise the JSON content type.
    if (!options.getCaptureAfter())
    {
     String contentType = this.useContentType();
     if (returnType != DataType.unknown)
     {
      boolean atomXml = (useAtom && (returnType.isEntity() || returnType.isEntityList()));
      httpRequest.setRequestHeader("Accept", (useAtom ? (atomXml ? "application/atom+xml" : "application/xml") : contentType));
     }
     // Parameters go into a body only above version 200 and not for DELETE; at 200 or below no
     // body is written.
     if (!v2 && StringOperator.notEqual(httpMethod, "DELETE"))
     {
      httpRequest.setRequestHeader("Content-Type", contentType);
      String content = (useAtom ? ObjectFunction.toString(AtomValue.formatCall(methodCall, context)) : ObjectFunction.toString(JsonValue.formatCall(methodCall, context)));
      httpRequest.setRequestText(content);
     }
     this.setODataVersion(httpRequest);
    }
    // captureBefore returns null after copying the per-call headers into the captured request.
    if (options.getCaptureBefore())
    {
     httpRequest.getRequestHeaders().addAll(headers);
     return null;
    }
    if (!options.getCaptureAfter())
    {
     this.sendHttpRequest(httpRequest, headers, options, returnHeaders);
    }
    int status = httpRequest.getStatus();
    if (status < 200 || status > 299)
    {
     throw this.errorAfterClosing(httpRequest);
    }
    responseText = httpRequest.getResponseText();
   }
   finally
   {
    this.set_fetchSize((this.get_fetchSize() + httpRequest.getResponseDataCount()));
    this.set_fetchGzip((this.get_fetchGzip() + httpRequest.getResponseGzipCount()));
    try
    {
     this.closeHttpRequest(httpRequest);
    }
    finally
    {
     long t2 = SystemClock.microTime();
     this.set_fetchTime((this.get_fetchTime() + (t2 - t1)));
    }
   }
  }
  if (returnType != DataType.unknown)
  {
   // The context switches to response mode before parsing. For non-GET calls responseText is
   // passed along, so no second request is made.
   context.inResponse();
   if (useAtom)
   {
    XmlElement atomValue = this.getAtomValue(url, returnType, responseText, headers, options);
    result = AtomValue.parseDocument(atomValue, returnType, context);
   }
   else
   {
    JsonElement jsonValue = this.getJsonValue(url, returnType, responseText, headers, options);
    result = JsonValue.parseDocument(jsonValue, returnType, context);
   }
  }
  this.acquireETag(returnHeaders, result);
  return result;
 }
 private String parseJsonErrorContentID(JsonObject jsonError)
 {
  if (!this.hasMetadata())
  {
   return null;
  }
  CsdlDocument metadata = this.getMetadata();
  String coreVocab = "Org.OData.Core.V1";
  String coreAlias = StringDefault.ifNull(metadata.getTopAliases().get("Org.OData.Core.V1"), "Core");
  for (int pass = 1; pass <= 2; pass++)
  {
   String term = CharBuffer.join3("@", ((pass == 1) ? coreAlias : "Org.OData.Core.V1"), ".ContentID");
   String contentID = jsonError.getNullableString(term);
   if (contentID != null)
   {
    return contentID;
   }
  }
  return null;
 }
 /**
  * A message object such as {"lang":"en","value":"Bad"} is flattened in place to the string "Bad",
  * and its lang replaces the header language for this error and its details. Details that are
  * objects are parsed recursively; innererror is kept as JSON text.
  */
 private ErrorResponse parseJsonErrorResponse(JsonObject jsonError, String language)
 {
  String var_language = language;
  if ((jsonError.get("message") instanceof JsonObject))
  {
   JsonObject messageObject = jsonError.getObject("message");
   var_language = messageObject.getNullableString("lang");
   jsonError.setString("message", messageObject.getString("value"));
  }
  // The code defaults to empty, message must be present as a string, and target is optional.
  ErrorResponse errorResponse = _new5(StringDefault.emptyIfNull(jsonError.getNullableString("code")), this.parseJsonErrorContentID(jsonError), var_language, jsonError.getString("message"), jsonError.getNullableString("target"));
  JsonArray jsonDetails = jsonError.getNullableArray("details");
  if (jsonDetails != null)
  {
   int jsonDetail_count = jsonDetails.length();
   for (int jsonDetail_index = 0; jsonDetail_index < jsonDetail_count; jsonDetail_index++)
   {
    JsonElement jsonDetail = jsonDetails.get(jsonDetail_index);
    if ((jsonDetail instanceof JsonObject))
    {
     JsonObject var_jsonDetail = (JsonObject)jsonDetail;
     ErrorResponse detail = this.parseJsonErrorResponse(var_jsonDetail, var_language);
     errorResponse.getDetails().add(detail);
    }
   }
  }
  JsonObject innererror = jsonError.getNullableObject("innererror");
  if (innererror != null)
  {
   errorResponse.setInnerDetails(innererror.toString());
  }
  return errorResponse;
 }
 /**
  * Parses CSDL text, using the configured fetcher for referenced documents or else a GetMetadata
  * fetcher bound to this provider. The fasterParsing bit is always added; the retain bits only
  * when saving to a cache.
  */
 private CsdlDocument parseMetadata(String text, String url, String saveToCache)
 {
  ServiceOptions serviceOptions = this.getServiceOptions();
  CsdlFetcher csdlFetcher = serviceOptions.getCsdlFetcher();
  if (csdlFetcher == null)
  {
   csdlFetcher = _new6(this);
  }
  CsdlFetcher var_csdlFetcher = NullableObject.getValue(csdlFetcher);
  int csdlOptions = serviceOptions.getCsdlOptions();
  XmlElementList includeElements = serviceOptions.getIncludeElements();
  XmlElementList includeReferences = serviceOptions.getIncludeReferences();
  DataSchemaList includeSchemas = serviceOptions.getIncludeSchemas();
  final boolean retainXML = saveToCache != null;
  final int fasterParsing = 4096;
  final int retainOptions = (retainXML ? 6 : 0);
  CsdlParser newParser = _new7(includeReferences, includeElements, var_csdlFetcher, includeSchemas, this.getTraceRequests(), this.getServiceName(), (csdlOptions | fasterParsing | retainOptions));
  CsdlDocument newCSDL = newParser.parse(text, url);
  // With a cache target, the previous cache text is read, or left empty if there is none. When the
  // text changed, an old cache exists and option bit 33554432 is set, the old text is parsed too
  // and checked for compatibility with the new document before saving.
  if (saveToCache != null)
  {
   String oldText = "";
   if (FileManager.fileExists(saveToCache))
   {
    oldText = TextFileReader.readFile(saveToCache);
   }
   String newText = text;
   boolean isChanged = StringOperator.notEqual(newText, oldText);
   if (isChanged && oldText.length() != 0 && (csdlOptions & 33554432) != 0)
   {
    CsdlParser oldParser = _new7(includeReferences, includeElements, var_csdlFetcher, includeSchemas, this.getTraceRequests(), this.getServiceName(), (csdlOptions | fasterParsing | retainOptions));
    CsdlDocument oldCSDL = oldParser.parse(oldText, url);
    CsdlCompatibilityChecker checker = new CsdlCompatibilityChecker(oldCSDL, newCSDL);
    checker.check();
   }
   this.saveIfChanged(newCSDL, isChanged, saveToCache, oldText, newText);
  }
  return newCSDL;
 }
 /**
  * Uses the Location header of a create response. The location is made relative to the root when
  * possible; otherwise the absolute URL is used, with a warning unless the OpenAPI-compatible bind
  * option is set. If the path parses as a canonical entity URL and the set is not a singleton, its
  * key is copied; otherwise the path becomes the edit link.
  */
 private void parseNewLocation(EntityValue entity, DataContext context, String location)
 {
  if (location != null)
  {
   String path = "";
   String relativeURL = context.makeRelative(location);
   if (relativeURL == null)
   {
    if (this.getServiceOptions().getLogWarnings() && !context.getBindOption(16777216))
    {
     this.getLogger().warn(CharBuffer.join5("Unable to resolve created entity location (", location, ") to a relative path.", " Will use an absolute path but in some cases (e.g. where the target server is unaware of reverse proxies)", " the use of an absolute path may result in this client being unable to update or delete the entity."));
    }
    path = location;
   }
   else
   {
    path = relativeURL;
   }
   EntityValue canon = QueryParser.parseCanonicalURL(path, context);
   if ((canon != null && !entity.getEntitySet().isSingleton()))
   {
    entity.copyKey(canon);
   }
   else
   {
    entity.setEditLink(path);
   }
  }
  else
  {
   // A create response without a Location header is an error, even after a 2xx status.
   throw this.errorWithMessage("Server did not return the required HTTP Location header for a created entity.");
  }
 }
 @Override
 public void pingServer(HttpHeaders headers, RequestOptions options)
 {
  synchronized (this)
  {
   // Synchronized on the provider, so pings from several threads run one at a time. The ping
   // resource loses a leading slash and is appended to the current root, so an empty resource
   // pings the root itself.
   Ignore.valueOf_any(options);
   ServiceOptions serviceOptions = this.getServiceOptions();
   String pingAccept = serviceOptions.getPingAccept();
   String pingMethod = serviceOptions.getPingMethod();
   String pingResource = StringFunction.removePrefix(serviceOptions.getPingResource(), "/");
   String pingURL = CharBuffer.join2(this.currentServiceRoot(), pingResource);
   HttpRequest httpRequest = this.getHttpRequest(pingMethod, pingURL, options);
   long t1 = SystemClock.microTime();
   try
   {
    if (this.getTraceRequests())
    {
     this.trace("Pinging server...");
    }
    // At most two passes. A 4xx or 5xx on a HEAD ping switches this and later pings to GET and
    // retries once. Otherwise a 4xx or 5xx on the first pass logs a warning, and any status other
    // than 200 then throws.
    for (int pass = 1; pass <= 2; pass++)
    {
     httpRequest.setRequestHeader("Accept", pingAccept);
     this.sendHttpRequest(httpRequest, headers, options);
     int status = httpRequest.getStatus();
     String responseText = StringFunction.trim(httpRequest.getResponseText());
     String responseType = StringFunction.toLowerCase(StringDefault.emptyIfNull(httpRequest.getResponseHeader("Content-Type")));
     if (status >= 400 && status <= 599 && pass == 1)
     {
      if (StringOperator.equal(pingMethod, "HEAD"))
      {
       pingMethod = "GET";
       this.getLogger().warn(CharBuffer.join5("Could not ping server at URL < ", pingURL, " > using a HEAD request, falling back to ", pingMethod, " now. If you want to change this behavior, please use provider.serviceOptions.pingMethod to set another HTTP method or set provider.serviceOptions.pingResource to another resource path; if you do not need a security token, you can also disable this ping request by setting provider.serviceOptions.requiresToken to null."));
       serviceOptions.setPingMethod(pingMethod);
       this.closeHttpRequest(httpRequest);
       httpRequest = this.getHttpRequest(pingMethod, pingURL, options);
       continue;
      }
      this.getLogger().warn(CharBuffer.join5("Could not ping server at URL < ", pingURL, " > using a ", pingMethod, " request. If you want to change this behavior, please use provider.serviceOptions.pingMethod to set another HTTP method or set provider.serviceOptions.pingResource to another resource path; if you do not need a security token, you can also disable this ping request by setting provider.serviceOptions.requiresToken to null."));
     }
     if (status != 200)
     {
      throw this.errorAfterClosing(httpRequest);
     }
     // Session redirects are detected only when pinging the root and the body is non-empty.
     if (pingResource.length() == 0 && responseText.length() != 0)
     {
      // A "/(S(" segment in the returned URL marks a server session; later requests are redirected to it.
      if (StringFunction.includes(pingAccept, "json") && StringFunction.includes(responseType, "json"))
      {
       JsonElement jsonElement = JsonElement.parse(responseText);
       if ((jsonElement instanceof JsonObject))
       {
        JsonObject var_jsonElement = (JsonObject)jsonElement;
        String contextURL = StringDefault.emptyIfNull(var_jsonElement.getNullableString("@odata.context"));
        int sessionPos = StringFunction.indexOf(contextURL, "/(S(");
        if (sessionPos != -1)
        {
         if (this.getTraceRequests())
         {
          this.trace(CharBuffer.join2("Received session redirect: ", contextURL));
         }
         HttpAddress address = HttpAddress.parse(contextURL);
         String path = StringDefault.emptyIfNull(address.getPath());
         String newPath = CharBuffer.join2(StringFunction.removeSuffix(StringFunction.removeSuffix(path, "/$metadata"), "/"), "/");
         HttpAddress urlInfo = HttpAddress.parse(this._location);
         this._redirect = CharBuffer.join2(urlInfo.schemeAndAuthority(), newPath);
        }
       }
      }
      else
      {
       if (StringFunction.includes(pingAccept, "xml") && StringFunction.includes(responseType, "xml"))
       {
        XmlDocument xmlDocument = XmlDocument.parse(responseText);
        XmlElement xmlResponse = xmlDocument.getRootElement();
        String xmlBase = xmlResponse.getAttribute("xml:base");
        if (xmlBase != null)
        {
         // XML responses use xml:base the same way, without trimming "/$metadata".
         int var_sessionPos = StringFunction.indexOf(xmlBase, "/(S(");
         if (var_sessionPos != -1)
         {
          if (this.getTraceRequests())
          {
           this.trace(CharBuffer.join2("Received session redirect: ", xmlBase));
          }
          HttpAddress var_address = HttpAddress.parse(xmlBase);
          String var_path = StringDefault.emptyIfNull(var_address.getPath());
          String var_newPath = CharBuffer.join2(StringFunction.removeSuffix(var_path, "/"), "/");
          HttpAddress var_urlInfo = HttpAddress.parse(this._location);
          this._redirect = CharBuffer.join2(var_urlInfo.schemeAndAuthority(), var_newPath);
         }
        }
       }
      }
     }
     // Leaves the loop after a successful pass.
     break;
    }
   }
   finally
   {
    try
    {
     this.closeHttpRequest(httpRequest);
    }
    finally
    {
     long t2 = SystemClock.microTime();
     long ms = (t2 - t1);
     // When the fallback happened, the elapsed time covers both passes.
     this.get_pingServerTime().add(ms);
    }
   }
  }
 }
 DataValue processActionQueryResponseInMimeBatch(MimePart part, DataQuery action, RequestOptions actionOptions, String traceID)
 {
  // Reads the part body as text. An empty body gives a null result; otherwise the body is parsed
  // by the method's return type in the method's entity set context. The query must carry a method
  // call.
  String partContent = part.getContent().asText().readAndClose();
  Ignore.valueOf_any(actionOptions);
  EntitySet entitySet = EntitySet.undefined;
  DataType returnType = DataType.unknown;
  DataMethodCall actionCall = action.getMethodCall();
  if (actionCall != null)
  {
   DataMethod dataMethod = actionCall.getMethod();
   returnType = dataMethod.getReturnType();
   entitySet = Default_undefined_EntitySet.ifNull(dataMethod.getEntitySet());
   DataValue result = null;
   if (partContent.length() != 0)
   {
    DataContext context = this.entityContext(entitySet);
    if (this.useAtomFormat())
    {
     XmlElement atomResult = this.getAtomValue(null, returnType, partContent, HttpHeaders.empty, RequestOptions.none);
     result = AtomValue.parseDocument(atomResult, returnType, context);
    }
    else
    {
     JsonElement jsonResult = this.getJsonValue(null, returnType, partContent, HttpHeaders.empty, RequestOptions.none);
     result = JsonValue.parseDocument(jsonResult, returnType, context);
    }
   }
   this.tracePrettyMimeResponse(part, partContent, traceID);
   return result;
  }
  else
  {
   throw UsageException.withMessage("Change set with action that has no method call in data query!");
  }
 }
 @Override
 public void processBatch(RequestBatch batch, HttpHeaders headers, RequestOptions options)
 {
  this.processMimeBatch(batch, headers, options);
 }

    void processChangeSetResponseInMimeBatch(RequestBatch batch, MimePart part, ChangeSet changeSet, MutableInt errorCount, final String traceID) {
        // Handles one change-set response part. A non-multipart success part is tolerated with a
        // warning and treated as the only result; a non-multipart failure part stands for the
        // whole change set's error.
        final MimeStreamReader mimeStream = part.getContent();
        int partStatus = part.getStatusCode();
        final int changeCount = changeSet.size();
        int resultCount = 0;
        boolean oneFailure = false;
        if (!(part.isMultipart())) {
            if (partStatus >= 200 && partStatus <= 299) {
                String contentType = part.getHeaders().get("Content-Type");
                if ((this.getServiceOptions().getLogWarnings())) {
                    this.getLogger().warn(CharBuffer.join2(CharBuffer.join4("Detected non-standard OData server behaviour; found Content-Type ", contentType, " for change set success response (status ", IntFunction.toString(partStatus)), "), expected Content-Type multipart/mixed."));
                }
            }
            else {
                oneFailure = true;
            }
        }
        int resultIndex = 0;
        MimePart lastPart;
        int innerStatus;
        // Reads inner parts until none remain. A matching count ends normally; a count mismatch is
        // a batch error unless a single failure part was expected. The first non-2xx part breaks
        // out to the error handling below.
        while (true) {
            MimePart innerPart = part.isMultipart() ? mimeStream.nextPart() : (resultCount == 0 ? part : null);
            if (innerPart == null) {
                if (resultCount != changeCount && (!oneFailure)) {
                    String message = CharBuffer.join3(CharBuffer.join2("OData Batch Error: change count = ", IntFunction.toString(changeCount)), ", result count = ", IntFunction.toString(resultCount));
                    throwBatchError(batch, errorWithMessage(message));
                }
                return;
            }
            resultCount++;
            lastPart = NullableObject.getValue(innerPart);
            innerStatus = lastPart.getStatusCode();
            changeSet.setStatus(innerStatus);
            changeSet.setError(null);
            if (innerStatus < 200 || innerStatus > 299) {
                // Failures are handled below.
                break;
            }
            // Even though results may be in request order, use Content-ID header to determine
            // the actual request index.
            String contentID = StringFunction.afterLast(StringDefault.emptyIfNull(lastPart.getContentID()), ".");
            // Example: Content-ID "1.2" gives "2", change ID 2 and zero-based index 1. A missing
            // or non-numeric ID gives 0, and the response position is used instead.
            int changeID = IntDefault.zeroIfNull(NumberParser.parseInt(StringDefault.ifNull(contentID, "0")));
            if (changeID == 0) {
                // Missing Content-ID: fall back to the response ordering.
                if (getServiceOptions().getLogWarnings() && getSelectedVersionCode() >= 400) {
                    this.getLogger().warn("Detected non-standard OData server behaviour (missing Content-ID in change set response); assuming that the response ordering matches the request ordering.");
                }
                changeID = resultIndex + 1;
            }
            final String changeTraceID = CharBuffer.join3(traceID, ".", IntFunction.toString(changeID));
            final int zeroBasedIndex = changeID - 1;
            RequestOptions itemOptions = changeSet.getOptions(resultIndex);
            if (itemOptions.getCaptureResponseHeaders() != null) {
                captureResponseHeaders(lastPart.getHeaders(), itemOptions);
            }
            // Process the result.
            if (changeSet.isAction(zeroBasedIndex)) {
                // Actions get their parsed result. Entity changes are applied by calling
                // createEntity, updateEntity or deleteEntity with captureAfter options. Link and
                // stream parts only have their body drained.
                DataQuery changeAction = changeSet.getAction(zeroBasedIndex);
                RequestOptions actionOptions = changeSet.getOptions(zeroBasedIndex);
                DataValue actionValue = processActionQueryResponseInMimeBatch(lastPart, changeAction, actionOptions, changeTraceID);
                changeSet.addActionResult(changeAction, new QueryResult(changeAction, actionValue, innerStatus));
            }
            else if (changeSet.isEntity(zeroBasedIndex)) {
                EntityValue entity = changeSet.getEntity(zeroBasedIndex);
                EntityType entityType = entity.getEntityType();
                RequestOptions entityOptions = changeSet.getOptions(zeroBasedIndex);
                boolean wasUpdated = entity.isUpdated();
                processEntityValueResponseInMimeBatch(lastPart, entity, entityOptions, changeTraceID);
                // A createMedia that was followed by a patch in the request (see
                // writeEntityValueRequestInMimeBatch) has a second response part. The flags are
                // switched so the patch response goes through updateEntity, and created is set
                // again afterwards.
                boolean createMedia = entity.isCreated() && entityType.isMedia();
                if (createMedia && wasUpdated) {
                    MimePart patchPart = mimeStream.nextPart();
                    if (patchPart == null) {
                        throw errorWithMessage("Missing patch response following createMedia response in change set!");
                    }
                    entity.setCreated(false);
                    entity.setUpdated(true);
                    processEntityValueResponseInMimeBatch(patchPart, entity, entityOptions, CharBuffer.join2(changeTraceID, "B"));
                    entity.setCreated(true);
                }
            } else {
                Ignore.valueOf_binary(lastPart.getContent().readAndClose());
            }
            resultIndex++;
        }
        // The warning reports a failure part nested inside a multipart response, where
        // application/http was expected.
        if (part.isMultipart()) {
            String contentType = lastPart.getHeaders().get("Content-Type");
            if ((this.getServiceOptions().getLogWarnings())) {
                getLogger().warn(CharBuffer.join2(CharBuffer.join4("Detected non-standard OData server behaviour; found Content-Type ", contentType, " for change set failure response (status ", IntFunction.toString(innerStatus)), "), expected Content-Type application/http."));
            }
        }
        // The specific entity error is the last response part, or the whole part.
        HttpRequest innerRequest = new HttpRequest();
        // An unsent HttpRequest is filled with the failing part's status, text and body so that
        // errorAfterClosing can parse the OData error as for a direct request. Every action in the
        // set then gets that error with a null result.
        innerRequest.setStatus(innerStatus);
        innerRequest.setStatusText(lastPart.getStatusText());
        innerRequest.setResponseText(lastPart.getContent().asText().readAndClose());
        DataServiceException changeSetError = errorAfterClosing(innerRequest);
        changeSet.setError(changeSetError);
        errorCount.add(1);
        // All the action results get the change set error.
        for (int changeIndex = 0; changeIndex < changeCount; changeIndex++) {
            if (changeSet.isAction(changeIndex)) {
                DataQuery action = changeSet.getAction(changeIndex);
                // There are no action results if the change set failed.
                DataValue actionResult = null;
                changeSet.addActionResult(action, new QueryResult(action, actionResult, innerStatus, changeSetError));
            }
        }
    }

    void processDataQueryResponseInMimeBatch(RequestBatch batch, MimePart part, DataQuery dataQuery, int batchIndex, MutableInt errorCount, final String traceID) {
        // A missing response part aborts the whole batch through throwBatchError, which always
        // throws.
        if (!(part.isResponse())) {
            this.throwBatchError(batch, this.errorWithMessage("Missing response part for data query in batch!"));
        }
        int partStatus = part.getStatusCode();
        boolean successOrEmpty = partStatus == 200 || partStatus == 204;
        // Bit 16 of the system flags marks a stream download; a successful one keeps its body as
        // bytes instead of text.
        boolean streamDownload = (dataQuery.getSystemFlags() & (1 << 16)) != 0;
        boolean streamDownloadOK = streamDownload && successOrEmpty;
        final String partContent = streamDownloadOK ? "" : part.getContent().asText().readAndClose();
        // Failures are recorded, not thrown: the query gets a result holding the error
        // (ByteStream.none for stream downloads), and the error count grows.
        if (!successOrEmpty) {
            HttpRequest requestForError = new HttpRequest();
            requestForError.setStatus(partStatus);
            requestForError.setStatusText(part.getStatusText());
            requestForError.setResponseText(partContent);
            DataServiceException dataQueryError = this.errorAfterClosing(requestForError);
            DataValue errorDataValue = streamDownload ? Any_as_data_DataValue.cast(ByteStream.none) : null;
            batch.addQueryResult(dataQuery, new QueryResult(dataQuery, errorDataValue, partStatus, dataQueryError), batchIndex);
            errorCount.add(1);
            tracePrettyMimeResponse(part, partContent, traceID);
            return;
        }
        // For successful downloads, 204 gives ByteStream.none and 200 wraps the bytes with the
        // part's ETag and Content-Type.
        if (streamDownloadOK) {
            final byte[] streamData = part.getContent().readAndClose();
            ByteStream byteStream = partStatus == 204 ? ByteStream.none : ByteStream.fromBinary(streamData);
            if (partStatus == 200) {
                byteStream.setEntityTag(part.getHeaders().get("ETag"));
                byteStream.setMediaType(part.getHeaders().get("Content-Type"));
            }
            batch.addQueryResult(dataQuery, new QueryResult(dataQuery, byteStream, partStatus), batchIndex);
            return;
        }
        EntitySet entitySet = EntitySet.undefined;
        DataType returnType = DataType.unknown;
        DataMethodCall methodCall = dataQuery.getMethodCall();
        if (methodCall != null) {
            DataMethod dataMethod = methodCall.getMethod();
            returnType = dataMethod.getReturnType();
            entitySet = Default_undefined_EntitySet.ifNull(dataMethod.getEntitySet());
        } else {
            // The return type follows executeQuery: a property path gives the property's type and
            // bound set, and a non-singleton set without a key gives a list.
            entitySet = dataQuery.getRequiredEntitySet();
            EntityType entityType = entitySet.getEntityType();
            returnType = Any_as_data_DataType.cast(entityType);

            // If the entity value has a property path component ...
            DataPath propertyPath = dataQuery.getPropertyPath();
            if (propertyPath != null) {
                String path = propertyPath.toString();
                Property property = entityType.getProperty(path);
                returnType = property.getType();
                entitySet = Default_undefined_EntitySet.ifNull(entitySet.getPathBindings().get(path));
            } else if (!entitySet.isSingleton() && dataQuery.getEntityKey() == null) {
                // Entity set queries are returned as arrays.
                returnType = DataType.listOf(returnType);
            }
        }

        DataContext context = entityContext(entitySet);
        DataValue result = null;
        // Count queries parse the text as a long. Other results are parsed from the part text
        // without any request.
        if (dataQuery.getCountOnly()) {
            result = LongValue.ofNullable(SchemaFormat.parseLong(partContent));
        } else if (useAtomFormat()) {
            XmlElement atomResult = getAtomValue(null, returnType, partContent, HttpHeaders.empty, RequestOptions.none);
            result = AtomValue.parseDocument(atomResult, returnType, context);
        } else {
            JsonElement jsonResult = getJsonValue(null, returnType, partContent, HttpHeaders.empty, RequestOptions.none);
            result = JsonValue.parseDocument(jsonResult, returnType, context);
        }
        batch.addQueryResult(dataQuery, new QueryResult(dataQuery, result, partStatus), batchIndex);
        tracePrettyMimeResponse(part, partContent, traceID);
    }

    /**
     * Builds an unsent HttpRequest holding the part's headers, body and status, and passes it as
     * the afterSend request. createEntity, updateEntity or deleteEntity then skip building and
     * sending and only apply the response. Flags are checked in the order created, updated,
     * deleted.
     */
    void processEntityValueResponseInMimeBatch(MimePart part, final EntityValue entity, final RequestOptions entityOptions, final String traceID) {
        HttpHeaders partHeaders = part.getHeaders();
        final String partContent = part.getContent().asText().readAndClose();
        final HttpRequest captureRequest = _new8(partHeaders, partContent, part.getStatusCode());
        RequestOptions handleResponse = entityOptions.copy().afterSend(captureRequest);
        tracePrettyMimeResponse(part, partContent, traceID);
        if (entity.isCreated()) {
            this.createEntity(entity, HttpHeaders.empty, handleResponse);
        } else if (entity.isUpdated()) {
            this.updateEntity(entity, HttpHeaders.empty, handleResponse);
        } else if (entity.isDeleted()) {
            this.deleteEntity(entity, HttpHeaders.empty, handleResponse);
        } else {
            throw errorWithMessage("Bad EntityValue in batch (not created, updated or deleted).");
        }
    }

    void processMimeBatch(RequestBatch batch, HttpHeaders headers, RequestOptions options) {
        Ignore.valueOf_any(options);
        ServiceOptions serviceOptions = this.getServiceOptions();
        // Metadata and the token are obtained once for the whole batch; captured member requests
        // skip the token.
        this.requiresMetadata();
        this.acquireToken();
        int batchCount = batch.size();
        // An empty batch sends nothing.
        if (batchCount == 0) {
            if ((this.getServiceOptions().getLogWarnings())) {
                getLogger().warn("Ignored empty request batch.");
            }
            return;
        }
        // Check each request in the batch to validate and resolve entity sets.
        for (int batchIndex = 0; batchIndex < batchCount; batchIndex++) {
            int changeSetTraceID = batchIndex;
            // Validation pass. Change-set entities resolve their sets, and created entities get a
            // canonical reference "$<n>.<m>" that matches the Content-ID their part will carry;
            // data queries are checked. Example: the second change of the first batch item gets
            // "$1.2". These references are removed again after the batch, on success or failure.
            if (batch.isChangeSet(batchIndex)) {
                changeSetTraceID++;
                ChangeSet changeSet = batch.getChangeSet(batchIndex);
                int changeCount = changeSet.size();
                for (int changeIndex = 0; changeIndex < changeCount; changeIndex++) {
                    final String changeID = CharBuffer.join2(CharBuffer.join2(IntFunction.toString(changeSetTraceID), "."), IntFunction.toString(changeIndex + 1));
                    if (changeSet.isEntity(changeIndex)) {
                        EntityValue change = changeSet.getEntity(changeIndex);
                        // Create a canonical entity reference if we're creating an entity.
                        if (change.isCreated()) {
                            change.set_canon(CharBuffer.join2("$", changeID));
                        }
                        Ignore.valueOf_any(resolveEntitySet(change));
                    } else if (changeSet.isLink(changeIndex)) {
                        ChangedLink changedLink = changeSet.getLink(changeIndex);
                        Ignore.valueOf_any(resolveEntitySet(changedLink.getSource()));
                    }
                }
            } else if (batch.isDataQuery(batchIndex)) {
                DataQuery dataQuery = batch.getDataQuery(batchIndex);
                dataQuery.check();
            }
        }
        // Build the batch request.
        final String batchURL = CharBuffer.join2(this.currentServiceRoot(), "$batch");
        HttpRequest httpRequest = this.getHttpRequest("POST", batchURL, options);
        // The boundary is "B_" plus the uppercase 32-digit form of a random GUID, new for every
        // batch.
        final String batchBoundary = CharBuffer.join2("B_", StringFunction.toUpperCase(GuidValue.random().toString32()));
        // The whole request body is built in memory and set as request data once it is written.
        final ByteBuffer batchBuffer = new ByteBuffer();
        MimeStreamWriter batchStream = MimeStreamWriter.newMultipart(batchBoundary, ByteStream.toBuffer(batchBuffer));
        // Add the HTTP request headers.
        httpRequest.getRequestHeaders().addAll(headers);
        httpRequest.setRequestHeader("Accept", "multipart/mixed");
        httpRequest.setRequestHeader("Content-Type", CharBuffer.join2("multipart/mixed; boundary=", batchBoundary));
        // continue-on-error is requested only for version 400 and above.
        if (batch.getContinueOnError() && (this.getSelectedVersionCode() >= 400)) {
            httpRequest.setRequestHeader("Prefer", "odata.continue-on-error");
        }
        // Include each member.
        for (int requestIndex = 0; requestIndex < batchCount; requestIndex++) {
            HttpHeaders itemHeaders = batch.getHeaders(requestIndex);
            RequestOptions itemOptions = batch.getOptions(requestIndex);
            // Members are written in batch order with 1-based trace IDs; change sets pass theirs
            // on to their changes.
            final String traceID = IntFunction.toString(requestIndex + 1);
            if (batch.isDataQuery(requestIndex)) {
                DataQuery requestDataQuery = batch.getDataQuery(requestIndex);
                this.writeDataQueryRequestInMimeBatch(batch, batchStream, requestDataQuery, itemHeaders, itemOptions, traceID);
            } else if (batch.isChangeSet(requestIndex)) {
                ChangeSet requestChangeSet = batch.getChangeSet(requestIndex);
                writeChangeSetRequestInMimeBatch(batch, batchStream, requestChangeSet, itemHeaders, itemOptions, traceID);
            } else {
                throw new UndefinedException();
            }
        }
        // Send the batch, then stream the response or load it into the batch response collection.
        try {
            // Status and error are reset so a reused batch does not keep the outcome of an earlier
            // run. Closing the writer finishes the multipart body before its bytes are taken.
            batch.setStatus(0);
            batch.setError(null);
            batchStream.close();
            httpRequest.setRequestData(batchBuffer.toBinary());
            // The response is streamed so that its parts can be read one by one.
            httpRequest.setStreamResponse(true);
            this.setODataVersion(httpRequest);
            this.sendHttpRequest(httpRequest, headers, options);
            if (options.getCaptureResponseHeaders() != null) {
                captureResponseHeaders(httpRequest.getResponseHeaders(), options);
            }
            int outerStatus = httpRequest.getStatus();
            batch.setStatus(outerStatus);
            // 200, 201 and 202 are accepted as outer statuses; anything else is stored and thrown
            // for every member through throwBatchError.
            if (outerStatus != 200 && outerStatus != 201 && outerStatus != 202) {
                batch.setError(errorAfterClosing(httpRequest));
            }
            DataServiceException error = batch.getError();
            if (error != null) {
                this.throwBatchError(batch, error);
            }
            // Initialize the mime stream reader.
            String contentType = httpRequest.getResponseHeader("Content-Type");
            // The response must be multipart and must carry a boundary parameter.
            boolean isMultipart = MimeType.isMultipart(contentType);
            if (!isMultipart) {
                this.throwBatchError(batch, this.errorWithMessage("Batch response does not have multipart/mixed content type!"));
            }
            String outerBoundary = MimeType.getParameter(contentType, "boundary");
            if (outerBoundary == null) {
                this.throwBatchError(batch, this.errorWithMessage("Batch response does not contain multipart boundary parameter!"));
            }
            final String boundaryValue = NullableString.getValue(outerBoundary);
            MimeStreamReader mimeStream = MimeStreamReader.newMultipart(boundaryValue, httpRequest.getResponseBytes());
            // With streamResponse, parsing is left to the caller: the request stays open and is
            // stored in the batch together with the reader.
            if (batch.getStreamResponse()) {
                // Save the HTTP request and MIME stream reader for later use.
                batch.setHttpRequest(httpRequest);
                batch.setMimeStream(mimeStream);
            } else {
                // Read the response into the collection.
                int outerCount = 0;
                MutableInt errorCount = new MutableInt();
                // Parts are matched to members by position; reading stops early if the response
                // has fewer parts.
                for (int responseIndex = 0; responseIndex < batchCount; responseIndex++) {
                    final String responseTraceID = IntFunction.toString(responseIndex + 1);
                    MimePart outerPart = mimeStream.nextPart();
                    if (outerPart == null) {
                        break;
                    }
                    outerCount++;
                    RequestOptions responseOptions = batch.getOptions(responseIndex);
                    if (responseOptions.getCaptureResponseHeaders() != null) {
                        captureResponseHeaders(outerPart.getHeaders(), responseOptions);
                    }
                    if (batch.isDataQuery(responseIndex)) {
                        DataQuery responseDataQuery = batch.getDataQuery(responseIndex);
                        processDataQueryResponseInMimeBatch(batch, outerPart, responseDataQuery, responseIndex, errorCount, responseTraceID);
                    } else if (batch.isChangeSet(responseIndex)) {
                        ChangeSet responseChangeSet = batch.getChangeSet(responseIndex);
                        processChangeSetResponseInMimeBatch(batch, outerPart, responseChangeSet, errorCount, responseTraceID);
                    } else {
                        throw new UndefinedException();
                    }
                }
                // Handle MIME response parts which are missing because of the failure of a
                // previous request in the batch.
                for (int responseIndex = outerCount; responseIndex < batchCount; responseIndex++) {
                    // Missing trailing parts: if any member failed, each missing one gets an error
                    // with pseudo-status 700 and processing continues; with no failures, a
                    // shortfall is a batch error.
                    if (errorCount.getValue() != 0) {
                        boolean isDataQuery = batch.isDataQuery(responseIndex);
                        boolean isChangeSet = batch.isChangeSet(responseIndex);
                        final String responsePartMissing = "Batch response part was missing, presumably due to the failure of a previous request in the batch.";
                        if (isDataQuery) {
                            DataQuery missingDataQuery = batch.getDataQuery(responseIndex);
                            HttpRequest requestForError = new HttpRequest();
                            requestForError.setStatus(700);
                            requestForError.setStatusText("Missing Response Part");
                            requestForError.setResponseText(responsePartMissing);
                            DataServiceException dataQueryError = this.errorAfterClosing(requestForError);
                            batch.addQueryResult(missingDataQuery, new QueryResult(missingDataQuery, (DataValue)null, requestForError.getStatus(), dataQueryError), responseIndex);
                        } else if (isChangeSet) {
                            ChangeSet missingChangeSet = batch.getChangeSet(responseIndex);
                            HttpRequest missingRequest = new HttpRequest();
                            missingRequest.setStatus(700);
                            missingRequest.setStatusText("Missing Response Part");
                            missingRequest.setResponseText(responsePartMissing);
                            missingChangeSet.setError(errorAfterClosing(missingRequest));
                        } else {
                            throw new UndefinedException();
                        }
                    } else if (outerCount != batchCount) {
                        String message = CharBuffer.join3(CharBuffer.join2("OData Batch Response Error: # request parts = ", IntFunction.toString(batchCount)), "; # response parts = ", IntFunction.toString(outerCount));
                        this.throwBatchError(batch, this.errorWithMessage(message));
                    }
                }
                int finalErrorCount = errorCount.getValue();
                // A summary with request, failure and success counts is logged when there were
                // failures and logErrors is on.
                if (finalErrorCount > 0 && serviceOptions.getLogErrors()) {
                    final String logMessage = CharBuffer.join3(CharBuffer.join3(CharBuffer.join2("Online request batch: request count = ", IntFunction.toString(batchCount)), ", failure count = ", IntFunction.toString(finalErrorCount)), ", success count = ", IntFunction.toString(batchCount - finalErrorCount));
                    getLogger().error(logMessage);
                }
            }
        } catch (Throwable e) {
            // Remove canonical URLs from change set entities. See above.
            for (int changeSetIndex = 0; changeSetIndex < batchCount; changeSetIndex++) {
                if (batch.isChangeSet(changeSetIndex)) {
                    ChangeSet changeSetItem = batch.getChangeSet(changeSetIndex);
                    int changeCountItem = changeSetItem.size();
                    for (int changeItemIndex = 0; changeItemIndex < changeCountItem; changeItemIndex++) {
                        if (changeSetItem.isEntity(changeItemIndex)) {
                            EntityValue changeEntity = changeSetItem.getEntity(changeItemIndex);
                            changeEntity.set_canon(null);
                        }
                    }
                }
            }
            // After the canonical references are cleared, the request is closed unless it is being
            // streamed, and the error is rethrown unchanged.
            if (!(batch.getStreamResponse())) {
                 // If we're streaming the response we can't close the HTTP request here.
                 this.closeHttpRequest(httpRequest);
            }
            throw e;
        }
        // Remove canonical URLs from change set entities. See above.
        for (int changeSetIndex = 0; changeSetIndex < batchCount; changeSetIndex++) {
            if (batch.isChangeSet(changeSetIndex)) {
                ChangeSet changeSetItem = batch.getChangeSet(changeSetIndex);
                int changeCountItem = changeSetItem.size();
                for (int changeItemIndex = 0; changeItemIndex < changeCountItem; changeItemIndex++) {
                    if (changeSetItem.isEntity(changeItemIndex)) {
                        EntityValue changeEntity = changeSetItem.getEntity(changeItemIndex);
                        changeEntity.set_canon(null);
                    }
                }
            }
        }
        // If we're streaming the response we can't close the HTTP request here.
        if (!(batch.getStreamResponse())) {
            this.closeHttpRequest(httpRequest);
        }
        return;
    }
	/**
	Creates a new context object for calling {@link DataService}
	methods or formatting query URLs.

	@param version OData version code, or 0 to use the selected version

	@see #queryContext()
	*/
	public DataContext queryContext(int version)
	{
		// Version 0 selects the configured or metadata version. The context is always JSON and has
		// no expected entity set.
		int v = (version != 0 ? version : getSelectedVersionCode());
		boolean supportsAlias = getServiceOptions().getSupportsAlias();
		DataContext context = new JsonContext(this).withVersion(v).allowAlias(supportsAlias);
		context.setAvoidInPaths(getServiceOptions().getAvoidInPaths());
		return context;
	}
	private final void setCurrentRequest(HttpRequest value)
	{
		currentRequest_.set(value);
	}
	private final void setCurrentFunction(String value)
	{
		currentFunction_.set(StringValue.ofNullable(value));
	}
	private final void setLogger(Logger value)
	{
		logger_ = value;
	}
	public final void setTraceRequests(boolean value)
	{
		synchronized (this)
		{
			traceRequests_ = value;
		}
	}
	private final void set_fetchGzip(long value)
	{
		_fetchGzip_.set(LongValue.of(value));
	}
	private final void set_fetchSize(long value)
	{
		_fetchSize_.set(LongValue.of(value));
	}
	private final void set_fetchTime(long value)
	{
		_fetchTime_.set(LongValue.of(value));
	}
	void processResponseCookies(HttpRequest request)
	{
		// Each cookie in the response is copied into this thread's session cookies, replacing
		// values with the same name; addCookies sends them on the next pass.
		HttpCookies sessionCookies = getSessionCookies();
		HttpCookies responseCookies = request.getResponseCookies();
		StringMap.EntryList name_value_list = responseCookies.entries();
		int name_value_count = name_value_list.length();
		for (int name_value_index = 0; name_value_index < name_value_count; name_value_index++)
		{
			StringMap.Entry name_value = name_value_list.get(name_value_index);
			String name = name_value.getKey();
			String value = name_value.getValue();
			sessionCookies.set(name, value);
		}
	}
	private void requiresMetadata()
	{
		// This check is not synchronized; loadMetadata checks again under the lock, so two racing
		// threads lead to a single load.
		if (!hasMetadata())
		{
			loadMetadata(HttpHeaders.empty, RequestOptions.none);
		}
	}
	void processResponseHeaders(HttpRequest request, RequestOptions options)
	{
		processResponseHeaders(request, options, null);
	}
	void processResponseHeaders(HttpRequest request, RequestOptions options, ReturnHeaders returnHeaders)
	{
		// Runs after every send pass. When the token header is X-CSRF-Token, whatever value the
		// response carries for it, including "Required", is stored in this thread's session
		// headers for acquireToken to interpret later. Captured and returned headers are filled
		// next.
		HttpHeaders sessionHeaders = getSessionHeaders();
		String requiresToken = getServiceOptions().getRequiresToken();
		if (requiresToken != null)
		{
			boolean requiresCsrfToken = StringOperator.equal(StringFunction.toLowerCase(requiresToken), "x-csrf-token");
			if (requiresCsrfToken)
			{
				HttpHeaders responseHeaders = request.getResponseHeaders();
				String value = responseHeaders.get(requiresToken);
				if (value != null)
				{
					sessionHeaders.set(requiresToken, value);
				}
			}
		}
		captureResponseHeaders(request.getResponseHeaders(), options);
		if (returnHeaders != null)
		{
			returnHeaders.setResponseHeaders(request.getResponseHeaders());
		}
	}
	/**
	Creates a new context object for calling {@link DataService}
	methods or formatting query URLs.

	<p>To specify the OData version explicitly, see {@link #queryContext(int)}.

	@see #queryContext(int)
	*/
	public DataContext queryContext()
	{
		return queryContext(0);
	}
	private CsdlDocument readMetadata(String file, String saveToCache)
	{
		// Reads a local metadata file and parses it with the file name as the base address.
		// fetchMetadata passes null for saveToCache, so a load from a file never rewrites the
		// cache.
		String text = TextFileReader.readFile(file);
		return parseMetadata(text, file, saveToCache);
	}
	@Override
	public void registerClient(EntityValue client)
	{
		// With metadata loaded (the helper's case), registration happens here. Without it, a
		// helper provider with the registration schema does the work, and its client ID is copied
		// back.
		if (hasMetadata())
		{
			ServiceOptions serviceOptions = getServiceOptions();
			// An existing ID means there is nothing to do. An existing file must hold a
			// Client-Instance-ID that parses as a GUID; otherwise the error names the file.
			if (serviceOptions.getClientInstanceID() != null)
			{
				return;
			}
			String file = clientRegistrationFile();
			if (FileManager.fileExists(file))
			{
				String text = TextFileReader.readFile(file);
				JsonObject json = Default_empty_JsonObject.ifNull(JsonElement.parseObject(text));
				String guidString = StringDefault.emptyIfNull(json.getNullableString("Client-Instance-ID"));
				GuidValue guid = GuidValue.parse(guidString);
				if (guid != null)
				{
					serviceOptions.setClientInstanceID(guidString);
					return;
				}
				throw DataServiceException.withMessage(CharBuffer.join4("Missing or invalid ", "Client-Instance-ID", " in ", file));
			}
			// A fresh GUID is sent as the Client-Instance-ID header on a POST of the registration
			// entity, with no content preferred. Only after success are parent directories
			// created, the file written and the option set.
			String newGuid = GuidValue.random().toString();
			String newGuidString = StringFunction.toString(newGuid);
			EntityValue registration = client;
			if (registration == null)
			{
				EntitySet registrationSet = clientRegistrationSet();
				EntityType registrationType = registrationSet.getEntityType();
				registration = EntityValue.ofType(registrationType);
			}
			EntityValue registrationValue = NullableObject.getValue(registration);
			HttpHeaders headers = new HttpHeaders().with("Client-Instance-ID", newGuidString);
			RequestOptions requestOptions = new RequestOptions();
			requestOptions.setPreferNoContent(true);
			createEntity(registrationValue, headers, requestOptions);
			JsonObject registrationJson = new JsonObject();
			registrationJson.setString("Client-Instance-ID", newGuidString);
			FileManager.createParent(file);
			TextFileWriter.writeFile(file, JsonPretty.print(registrationJson));
			serviceOptions.setClientInstanceID(newGuidString);
		}
		else
		{
			OnlineODataProvider helper = clientRegistrationHelper();
			helper.registerClient(client);
			getServiceOptions().setClientInstanceID(helper.getServiceOptions().getClientInstanceID());
		}
	}
	public final void setPrettyTracing(boolean value)
	{
		synchronized (this)
		{
			prettyTracing_ = value;
		}
	}
	private String resolveEditLink(String rootURL, EntityValue entity, DataContext context)
	{
		return resolveEditLink(rootURL, entity, context, false);
	}
	private String resolveEditLink(String rootURL, EntityValue entity, DataContext context, boolean inBatch)
	{
		String editLink = entity.getEditLink();
		if (editLink != null)
		{
			if (HttpAddress.isAbsolute(editLink))
			{
				return editLink;
			}
			if (inBatch)
			{
				return editLink;
			}
			return CharBuffer.join2(rootURL, editLink);
		}
		// The context's alias map and bind options are saved and restored, so the caller's context
		// is unchanged afterwards.
		DataValueMap saveAliases = context.getAliasValues();
		int saveOptions = context.getBindOptions();
		context.setAliasValues(null);
		// Collect alias values while formatting the canonical URL; they are appended below.
		context.setBindOptions(context.getBindOptions() | 0x100);
		String url = "";
		if (inBatch)
		{
			// Relative to service root
			url = QueryFormatter.formatCanonicalURL(entity, context);
		}
		else
		{
			url = CharBuffer.join2(rootURL, QueryFormatter.formatCanonicalURL(entity, context));
		}
		DataValueMap aliasValues = context.getAliasValues();
		context.setAliasValues(saveAliases);
		context.setBindOptions(saveOptions);
		if (aliasValues != null)
		{
			CharBuffer cb = new CharBuffer();
			DataValueMap.EntryList name_value_list = aliasValues.entries();
			int name_value_count = name_value_list.length();
			for (int name_value_index = 0; name_value_index < name_value_count; name_value_index++)
			{
				DataValueMap.Entry name_value = name_value_list.get(name_value_index);
				String name = name_value.getKey();
				DataValue value = name_value.getValue();
				cb.add((cb.getLength() == 0 ? '?' : '&'));
				cb.add('@');
				cb.append(name);
				cb.add('=');
				cb.append(QueryFormatter.formatDataValue(value, context));
			}
			url = CharBuffer.join2(url, cb.toString());
		}
		return url;
	}
	/**
	 * Resolves the entity's set from the metadata, loading the metadata if needed, and returns
	 * that set.
	 */
	private EntitySet resolveEntitySet(EntityValue entity)
	{
		getMetadata().resolveEntity(entity);
		return entity.getEntitySet();
	}
	private void saveIfChanged(CsdlDocument metadata, boolean isChanged, String saveToCache, String oldText, String newText)
	{
		if (isChanged)
		{
			String metadataChangesFile = getServiceOptions().getMetadataChangesFile();
			// If a metadata changes file has been set and the metadata is already cached
			if (oldText.length() != 0 && metadataChangesFile != null)
			{
				StringSet oldChanges = new StringSet();
				boolean metadataChangesFileExists = FileManager.fileExists(metadataChangesFile);
				if (metadataChangesFileExists)
				{
					String oldChangesText = TextFileReader.readFile(metadataChangesFile);
					JsonArray oldChangesJSON = JsonElement.parseArray(oldChangesText);
					StringList oldChangesList = List_map_JsonArray_StringList.call(oldChangesJSON, (item) -> Any_as_json_JsonString.cast(item).getValue());
					oldChanges = oldChangesList.toSet();
				}
				StringSet newChanges = changedTypes(oldText, newText);
				StringSet combinedSet = Set_union_StringSet.call(oldChanges, newChanges);
				if (combinedSet.size() != 0)
				{
					if (getTraceRequests())
					{
						trace(CharBuffer.join2("Writing metadata changes to local file: ", metadataChangesFile));
					}
					TextFileWriter.writeFile(metadataChangesFile, combinedSet.toString());
				}
				else if (metadataChangesFileExists)
				{
					if (getTraceRequests())
					{
						trace(CharBuffer.join2("Deleting metadata changes from local file: ", metadataChangesFile));
					}
					FileManager.deleteFile(metadataChangesFile);
				}
			}
			if (getTraceRequests())
			{
				trace(CharBuffer.join2("Writing service metadata to local file: ", saveToCache));
			}
			// Write to a temporary file first, then replace the cache file
			String saveToCacheNew = CharBuffer.join2(saveToCache, ".new");
			TextFileWriter.writeFile(saveToCacheNew, newText);
			FileManager.deleteFile(saveToCache);
			FileManager.renameFile(saveToCacheNew, saveToCache);
			metadata.setModifiedInCache(oldText.length() != 0);
		}
		else if (getTraceRequests())
		{
			trace(CharBuffer.join2("Unchanged service metadata for local file: ", saveToCache));
		}
	}
	void sendHttpRequest(HttpRequest request, HttpHeaders headers, RequestOptions options)
	{
		sendHttpRequest(request, headers, options, null);
	}
	/**
	 * Sends a request, handling a leftover open request, cookies, headers, the choice of handler,
	 * response processing, a login-page check, an optional version check, one CSRF retry and
	 * metadata redirects. Any runtime failure closes the request and rethrows.
	 */
	void sendHttpRequest(HttpRequest request, HttpHeaders headers, RequestOptions options, ReturnHeaders returnHeaders)
	{
		HttpRequest mustClose = getCurrentRequest();
		// A request still open on this thread is closed with a warning that names the stream
		// method which left it open, when one was recorded.
		if (mustClose != null)
		{
			String currentFunction = getCurrentFunction();
			getLogger().warn(CharBuffer.join5("The previous request for this session/thread was not closed. Closing it now. ", "This situation suggests improper use of requests and/or response streams by the application. ", "To avoid this warning in future, ensure that all requests and streams are closed", (currentFunction != null ? CharBuffer.join3(" (e.g. the stream returned by DataService.", currentFunction, ")") : " (there might be a bug in the OData framework)"), "."));
			closeHttpRequest(mustClose);
		}
		setCurrentRequest(request);
		setCurrentFunction(null);
		ServiceOptions serviceOptions = getServiceOptions();
		NetworkOptions networkOptions = getNetworkOptions();
		HttpHandler handler = networkOptions.getHttpHandler();
		boolean traceMe = getTraceRequests();
		try
		{
			int csrfTokenRetrials = 0;
			// The loop ends only by return or throw. Each pass adds cookies and headers again, so
			// retries and redirects carry the updated session state.
			for (int pass = 1; pass > 0; pass++)
			{
				addHttpCookies(request);
				addHttpHeaders(request, headers);
				if (handler != null)
				{
					// A type 2 handler is attached to the request, which then sends itself. Other
					// handlers send the request, which is afterwards marked active so that
					// closeHttpRequest will close it.
					if (handler.getType() == 2)
					{
						request.setHandler(handler);
						request.send();
					}
					else
					{
						handler.send(request);
						request.setActive(true);
					}
				}
				else
				{
					request.send();
				}
				// Response cookies and headers are processed before any status check, so a token
				// or cookie from a 403 or redirect response is stored before the retry.
				processResponseCookies(request);
				processResponseHeaders(request, options, returnHeaders);
				int status = request.getStatus();
				if (status == 200)
				{
					// A 200 response carrying a login-request marker header is a login page, and
					// it is reported as status 401.
					String cloudLogin = request.getResponseHeader("com.sap.cloud.security.login");
					if (cloudLogin != null && StringFunction.includes(StringFunction.toLowerCase(cloudLogin), "login-request"))
					{
						throw errorWithStatus(401, "The server responded with an SAP Cloud Security Login Request (status 200 with a custom login page). No handler/interceptor has been registered with the DataService to handle this case, so the response status has been changed to 401.");
					}
				}
				// With checkVersion on, a 2xx response must echo the version header the request
				// sent. The expected header name depends on the selected version, and the other
				// name is accepted as a fallback. Example: a request with OData-Version "4.0"
				// passes on a response "4.0" and fails on "4.01".
				if (serviceOptions.getCheckVersion())
				{
					if (status >= 200 && status <= 299)
					{
						String howToDisableError = " This error can be disabled by setting serviceOptions.checkVersion = false. But first, the provider URL should be checked in case this client is accidentally communicating with the wrong service version.";
						String versionHeaderName = (getSelectedVersionCode() >= 400 ? "OData-Version" : "DataServiceVersion");
						String wrongVersionHeaderName = (getSelectedVersionCode() >= 400 ? "DataServiceVersion" : "OData-Version");
						String expectedVersion = request.getRequestHeader(versionHeaderName);
						if (expectedVersion != null) // This may be null
						{
							String responseVersionHeaderName = versionHeaderName;
							String foundVersion = request.getResponseHeader(responseVersionHeaderName);
							if (foundVersion == null) // Fall back to the other version header
							{
								foundVersion = request.getResponseHeader(wrongVersionHeaderName);
								if (foundVersion != null)
								{
									responseVersionHeaderName = wrongVersionHeaderName; 
								}
							}
							String tidyFoundVersion = StringFunction.trim(StringFunction.beforeFirst(StringDefault.emptyIfNull(foundVersion), ";")); // e.g. ignore "odata=verbose"
							if (StringOperator.notEqual(tidyFoundVersion, expectedVersion))
							{
								if (foundVersion != null)
								{
									// Explain to proxy developers that 1.0 is not supported.
									if (StringOperator.equal(tidyFoundVersion, "1.0"))
									{
										howToDisableError = CharBuffer.join2(howToDisableError, " Also please note: this OData client framework does not support parsing of OData 1.0 responses.");
										if (StringOperator.equal(expectedVersion, "2.0") || StringOperator.equal(expectedVersion, "3.0"))
										{
											howToDisableError = CharBuffer.join4(howToDisableError, " It might be necessary to have the server fixed to correctly return OData ", expectedVersion, " responses.");
										}
									}
									throw DataServiceException.withMessage(CharBuffer.join2(CharBuffer.join5("Expected response with ", versionHeaderName, " ", expectedVersion, ", found "), CharBuffer.join5(responseVersionHeaderName, " ", tidyFoundVersion, ".", howToDisableError)));
								}
								else
								{
									throw DataServiceException.withMessage(CharBuffer.join6("Expected response with ", versionHeaderName, " ", expectedVersion, ", header not found!", howToDisableError));
								}
							}
						}
					}
				}
				String token;
				// A 403 whose X-CSRF-Token header says "Required" (any case), while a token header
				// is configured, triggers one retry: the request is closed, acquireToken fetches a
				// token, and the request is reopened with the same method and URL. A second such
				// response fails.
				if (status == 403 && StringFunction.equalsIgnoreCase(token = StringDefault.emptyIfNull(request.getResponseHeader("X-CSRF-Token")), "required") && getServiceOptions().getRequiresToken() != null)
				{
					// Looks like we need a valid CSRF token
					if (csrfTokenRetrials == 1)
					{
						throw errorWithMessage("Failed to fetch a valid CSRF token.");
					}
					closeHttpRequest(request);
					acquireToken();
					request.open(request.getMethod(), request.getUrl());
					csrfTokenRetrials++;
				}
				else
				if (status < 301 || status > 307 || status == 304 || status == 305)
				{
					// Statuses other than 301, 302, 303, 306 and 307 end the send normally;
					// callers check the status themselves.
					return;
				}
				else
				{
					// A redirect needs a Location header, is limited to five passes, and is
					// followed only when the location ends with "/$metadata"; the service root is
					// then redirected as well.
					String location = request.getResponseHeader("Location");
					if (location == null)
					{
						throw errorWithMessage(CharBuffer.join2(CharBuffer.join2("Missing redirect location for response with status ", IntFunction.toString(status)), "."));
					}
					if (traceMe)
					{
						trace(CharBuffer.join2("Redirect: ", location));
					}
					if (pass == 5)
					{
						throw errorWithMessage(CharBuffer.join2("Possible redirect loop: ", location));
					}
					// Only redirects for service metadata are followed
					String newLocation = location;
					if (StringFunction.endsWith(location, "/$metadata"))
					{
						String redirect = StringFunction.substring(location, 0, location.length() - 9);
						if (HttpAddress.isRelative(location))
						{
							// Resolve the relative location against the service root
							HttpAddress address = HttpAddress.parse(getServiceRoot());
							address.setPath(redirect);
							address.setQuery(null);
							address.setFragment(null);
							_redirect = address.toString();
							address.setPath(location);
							newLocation = address.toString();
						}
						else
						{
							_redirect = redirect;
						}
					}
					else
					{
						throw errorWithMessage(CharBuffer.join2("Cannot handle redirect as it is not for service metadata: ", location));
					}
					// The same request object is closed and reopened at the new location for the
					// next pass.
					closeHttpRequest(request);
					request.open(request.getMethod(), newLocation);
				}
			}
		}
		catch (RuntimeException error)
		{
			closeHttpRequest(request);
			throw error;
		}
	}
	final void setDataTables(EntitySetMap value)
	{
		dataTables_ = value;
	}
	final void setDebugAtomParseTime(long value)
	{
		debugAtomParseTime_ = value;
	}
	final void setDebugAtomValueTime(long value)
	{
		debugAtomValueTime_ = value;
	}
	final void setDebugJsonParseTime(long value)
	{
		debugJsonParseTime_ = value;
	}
	final void setDebugJsonValueTime(long value)
	{
		debugJsonValueTime_ = value;
	}
	/**
	 * Only entity lists carry a delta link, and a null link leaves the existing one unchanged.
	 */
	private void setDeltaLink(DataValue value, String link)
	{
		if (value instanceof EntityValueList && link != null)
		{
			EntityValueList valueList = (EntityValueList) value;
			valueList.setDeltaLink(link);
		}
	}
	void setODataVersion(HttpRequest request)
	{
		addODataVersion(request.getRequestHeaders());
	}
	/**
	 * A null link is stored as is, which clears the list's next link.
	 */
	private void setNextLink(DataValue value, String link)
	{
		if (value instanceof DataValueList)
		{
			DataValueList listValue = (DataValueList) value;
			listValue.setNextLink(link);
		}
		else
		if (value instanceof ComplexValueList)
		{
			ComplexValueList complexListValue = (ComplexValueList) value;
			complexListValue.setNextLink(link);
		}
		else
		if (value instanceof EntityValueList)
		{
			EntityValueList entityListValue = (EntityValueList) value;
			entityListValue.setNextLink(link);
		}
	}
	public final void setTraceWithData(boolean value)
	{
		synchronized (this)
		{
			traceWithData_ = value;
		}
	}
	/**
	 * Replaces the metadata: the version is checked, ownership moves from the previous document,
	 * and the selected version is taken from the new one. Container annotations are read only when
	 * there is exactly one container (gzip acceptance from AcceptableEncodings, repeatability
	 * flags); otherwise gzip acceptance is turned off.
	 */
	@Override
	public void setMetadata(CsdlDocument value)
	{
		synchronized (this)
		{
			ProxyInternal.checkVersion(value);
			if (hasMetadata())
			{
				getMetadata().removeOwner(this);
			}
			value.addOwner(this);
			set_metadata(value);
			_hasMetadata = true;
			_dataVersion = value.getVersionCode();
			// Only applied when there is a single entity container
			if (value.getEntityContainers().size() == 1)
			{
				boolean gzip = false;
				EntityContainer container = value.getEntityContainers().values().single();
				Annotation acceptableEncodingsAnnotation = container.getAnnotations().get("Org.OData.Capabilities.V1.AcceptableEncodings");
				if (acceptableEncodingsAnnotation != null)
				{
					DataValue acceptValue = acceptableEncodingsAnnotation.getValue();
					if (acceptValue instanceof ListBase)
					{
						ListBase acceptList = (ListBase) acceptValue;
						StringList acceptStrings = StringList.share(acceptList);
						gzip = acceptStrings.includes("gzip");
					}
				}
				getNetworkOptions().setGzipAcceptable(gzip);
				Annotation repeatabilitySupportedAnnotation = container.getAnnotations().get("Org.OData.Repeatability.V1.DeleteWithClientIDSupported");
				if (repeatabilitySupportedAnnotation != null && repeatabilitySupportedAnnotation.valueIsTrue())
				{
					// Force standard behaviour
					getServiceOptions().setSendOriginalRepeatability(false);
					getServiceOptions().setSendStandardRepeatability(true);
				}
				Annotation deleteWithClientAnnotation = container.getAnnotations().get("Org.OData.Repeatability.V1.DeleteWithClientIDSupported");
				if (deleteWithClientAnnotation != null)
				{
					// Support flags are only raised by annotations, never cleared: an option that
					// is already true stays true.
					getServiceOptions().setSupportsDeleteWithClientID(getServiceOptions().getSupportsDeleteWithClientID() || deleteWithClientAnnotation.valueIsTrue());
				}
				Annotation deleteWithRequestAnnotation = container.getAnnotations().get("Org.OData.Repeatability.V1.DeleteWithRequestIDSupported");
				if (deleteWithRequestAnnotation != null)
				{
					getServiceOptions().setSupportsDeleteWithRequestID(getServiceOptions().getSupportsDeleteWithRequestID() || deleteWithRequestAnnotation.valueIsTrue());
				}
			}
			else 
			{
				getNetworkOptions().setGzipAcceptable(false);
			}
		}
	}
	private final void set_metadata(CsdlDocument value)
	{
		synchronized (this)
		{
			_metadata_ = value;
		}
	}
	private final void set_offlineMetadataLoadTime(DataMetric value)
	{
		_offlineMetadataLoadTime_ = value;
	}
	private final void set_onlineMetadataFetchGzip(DataMetric value)
	{
		_onlineMetadataFetchGzip_ = value;
	}
	private final void set_onlineMetadataFetchSize(DataMetric value)
	{
		_onlineMetadataFetchSize_ = value;
	}
	private final void set_onlineMetadataFetchTime(DataMetric value)
	{
		_onlineMetadataFetchTime_ = value;
	}
	public void setServiceRoot(String value)
	{
		synchronized (this)
		{
			_location = CharBuffer.join2(StringFunction.removeSuffix(value, "/"), "/");
			_redirect = null;
		}
	}

  void trace(final String message) {
    // With traceWithData the trace level is used; otherwise debug.
    if (getTraceWithData()) {
      getLogger().trace(message);
    }
    else {
      getLogger().debug(message);
    }
  }

  void tracePrettyMimeRequest(final MimePart part, final String ext, final String id) {
    // Runs only when request tracing, data tracing and pretty tracing are all on. The headers are
    // parsed into JSON from their text form, without the "@type" member. The body is
    // pretty-printed as XML or JSON, and the raw text is kept if it does not parse.
    if (getTraceRequests() && getTraceWithData() && getPrettyTracing()) {
      String content = ext;
      final JsonObject headers = JsonElement.parseObject(part.getHeaders().toString());
      Ignore.valueOf_boolean(headers.remove("@type"));
      this.trace(CharBuffer.join6("Batch request part ", id, ": ", part.getHttpMethod(), " ", part.getRequestURI()));
      this.trace(CharBuffer.join4("Batch request part ", id, ": Request Headers\n", JsonPretty.print(headers)));
      if (content.length() != 0) {
        try {
          if (this.useAtomFormat()) {
            content = XmlPretty.printDocument(XmlDocument.parse(content));
          }
          else {
            content = JsonPretty.print(JsonElement.parse(content));
          }
        }
        catch (final RuntimeException e) {
          Ignore.valueOf_error(e);
        }
        this.trace(CharBuffer.join4("Batch request part ", id, ": Request Content\n", content));
      }
    }
  }

  void tracePrettyMimeResponse(final MimePart part, final String ext, final String id) {
    // Same as tracePrettyMimeRequest, for response parts: status line, headers and pretty body.
    if (getTraceRequests() && getTraceWithData() && getPrettyTracing()) {
      String content = ext;
      final JsonObject headers = JsonElement.parseObject(part.getHeaders().toString());
      Ignore.valueOf_boolean(headers.remove("@type"));
      this.trace(CharBuffer.join3(CharBuffer.join4("Batch response part ", id, ": ", IntFunction.toString(part.getStatusCode())), " ", part.getStatusText()));
      this.trace(CharBuffer.join4("Batch response part ", id, ": Response Headers\n", JsonPretty.print(headers)));
      if (content.length() != 0) {
        try {
          if (this.useAtomFormat()) {
            content = XmlPretty.printDocument(XmlDocument.parse(content));
          }
          else {
            content = JsonPretty.print(JsonElement.parse(content));
          }
        }
        catch (final RuntimeException e) {
          Ignore.valueOf_error(e);
        }
        this.trace(CharBuffer.join4("Batch response part ", id, ": Response Content\n", content));
      }
    }
  }

  @Override
  public void unloadMetadata() {
    // Only the flag is cleared; the document stays referenced, and the next call that needs
    // metadata loads it again.
    synchronized (this) {
      this._hasMetadata = false;
    }
  }

  private final void set_onlineMetadataLoadTime(final DataMetric value) {
    this._onlineMetadataLoadTime_ = value;
  }

  private final void set_onlineMetadataParseTime(final DataMetric value) {
    this._onlineMetadataParseTime_ = value;
  }

  private final void set_pingServerTime(final DataMetric value) {
    this._pingServerTime_ = value;
  }

  private final void set_sessionCookies(final HttpCookies value) {
    this._sessionCookies_.set(value);
  }

  private final void set_sessionHeaders(final HttpHeaders value) {
    this._sessionHeaders_.set(value);
  }

  void takeSnapshotRecursively(final EntityValue entity) {
    // Takes a snapshot of the entity and of every entity reachable through navigation properties
    // that have values, depth first.
    entity.takeSnapshot();
    final PropertyList property_list = entity.getEntityType().getNavigationProperties();
    final int property_count = property_list.length();
    for (int property_index = 0; property_index < property_count; property_index++) {
      final Property property = property_list.get(property_index);
      if (entity.hasDataValue(property)) {
        if (property.isCollection()) {
          final EntityValueList child_list = property.getEntityList(entity);
          final int child_count = child_list.length();
          for (int child_index = 0; child_index < child_count; child_index++) {
            final EntityValue child = child_list.get(child_index);
            this.takeSnapshotRecursively(child);
          }
        }
        else {
          final EntityValue childEntity = property.getNullableEntity(entity);
          if (childEntity != null) {
            this.takeSnapshotRecursively(childEntity);
          }
        }
      }
    }
  }

  private void throwBatchError(final RequestBatch batch, final DataServiceException error) {
    // Marks the batch and every member with the error: change sets get the batch status and the
    // error, and queries get a null result with both. Always throws the error.
    batch.setError(error);
    final int batchCount = batch.size();
    for (int batchIndex = 0; batchIndex < batchCount; batchIndex++) {
      if (batch.isChangeSet(batchIndex)) {
        final ChangeSet changeSet = batch.getChangeSet(batchIndex);
        changeSet.setStatus(batch.getStatus());
        changeSet.setError(error);
      }
      else if (batch.isDataQuery(batchIndex)) {
        final DataQuery dataQuery = batch.getDataQuery(batchIndex);
        batch.addQueryResult(dataQuery, new QueryResult(dataQuery, null, batch.getStatus(), error));
      }
    }
    throw error;
  }

  @Override
  public void unregisterClient(final boolean deleteFromServer) {
    // Without metadata, a helper provider does the work. The registration file is deleted first;
    // with deleteFromServer and a valid GUID, registrations whose ClientGUID matches are queried
    // and deleted one by one. The client ID option is cleared in any case.
    if (!this.hasMetadata()) {
      final OnlineODataProvider helper = this.clientRegistrationHelper();
      helper.unregisterClient(deleteFromServer);
      this.getServiceOptions().setClientInstanceID(null);
      return;
    }
    final ServiceOptions serviceOptions = this.getServiceOptions();
    final String file = this.clientRegistrationFile();
    FileManager.deleteFile(file);
    try {
      final String guidString = StringDefault.emptyIfNull(serviceOptions.getClientInstanceID());
      final GuidValue guid = GuidValue.parse(guidString);
      if (guid != null && deleteFromServer) {
        final EntitySet registrationSet = this.clientRegistrationSet();
        final EntityType registrationType = registrationSet.getEntityType();
        final Property guidProperty = registrationType.getProperty("ClientGUID");
        final DataQuery query = new DataQuery().from(registrationSet).filter(guidProperty.equal(guid));
        final EntityValueList registrations = this.executeQuery(query, HttpHeaders.empty, RequestOptions.none).getEntityList();
        final int registration_count = registrations.length();
        for (int registration_index = 0; registration_index < registration_count; registration_index++) {
          final EntityValue registration = registrations.get(registration_index);
          this.deleteEntity(registration, HttpHeaders.empty, RequestOptions.none);
        }
      }
    }
    finally {
      serviceOptions.setClientInstanceID(null);
    }
  }

  private boolean updateAfterCreateMedia(final EntityValue entity, final EntityValue patch) {
    // Prepares a media entity for patching after creation. The old-values entity is created if
    // missing; retained patch properties are unset in it and set on the entity, and other set
    // properties are copied into it unchanged. Only the patched properties then differ between old
    // and current values. Returns whether any property was patched.
    entity.setNew(false);
    final EntityType entityType = entity.getEntityType();
    boolean mustUpdate = false;
    if (entity.getOldEntity() == null) {
      entity.setOldEntity(EntityValue.ofType(entity.getEntityType()));
    }
    final EntityValue oldEntity = NullableObject.getValue(entity.getOldEntity());
    final PropertyList property_list = entityType.getStructuralProperties();
    final int property_count = property_list.length();
    for (int property_index = 0; property_index < property_count; property_index++) {
      final Property property = property_list.get(property_index);
      if (!property.isKey() && !property.isStream()) {
        if (patch.hasDataValue(property)) {
          final DataValue newValue = patch.getDataValue(property);
          oldEntity.unsetDataValue(property);
          entity.setDataValue(property, newValue);
          mustUpdate = true;
        }
        else if (entity.hasDataValue(property)) {
          final DataValue currentValue = entity.getDataValue(property);
          oldEntity.setDataValue(property, currentValue);
        }
      }
    }
    return mustUpdate;
  }

  @Override
  public void updateEntity(final EntityValue entity, final HttpHeaders headers, final RequestOptions options) {
    // A new entity must have a key or an edit link; it is then treated as an existing entity.
    if (entity.isNew()) {
      if (!entity.hasKey() && entity.getEditLink() == null) {
        throw DataServiceException.withMessage(CharBuffer.join3("Cannot update a new ", entity.getEntityType().getLocalName(), " because the primary key is unavailable."));
      }
      entity.setNew(false);
    }
    // Nothing is sent when no properties changed, unless the entity must be modified, is a deep
    // update, or the options ask for an empty update.
    if (!entity.getMustBeModified() && !entity.getDeepUpdate() && !options.getSendEmptyUpdate() && !entity.hasChangedPropertiesForUpdate()) {
      DebugConsole.warn(CharBuffer.join3("OnlineODataProvider: skipped update for unchanged ", entity.getEntityType().getQualifiedName(), "."));
      return;
    }
    this.requiresMetadata();
    final EntitySet entitySet = this.resolveEntitySet(entity);
    if (!options.getCapture()) {
      this.acquireToken();
    }
    final int version = this.getSelectedVersionCode();
    final ServiceOptions serviceOptions = this.getServiceOptions();
    final NetworkOptions networkOptions = this.getNetworkOptions();
    final String MERGE = "MERGE";
    // Method choice: with patch support and no REPLACE mode, the patchMethod option, else MERGE
    // for version 300 or below, else PATCH; without patch support, PUT. Example: version 400 with
    // patch support and no patchMethod gives PATCH.
    final String updateMethod = (serviceOptions.getSupportsPatch() && options.getUpdateMode() != UpdateMode.REPLACE) ? StringDefault.ifNull(serviceOptions.getPatchMethod(), (version <= 300) ? MERGE : "PATCH") : "PUT";
    // MERGE is always tunneled, as are listed methods, and PATCH is also tunneled when no HTTP
    // handler is set. Inside a batch no tunneling happens, so the part carries the real method.
    boolean useTunneling = StringOperator.equal(updateMethod, MERGE) || networkOptions.getTunneledMethods().includes(updateMethod);
    if (!useTunneling && StringOperator.equal(updateMethod, "PATCH")) {
      if (networkOptions.getHttpHandler() == null) {
        useTunneling = true;
      }
    }
    if (useTunneling) {
      if (options.isPartOfBatch()) {
        useTunneling = false;
      }
    }
    // Tunneling is allowed directly for version 300 and below; otherwise a tunnel that is not
    // allowed goes through a batch when the service supports batches.
    final boolean allowTunneling = networkOptions.getAllowTunneling() || version <= 300;
    final boolean useBatch = !options.getCapture() && (options.getUseBatchRequest() || serviceOptions.getBatchEntityOperations() || (useTunneling && serviceOptions.getSupportsBatch() && !allowTunneling));
    if (useBatch) {
      final ChangeSet changes = new ChangeSet();
      changes.updateEntity(entity, headers, options);
      this.applyChanges(changes);
      return;
    }
    final boolean useAtom = serviceOptions.getDataFormat() == 1;
    final DataContext context = this.entityContext(entitySet).inRequest();
    if (StringOperator.notEqual(updateMethod, "PUT")) {
      // Non-PUT updates set bind bit 2, and requiresType sets bit 64, before the body is
      // formatted.
      context.setBindOptions(context.getBindOptions() | 2);
    }
    if (serviceOptions.getRequiresType()) {
      context.setBindOptions(context.getBindOptions() | 64);
    }
    // Deep updates are prepared by ProviderInternal.deepUpdatePrepare; the delta variant, switched
    // on by the deepUpdateDelta option, adds its own bind bit.
    if (entity.getDeepUpdate()) {
      if (serviceOptions.getDeepUpdateDelta()) {
        entity.setDeepUpdateDelta(true);
      }
      ProviderInternal.deepUpdatePrepare(entity);
      if (entity.getDeepUpdateDelta()) {
        context.setBindOptions(context.getBindOptions() | 2097152);
      }
    }
    final String root = options.getCapture() ? (options.isPartOfBatch() ? "" : this.currentServicePath()) : this.currentServiceRoot();
    final String updateURL = this.resolveEditLink(root, entity, context);
    HttpRequest httpRequest = null;
    if (useTunneling) {
      // Tunnel the update method through POST; OData 3.0 services expect MERGE instead of PATCH.
      httpRequest = this.getHttpRequest("POST", updateURL, options);
      // For version 300 with PATCH chosen, the tunneling header carries MERGE; otherwise it
      // carries the chosen method.
      if (version == 300 && StringOperator.equal(updateMethod, "PATCH")) {
        httpRequest.setRequestHeader(networkOptions.getTunnelingHeader(), MERGE);
      }
      else {
        httpRequest.setRequestHeader(networkOptions.getTunnelingHeader(), updateMethod);
      }
    }
    else {
      httpRequest = this.getHttpRequest(updateMethod, updateURL, options);
    }
    final HttpRequest request = NullableObject.getValue(httpRequest);
    String contentType;
    final String content = useAtom
       ? ObjectFunction.toString(AtomValue.entryDocument(entity, context))
       : NullableObject.toString(JsonValue.fromEntityValue(entity, context));
    contentType = this.useContentType();
    if (this.getServiceOptions().getIeee754Compatible()) {
      contentType = CharBuffer.join2(contentType, ";IEEE754Compatible=true");
    }
    final long t1 = SystemClock.microTime();
    try {
      if (!options.getCaptureAfter()) {
        request.setRequestHeader("Content-Type", contentType);
        request.setRequestHeader("Accept", contentType);
        final String entityTag = entity.getEntityTag();
        // If-Match is sent when the entity has a tag and updateWithEntityTag is on.
        if (entityTag != null && serviceOptions.getUpdateWithEntityTag()) {
          request.setRequestHeader("If-Match", entityTag);
        }
        final boolean preferNoContent = options.getPreferNoContent();
        request.setRequestHeader("Prefer", (version >= 400)
           ? (preferNoContent ? "return=minimal" : "return=representation")
           : (preferNoContent ? "return-no-content" : "return-content"));
        this.setODataVersion(request);
        request.setRequestText(content);
      }
      if (options.getCaptureBefore()) {
        request.getRequestHeaders().addAll(headers);
        return;
      }
      if (!options.getCaptureAfter()) {
        this.sendHttpRequest(request, headers, options);
      }
      final int status = request.getStatus();
      if (status < 200 || status > 299) {
        throw this.errorAfterClosing(request);
      }
      this.clearBindings(entity);
      // Same reload threshold logic as createEntity, using loadIfUpdateStatus. Response children
      // are then merged by key, not by position.
      entity.setMustBeReloaded(status >= serviceOptions.getLoadIfUpdateStatus() && serviceOptions.getLoadIfUpdateStatus() != 0);
      entity.setEntityTag(request.getResponseHeader("ETag"));
      final String responseText = request.getResponseText();
      if (responseText.length() != 0) {
        final EntityValue result = this.getReturnEntity(responseText, entitySet);
        this.mergeReturnedProperties(entity, result, false);
      }
      else if (!options.getPreferNoContent() && this.getServiceOptions().getUpdateReturnsContent() && entity.getMustBeReloaded()) {
        if (this.getServiceOptions().getLogWarnings()) {
          this.getLogger().warn(CharBuffer.join4("Response payload is empty for updated entity (", entitySet.getName(), ").", " As a result, any server-generated properties will not be available to this client."));
        }
        this.getServiceOptions().setUpdateReturnsContent(false);
      }
      entity.setNew(false);
      entity.setCreated(false);
      entity.setUpdated(true);
      entity.setDeleted(false);
      // On success the entity is marked updated and its tree is snapshotted; change flags are
      // cleared in finally, even after a failure.
      this.takeSnapshotRecursively(entity);
    }
    finally {
      this.closeHttpRequest(request);
      if (!options.getCapture()) {
        final long t2 = SystemClock.microTime();
        entitySet.getMetrics().getOnlineUpdateEntityTime().add(t2 - t1);
      }
      this.clearChangeFlags(entity, Integer.MAX_VALUE);
    }
  }

  @Override
  public void updateLink(final EntityValue from, final Property property, final EntityValue to, final HttpHeaders headers, final RequestOptions options) {
    final ServiceOptions serviceOptions = this.getServiceOptions();
    if (!options.getCapture() && (options.getUseBatchRequest() || serviceOptions.getBatchLinkOperations())) {
      final ChangeSet changes = new ChangeSet();
      changes.updateLink(from, property, to, headers, options);
      this.applyChanges(changes);
      return;
    }
    this.requiresMetadata();
    // Only single-valued navigation properties can be updated; the PUT replaces the reference with
    // the target.
    final boolean isList = property.getDataType().isList();
    if (isList) {
      throw UsageException.withMessage(CharBuffer.join5("The updateLink function cannot be used with one-to-many or many-to-many relationship '", property.getName(), "' in entity type '", from.getEntityType().getName(), "'."));
    }
    this.acquireToken();
    final EntitySet sourceSet = this.resolveEntitySet(from);
    final ServiceOptions serviceSettings = this.getServiceOptions();
    final NetworkOptions networkOptions = this.getNetworkOptions();
    final boolean useTunneling = networkOptions.getTunneledMethods().includes("PUT");
    final boolean useBatch = !options.getCapture() && useTunneling && serviceSettings.getSupportsBatch() && !networkOptions.getAllowTunneling();
    if (useBatch) {
      final ChangeSet changes = new ChangeSet();
      changes.updateLink(from, property, to, headers, options);
      this.applyChanges(changes);
      return;
    }
    final DataContext context = new JsonContext(this).withExpected(sourceSet).inRequest();
    final String encodedProperty = property.getEncodedName();
    final String root = options.getCapture() ? (options.isPartOfBatch() ? "" : this.currentServicePath()) : this.currentServiceRoot();
    // The URL is built as in createLink: "/$links/<prop>" below version 400, "/<prop>/$ref" from
    // 400 on.
    final String updateURL = CharBuffer.join5(this.resolveEditLink(root, from, context), (context.getVersionCode() < 400) ? "/$links" : "", "/", encodedProperty, (context.getVersionCode() >= 400) ? "/$ref" : "");
    HttpRequest httpRequest = null;
    if (useTunneling) {
      httpRequest = this.getHttpRequest("POST", updateURL, options);
      httpRequest.setRequestHeader(networkOptions.getTunnelingHeader(), "PUT");
    }
    else {
      httpRequest = this.getHttpRequest("PUT", updateURL, options);
    }
    final HttpRequest request = NullableObject.getValue(httpRequest);
    final long t1 = SystemClock.microTime();
    try {
      if (!options.getCaptureAfter()) {
        request.setRequestHeader("Content-Type", this.useContentTypeForLink());
        this.setODataVersion(request);
        String linkContent;
        if (this.useAtomFormat()) {
          linkContent = AtomValue.formatLink(to, context).toString();
        }
        else {
          linkContent = JsonValue.formatLink(to, context).toString();
        }
        request.setRequestText(linkContent);
      }
      if (options.getCaptureBefore()) {
        request.getRequestHeaders().addAll(headers);
        return;
      }
      if (!options.getCaptureAfter()) {
        this.sendHttpRequest(request, headers, options);
      }
      this.checkAndClose(request);
    }
    finally {
      if (!options.getCapture()) {
        final long t2 = SystemClock.microTime();
        final long linkTime = t2 - t1;
        sourceSet.getMetrics().getOnlineUpdateLinkTime().add(linkTime);
        DataMetric.updateLinkTime(CharBuffer.join6("online:", this.getServiceName(), ".", sourceSet.getQualifiedName(), "/", property.getName())).add(linkTime);
      }
    }
  }

  @Override
  public void uploadMedia(final EntityValue entity, final StreamBase content, final HttpHeaders headers, final RequestOptions options) {
    // Uploads the entity's media stream through uploadStream.
    this.uploadStream(entity, entity.getMediaStream(), content, headers, options);
  }

@Override
public void uploadStream(EntityValue entity, StreamLink link, StreamBase content, HttpHeaders headers, RequestOptions options)
  {
    this.requiresMetadata();
    if (!options.getCapture())
      { this.acquireToken(); }
    EntitySet entitySet = this.resolveEntitySet(entity);
    PathResolver.resolvePaths(this.getMetadata(), this.queryContext(), entity);
    EntityType entityType = entity.getEntityType();
    ServiceOptions serviceOptions = this.getServiceOptions();
    NetworkOptions networkOptions = this.getNetworkOptions();
    boolean useTunneling = networkOptions.getTunneledMethods().includes("PUT");
    // send the upload inside a batch if requested, configured, or needed to avoid a blocked PUT
    boolean useBatch = !options.getCapture() && (options.getUseBatchRequest()
        || serviceOptions.getBatchStreamOperations()
        || useTunneling && serviceOptions.getSupportsBatch() && !networkOptions.getAllowTunneling());
    if (useBatch)
      { ChangeSet changes = new ChangeSet();
        changes.uploadStream(entity, link, content, headers, options);
        this.applyChanges(changes);
        return;
      }
    DataContext context = this.entityContext(entitySet).inRequest();
    String root = options.getCapture()? (options.isPartOfBatch()? "" : this.currentServicePath()) : this.currentServiceRoot();
    // Upload address: the link's edit link or value path appended to the root. Otherwise it is the
    // entity's edit link plus "/$value" for the media stream, or plus the percent-encoded stream
    // property name, e.g. ".../Products(1)/Picture".
    String editLink = link.getEditLink();
    if (editLink == null)
      { editLink = link.getValuePath(); }
    String uploadURL = "";
    if (editLink == null)
      { String streamPath = entityType.isMedia() && link == entity.getMediaStream()? "$value"
            : StringFunction.percentEncode(link.getStreamProperty().getName());
        uploadURL = CharBuffer.join3(this.resolveEditLink(root, entity, context), "/", streamPath);
      }
    else
      { uploadURL = CharBuffer.join2(root, editLink); }
    HttpRequest httpRequest = null;
    if (useTunneling)
      { HttpRequest tunneled = this.getHttpRequest("POST", uploadURL, options);
        httpRequest = tunneled;
        tunneled.setRequestHeader(networkOptions.getTunnelingHeader(), "PUT");
      }
    else
      { httpRequest = this.getHttpRequest("PUT", uploadURL, options); }
    HttpRequest request = NullableObject.getValue(httpRequest);
    DataMetric metric = entityType.isMedia() && link.getStreamProperty() == entityType.getMediaProperty()
        ? DataMetric.uploadMediaTime(CharBuffer.join4("online:", this.getServiceName(), "/", link.metricBaseName()))
        : DataMetric.uploadStreamTime(CharBuffer.join4("online:", this.getServiceName(), "/", link.metricBaseName()));
    long t1 = SystemClock.microTime();
    try
      { String mediaType = "";
        if (!options.getCaptureAfter())
          { String entityTag = content.getEntityTag();
            if (entityTag == null)
              { entityTag = link.getEntityTag(); }
            if (entityTag != null)
              { request.setRequestHeader("If-Match", entityTag); }
            if (content instanceof ByteStream)
              { ByteStream byteContent = (ByteStream) content;
                // Media type precedence: the stream's own type, then the link's, then a binary or
                // UTF-8 text default. With captureBefore, the content is read fully into request
                // data for the batch part.
                mediaType = StringDefault.ifNull(byteContent.getMediaType(),
                    StringDefault.ifNull(link.getMediaType(), "application/binary"));
                if (options.getCaptureBefore())
                  { request.setRequestData(byteContent.readAndClose()); }
                else
                  { request.setRequestBytes(byteContent); }
              }
            else
              { if (!(content instanceof CharStream))
                  { throw this.errorWithMessage("The content stream passed to DataService.uploadStream must have type ByteStream or CharStream."); }
                CharStream charContent = (CharStream) content;
                mediaType = StringDefault.ifNull(charContent.getMediaType(),
                    StringDefault.ifNull(link.getMediaType(), "text/plain;charset=utf-8"));
                if (options.getCaptureBefore())
                  { request.setRequestData(ByteStream.fromText(charContent).readAndClose()); }
                else
                  { request.setRequestChars(charContent); }
              }
            request.setRequestHeader("Content-Type", mediaType);
            this.setODataVersion(request);
          }
        if (options.getCaptureBefore())
          { request.getRequestHeaders().addAll(headers);
            return;
          }
        if (!options.getCaptureAfter())
          { request.setStreamRequest(this.getNetworkOptions().getStreamUploads());
            this.sendHttpRequest(request, headers, options);
          }
        // The content is closed after sending, or after the captured response is handed in, and
        // before the status check.
        content.close();
        int status = request.getStatus();
        if (status < 200 || status > 299)
          { throw this.errorAfterClosing(request); }
        // On success the response ETag and the media type are stored on both the link and the
        // content stream.
        String responseTag = request.getResponseHeader("ETag");
        link.setEntityTag(responseTag);
        link.setMediaType(mediaType);
        content.setEntityTag(responseTag);
        content.setMediaType(mediaType);
      }
    finally
      { this.closeHttpRequest(request);
        if (!options.getCapture())
          { long t2 = SystemClock.microTime();
            metric.add(t2 - t1);
          }
      }
  }

boolean useAtomFormat()
  {
    // Data format 1 means Atom; any other value is treated as JSON.
    return this.getServiceOptions().getDataFormat() == 1;
  }

/// Content-Type header is JSON except for Atom format. For version 3.0
/// verbose JSON is specified.
String useContentType() 
  { return this.useAtomFormat()? "application/atom+xml"
         : this.getSelectedVersionCode() == 300? "application/json;odata=verbose" : "application/json";
  }

/// Content type for links: XML for Atom format, otherwise JSON.
private String useContentTypeForLink()
  {
    return this.useAtomFormat()? "application/xml"
        : this.getSelectedVersionCode() == 300? "application/json;odata=verbose" : "application/json";
  }

void writeActionQueryRequestInMimeBatch(RequestBatch batch, MimeStreamWriter batchStream,
    DataQuery _action, HttpHeaders _requestHeaders, RequestOptions requestOptions, String contentID, String traceID) 
  {
    // Writes one action inside a change set. The version header is set first, so the item's own
    // headers can replace it. In Atom mode the body type is XML and Accept lists both Atom and
    // XML. POST calls at version 300 and above carry the formatted parameters as a body; other
    // methods and lower versions send none.
    Ignore.valueOf_any(batch);
    Ignore.valueOf_any(requestOptions);
    var actionCall = _action.getMethodCall();
    if (actionCall == null)
      { throw this.errorWithMessage("Bad action call in batch (missing methodCall)."); }
    // reformat action call just like single action call statement
    var entitySetOrNull = _action.getEntitySet();
    var context = this.entityContext(EntitySet.undefinedIfNull(entitySetOrNull)).inRequest();
    var versionCode = this.getSelectedVersionCode();
    var isV3 = versionCode >= 300;
    var method = NullableObject.getValue(actionCall).getMethod();
    // assume method is a Post to move call expression into request content
    var httpMethod = StringDefault.ifNull(method.getHttpMethod(), "POST");
    var requestURI = QueryFormatter.format(_action, context);
    String requestText = "";
    boolean hasModelContent = true;
    var headers = new HttpHeaders();
    this.addODataVersion(headers);
    headers.addAll(_requestHeaders);
    String contentType = this.useContentType();
    String acceptVal = contentType;
    if (this.useAtomFormat())
      { contentType = "application/xml";
        acceptVal = CharBuffer.join3(acceptVal, ",", "application/xml");
      }
    if (StringOperator.equal(httpMethod, "POST") && isV3)
      { headers.set("Content-Type", contentType);
        var jsonParts = this.useAtomFormat()?
             AtomValue.formatCall(actionCall, context)
          : JsonValue.formatCall(actionCall, context);
        requestText = ObjectFunction.toString(jsonParts);
      }
    else
      { hasModelContent = false; }
    // Accept header is optional: omit for void action
    if (method.getReturnType() != DataType.unknown)
      { headers.set("Accept", acceptVal);
      }
    // The part carries the Content-ID so that the response can be matched back to this change.
    MimePart part = _new9(headers, true, contentID, requestURI, httpMethod);
    batchStream.writePart(part);
    if (hasModelContent)
      { batchStream.writeBinary(UTF8.toBinary(requestText));
      }
    this.tracePrettyMimeRequest(part, requestText, traceID);
  }

/**
 * Writes a nested multipart change set. Each change gets Content-ID "<set>.<n>", e.g. "2.1" and
 * "2.2" for the second batch item; this is also the trace ID and matches the canonical reference
 * processMimeBatch gave created entities.
 */
void writeChangeSetRequestInMimeBatch(RequestBatch batch, MimeStreamWriter batchStream, ChangeSet changeSet, HttpHeaders requestHeaders, RequestOptions requestOptions, String changeSetTraceID) 
  {
    Ignore.valueOf_any(batch);
    Ignore.valueOf_any(requestOptions);
    var headers = requestHeaders;
    MimePart part = _new10(headers, true);
    batchStream.writePart(part);
    MimeStreamWriter innerStream = batchStream.nestedStream();
    int count = changeSet.size();
    for (int i = 0; i < count; i ++)
      { var innerHeaders = changeSet.getHeaders(i);
        var innerOptions = changeSet.getOptions(i);
        var id = IntFunction.toString(i + 1); // sub-ID 1,2,3,...
        var subID = CharBuffer.join3(changeSetTraceID, ".", id);
        var traceID = subID;
        if (changeSet.isAction(i))
          { var _action = changeSet.getAction(i);
            this.writeActionQueryRequestInMimeBatch(batch, innerStream, _action, innerHeaders, innerOptions, subID, traceID);
          }
        else if (changeSet.isEntity(i))
          { var entity = changeSet.getEntity(i);
            this.writeEntityValueRequestInMimeBatch(batch, innerStream, entity, innerHeaders, innerOptions, subID, traceID);
          }
        else if (changeSet.isLink(i))
          { var link = changeSet.getLink(i);
            this.writeChangedLinkRequestInMimeBatch(batch, innerStream, link, innerHeaders, innerOptions, subID, traceID);
          }
        else
          { throw new UndefinedException(); }
      }
    // close nested stream by closing its changeset part:
    innerStream.close();
  }

void writeChangedLinkRequestInMimeBatch(RequestBatch batch, MimeStreamWriter batchStream, ChangedLink change, HttpHeaders headers, RequestOptions options, String contentID, String traceID) {
  // Records a link or stream change by calling the normal method with beforeSend options on a
  // fresh HttpRequest, then copies that request's method, URL and headers into a MIME part.
  // inBatch makes the address relative to the service root.
  Ignore.valueOf_any(batch);
  // capture the request instead of sending it, so that it can
  // be written into the batch:
  var request = new HttpRequest();
  var recordOptions =
         options.copy().beforeSend(request)
         .inBatch();
  var headers2 = headers;
  EntityValue source = change.getSource();
  Property sourceProperty = change.getSourceProperty();
  EntityValue target = change.getTarget();
  // DataService* methods return void but write to request so
  // we can copy the request details into a multipart MIME part:
  if (sourceProperty.isStream())
    { StreamLink sourceStream = source.getStreamLink(sourceProperty);
      // Stream changes: a deletion records a deleteStream; other changes need the link's inline
      // data, which is wrapped as a byte stream for uploadStream.
      if (change.isDeleted())
        { this.deleteStream(source, sourceStream, headers2, recordOptions);
        }
      else
        { // the stream's inline data is copied into the MIME part
          var inlineData = sourceStream.getInlineData();
          if (inlineData == null)
            { String streamLinkCall = sourceStream == source.getMediaStream()? "uploadMedia" : "uploadStream";
              throw this.errorWithMessage(CharBuffer.join4("Stream link for ", streamLinkCall, " call in change set is missing inline data for entity type: ", source.getEntityType().getLocalName()));
            }
          var byteStream = ByteStream.fromBinary(inlineData)
              .withType(sourceStream.getMediaType());
          this.uploadStream(source, sourceStream, byteStream, headers2, recordOptions);
        }
      }
    else if (change.isCreated())
      { this.createLink(source, sourceProperty, target, headers2, recordOptions);
      }
    else if (change.isUpdated())
      { this.updateLink(source, sourceProperty, target, headers2, recordOptions);
      }
    else if (change.isDeleted())
      { this.deleteLink(source, sourceProperty, target, headers2, recordOptions);
      }
    else
      { throw this.errorWithMessage("Bad ChangedLink in batch (not created, updated or deleted).");
      }
    var httpHeaders = request.getRequestHeaders();
    // Stream uploads write the captured request data, other non-delete changes write the captured
    // text as UTF-8, and deletions write no body.
    MimePart part = _new9(httpHeaders, true, contentID, request.getUrl(), request.getMethod());
    batchStream.writePart(part);
    var tracePayload = "";
    if (!change.isDeleted())
      { // omit payload for delete
        if (sourceProperty.isStream())
          { tracePayload = "";
            var bytes = NullableBinary.getValue(request.getRequestData());
            batchStream.writeBinary(bytes);
          }
        else
          { tracePayload = NullableString.getValue(request.getRequestText());
            var bytes = UTF8.toBinary(tracePayload);
            batchStream.writeBinary(bytes);
          }
      }
    this.tracePrettyMimeRequest(part, tracePayload, traceID);
  }

void writeDataQueryRequestInMimeBatch(RequestBatch batch,
    MimeStreamWriter batchStream, DataQuery query,
    HttpHeaders requestHeaders,
    RequestOptions options, String traceID)
  {
    // Data queries are written as plain requests without a body or Content-ID. The method comes
    // from a method call's HTTP method and defaults to GET.
    Ignore.valueOf_any(batch);
    Ignore.valueOf_any(options);
    var entitySetOrNull = query.getEntitySet();
    var context = this.entityContext(EntitySet.undefinedIfNull(entitySetOrNull)).inRequest();
    var method = "GET";
    var call = query.getMethodCall();
    if (call != null)
      { method = StringDefault.ifNull(call.getMethod().getHttpMethod(), "GET");
      }
    var requestURI = QueryFormatter.format(query, context);
    var headers = new HttpHeaders();
    var acceptVal = this.useContentType();
    // Accept request header is omitted for a stream download:
    headers.addAll(requestHeaders);
    // Item headers are added first; Accept (unless bit 0x10000 marks a stream download) and the
    // version header are set afterwards, replacing item values with the same name.
    var streamFlags = query.getSystemFlags() & 0x10000;
    if (streamFlags == 0)
      { headers.set("Accept", acceptVal);
      }
    this.addODataVersion(headers);
    MimePart part = _new11(headers, true, requestURI, method);
    batchStream.writePart(part);
    this.tracePrettyMimeRequest(part, "", traceID);
  }

void writeEntityValueRequestInMimeBatch(RequestBatch batch, MimeStreamWriter batchStream, EntityValue entity, HttpHeaders requestHeaders, RequestOptions options, String contentID, String traceID) {
  // Records a create, update or delete by calling the normal method in capture mode and turning
  // the captured request into a MIME part. Media creations need inline data on the media stream,
  // which becomes the part's binary body.
  Ignore.valueOf_any(batch);
  // capture the request instead of sending it, so that it can
  // be written into the batch:
  var request = new HttpRequest();
  var recordOptions =
         options.copy().beforeSend(request)
         .inBatch();
  var entityType = entity.getEntityType();
  boolean streamUpload = entity.isCreated() && entityType.isMedia();
  // DataService* methods return void but write to request so
  // we can copy the request details into a multipart MIME part:
  if (entity.isCreated())
    { if (streamUpload)
        { StreamLink mediaStream = entity.getMediaStream();
          // the stream's inline data is copied into the MIME part
          var inlineData = mediaStream.getInlineData();
          if (inlineData == null)
            { throw this.errorWithMessage(CharBuffer.join2("Stream link for createMedia call in change set is missing inline data for entity type: ", entity.getEntityType().getLocalName()));
            }
          var byteStream = ByteStream.fromBinary(inlineData)
              .withType(mediaStream.getMediaType());
          this.createMedia(entity, byteStream, requestHeaders, recordOptions);
        }
      else
        { this.createEntity(entity, requestHeaders, recordOptions);
        }
      }
    else if (entity.isUpdated())
      { this.updateEntity(entity, requestHeaders, recordOptions);
      }
    else if (entity.isDeleted())
      { this.deleteEntity(entity, requestHeaders, recordOptions);
      }
    else
      { throw this.errorWithMessage("Bad EntityValue in batch (not created, updated or deleted).");
      }
    var httpHeaders = request.getRequestHeaders();
    MimePart part = _new9(
        httpHeaders, true, contentID, request.getUrl(),
        request.getMethod());
    batchStream.writePart(part);
    var tracePayload = "";
    if (!entity.isDeleted())
      { // omit payload for delete
        if (streamUpload)
          { tracePayload = "";
            var bytes = NullableBinary.getValue(request.getRequestData());
            batchStream.writeBinary(bytes);
          }
        else
          { tracePayload = NullableString.getValue(request.getRequestText());
            var bytes = UTF8.toBinary(tracePayload);
            batchStream.writeBinary(bytes);
          }
      }
    this.tracePrettyMimeRequest(part, tracePayload, traceID);
    // patch the created media entity's properties, referring to it by content ID
    if (streamUpload && this.getServiceOptions().getPatchAfterCreateMedia())
      { var entity2 = entity.copyEntity();
        var patch = this.afterCreatePatchProperties(entity2);
        // When properties were retained, a copy of the entity is written as a follow-up update
        // addressed "$<contentID>", which refers to the media entity created in the same change
        // set, with If-Match "*" and Content-ID "<contentID>B", e.g. "1.1B". The original is then
        // flagged updated, so response processing expects the extra part.
        if (this.updateAfterCreateMedia(entity2, patch))
          { entity2.setEditLink(CharBuffer.join2("$", contentID));
            entity2.setNew(false);
            entity2.setUpdated(true);
            var headers2 = new HttpHeaders().with("If-Match", "*");
            this.writeEntityValueRequestInMimeBatch(
                batch, batchStream, entity2,
                headers2, RequestOptions.none,
                CharBuffer.join2(contentID, "B"),
                CharBuffer.join2(traceID, "B"));
            entity.setUpdated(true);
          }
      }
  }

/**
 * Each factory helper constructs an object and sets its properties from the arguments in order;
 * this one builds the ad-hoc DELETE action used for repeatability deletions.
 */
private static DataMethod _new1(boolean p1, String p2, boolean p3, ParameterList p4, DataType p5)
  {
    DataMethod x = new DataMethod();
    x.setFunction(p1);
    x.setHttpMethod(p2);
    x.setAction(p3);
    x.setParameters(p4);
    x.setReturnType(p5);
    return x;
  }

private static GetByteStream _new2(OnlineODataProvider p1, DataMetric p2, HttpRequest p3, String p4, long p5, ByteStream p6, String p7)
  {
    // Builds the byte stream returned by downloadStream, which holds the open request and the
    // timing data.
    GetByteStream x = new GetByteStream();
    x.setDataService(p1);
    x.setTimeTaken(p2);
    x.setHttpRequest(p3);
    x.setMediaType(p4);
    x.setStartTime(p5);
    x.setInnerStream(p6);
    x.setEntityTag(p7);
    return x;
  }

private static ErrorResponse _new3(String p1, String p2, String p3)
  {
    ErrorResponse x = new ErrorResponse();
    x.setCode(p1);
    x.setLanguage(p2);
    x.setMessage(p3);
    return x;
  }

private static GetCharStream _new4(OnlineODataProvider p1, DataMetric p2, DataMetric p3, HttpRequest p4, long p5, CharStream p6, DataMetric p7)
  {
    // Builds the character stream returned by getCharStream, which holds the open request and the
    // metrics.
    GetCharStream x = new GetCharStream();
    x.setDataService(p1);
    x.setTimeTaken(p2);
    x.setBytesRead(p3);
    x.setHttpRequest(p4);
    x.setStartTime(p5);
    x.setInnerStream(p6);
    x.setGzipBytes(p7);
    return x;
  }

private static ErrorResponse _new5(String p1, String p2, String p3, String p4, String p5)
  {
    ErrorResponse x = new ErrorResponse();
    x.setCode(p1);
    x.setContentID(p2);
    x.setLanguage(p3);
    x.setMessage(p4);
    x.setTarget(p5);
    return x;
  }

private static GetMetadata _new6(OnlineODataProvider p1)
  {
    GetMetadata x = new GetMetadata();
    x.setProvider(p1);
    return x;
  }

private static CsdlParser _new7(XmlElementList p1, XmlElementList p2, CsdlFetcher p3, DataSchemaList p4, boolean p5, String p6, int p7)
  {
    CsdlParser x = new CsdlParser();
    x.setIncludeReferences(p1);
    x.setIncludeElements(p2);
    x.setCsdlFetcher(p3);
    x.setIncludeSchemas(p4);
    x.setTraceRequests(p5);
    x.setServiceName(p6);
    x.setCsdlOptions(p7);
    return x;
  }

private static HttpRequest _new8(HttpHeaders p1, String p2, int p3)
  {
    // Builds an unsent request that carries only a batch part's response headers, text and status.
    HttpRequest x = new HttpRequest();
    x.setResponseHeaders(p1);
    x.setResponseText(p2);
    x.setStatus(p3);
    return x;
  }

private static MimePart _new9(HttpHeaders p1, boolean p2, String p3, String p4, String p5)
  {
    // Builds a request part with a Content-ID for change sets; _new10 builds a multipart
    // change-set part, and _new11 a request part without a Content-ID.
    MimePart x = new MimePart();
    x.setHeaders(p1);
    x.setRequest(p2);
    x.setContentID(p3);
    x.setRequestURI(p4);
    x.setHttpMethod(p5);
    return x;
  }

private static MimePart _new10(HttpHeaders p1, boolean p2)
  {
    MimePart x = new MimePart();
    x.setHeaders(p1);
    x.setMultipart(p2);
    return x;
  }

private static MimePart _new11(HttpHeaders p1, boolean p2, String p3, String p4)
  {
    MimePart x = new MimePart();
    x.setHeaders(p1);
    x.setRequest(p2);
    x.setRequestURI(p3);
    x.setHttpMethod(p4);
    return x;
  }}
