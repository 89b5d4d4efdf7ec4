package com.sap.xscript.data;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.InstanceLogger;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.LoggerFactory;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.http.HttpCookies;
import com.sap.xscript.http.HttpHandler;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementMap;

/**
 * Data provider for a "vanilla OData" service.
 *
 */
public class OnlineODataProvider implements DataServiceProvider, ClientRegistrationProvider {
    private static Logger staticLogger = LoggerFactory.getLogger("sap.xs.odata.online");
    private Logger logger_;

    /**
     * Create an object to interact with a remote OData service.
     *
     * @param serviceName       The name of the remote service
     * @param serviceLocation   The URL for the remote service
     */
    public OnlineODataProvider(String serviceName, String serviceLocation) {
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
        // A trailing "/" is dropped before the name is derived and then put back once. For
        // example, "a/b/Service/" or "a/b/Service" gives the name "Service" and the location
        // "a/b/Service/".
        String root = StringFunction.removeSuffix(serviceLocation, "/");
        // An empty service name falls back to the last path segment of the location.
        if (name.length()==0) name = StringFunction.afterLast(root, "/");
        _name = name;
        _location = CharBuffer.join2(root, "/");
        setLogger(new InstanceLogger(name, staticLogger));
        getLogger().info(CharBuffer.join2("OData framework version: ", DataInternal.xsVersion));
        // Metrics are keyed by the service name with an "online:" or "offline:" prefix, keeping
        // the two metadata sources apart.
        String offlineName = CharBuffer.join2("offline:", name);
        String onlineName = CharBuffer.join2("online:", name);
        set_pingServerTime(DataMetric.pingServerTime(onlineName));
        set_offlineMetadataLoadTime(DataMetric.loadMetadataTime(offlineName));
        set_onlineMetadataLoadTime(DataMetric.loadMetadataTime(onlineName));
        set_onlineMetadataFetchGzip(DataMetric.fetchMetadataSize_gzip(onlineName));
        set_onlineMetadataFetchSize(DataMetric.fetchMetadataSize(onlineName));
        set_onlineMetadataFetchTime(DataMetric.fetchMetadataTime(onlineName));
        set_onlineMetadataParseTime(DataMetric.parseMetadataTime(onlineName));
        // The handler may be null; addHttpCookies then adds cookies itself.
        getNetworkOptions().setHttpHandler(defaultHttpHandler);
    }

    private boolean _hasMetadata = false;
    private CsdlDocument _metadata_;

    private DataMetric _offlineMetadataLoadTime_;
        
    private DataMetric _onlineMetadataLoadTime_;
        
    private DataMetric _onlineMetadataFetchGzip_;
        
    private DataMetric _onlineMetadataFetchSize_;
        
    private DataMetric _onlineMetadataFetchTime_;
        
    private DataMetric _onlineMetadataParseTime_;
        
    private DataMetric _pingServerTime_;

    private com.sap.xscript.core.ThreadLocal currentRequest_ = new com.sap.xscript.core.ThreadLocal();
    private com.sap.xscript.core.ThreadLocal currentFunction_ = new com.sap.xscript.core.ThreadLocal();

    /**
     * Session cookies and headers are held per thread. The shared ones below are concurrent
     * instances used by every thread.
     */
    private com.sap.xscript.core.ThreadLocal _sessionCookies_ = new com.sap.xscript.core.ThreadLocal();
    private com.sap.xscript.core.ThreadLocal _sessionHeaders_ = new com.sap.xscript.core.ThreadLocal();
    
    private HttpCookies _sharedCookies = new HttpCookies().concurrent();
    
    private HttpHeaders _sharedHeaders = new HttpHeaders().concurrent();

    private String _name = "";
    private String _location = "";
    private String _redirect;
    private int _dataVersion = 0;
    /**
     * Fetch metrics are per thread, so concurrent requests do not overwrite each other's figures.
     */
    private com.sap.xscript.core.ThreadLocal _fetchGzip_ = new com.sap.xscript.core.ThreadLocal();
    private com.sap.xscript.core.ThreadLocal _fetchSize_ = new com.sap.xscript.core.ThreadLocal();
    private com.sap.xscript.core.ThreadLocal _fetchTime_ = new com.sap.xscript.core.ThreadLocal();
    private EntitySetMap dataTables_ = new EntitySetMap();
    private long debugAtomParseTime_ = 0L;
    private long debugAtomValueTime_ = 0L;
    private long debugJsonValueTime_ = 0L;
    private long debugJsonParseTime_ = 0L;
    private NetworkOptions networkOptions_ = new NetworkOptions();
    private ServiceOptions serviceOptions_ = new ServiceOptions();
    private boolean prettyTracing_ = false;
    private boolean traceRequests_ = false;
    private boolean traceWithData_ = false;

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
        if (handler != null) {
            // A handler that manages cookies gets none added here, so they are not sent twice.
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
        // Per-call headers are applied last, after shared and session headers.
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
        ServiceOptions serviceOptions = getServiceOptions();
        String requiresToken = serviceOptions.getRequiresToken();
        if (requiresToken != null) {
            boolean requiresCSRFToken = StringOperator.equal(StringFunction.toLowerCase(requiresToken), "x-csrf-token");
            if (requiresCSRFToken) {
                HttpHeaders sessionHeaders = getSessionHeaders();

                // A session header value of "required" (any case) marks the token as demanded. It
                // is removed so that it is never sent as if it were a token.
                String token = sessionHeaders.get(requiresToken);
                String lowerToken = StringFunction.toLowerCase(StringDefault.emptyIfNull(token));
                boolean tokenRequired = false;
                if (StringOperator.equal(lowerToken, "required")) {
                    Ignore.valueOf_boolean(sessionHeaders.remove(requiresToken));
                    tokenRequired = true;
                }
                // Runs when no token is held yet or the service marked it as required. "Fetch"
                // asks the ping response to carry a token; the header's current value is read back
                // in the finally block.
                if (token == null || tokenRequired) {
                    sessionHeaders.set(requiresToken, "Fetch");
                    try {
                        pingServer(HttpHeaders.empty, RequestOptions.none);
                    }
                    finally {
                        // This runs even if the ping throws. If the value is still "Fetch" (any
                        // case), no token came back, so the request header is removed rather than
                        // sent again on later calls.
                        String now = sessionHeaders.get(requiresToken);
                        String lowerNow = StringFunction.toLowerCase(StringDefault.emptyIfNull(now));
                        if (StringOperator.equal(lowerNow, "fetch")) {
                            Ignore.valueOf_boolean(sessionHeaders.remove(requiresToken));
                        }
                    }
                    // If a ping that was forced by a "required" marker still yields no token, this
                    // is an error. If the ping itself threw, that exception propagates instead and
                    // this check is skipped.
                    if (tokenRequired && !sessionHeaders.has(requiresToken)) {
                        String pingMethod = serviceOptions.getPingMethod();
                        String pingResource = serviceOptions.getPingResource();
                        throw errorWithMessage(CharBuffer.join7("Service requires security token (", requiresToken, ") but ping request (", pingMethod, " ", pingResource, ") did not return one."));
                    }
                }
                // With no token after all of the above, the requirement is cleared in the service
                // options. Later calls then skip the token handshake for this service entirely.
                if (!sessionHeaders.has(requiresToken)) {
                    serviceOptions.setRequiresToken(null);
                }
            }
        }
    }

    private void acquireETag(ReturnHeaders returnHeaders, DataValue result) {
        // If this is an EntityValue without an ETag, use the ETag that the service returned
        if (returnHeaders != null && result instanceof EntityValue) {
            EntityValue ev = (EntityValue) result;
            HttpHeaders responseHeaders = returnHeaders.getResponseHeaders();
            // An ETag already on the entity is never replaced by the response header.
            if (responseHeaders != null && ev.getEntityTag() == null) {
                String newEtag = responseHeaders.get(ETAG);
                ev.setEntityTag(newEtag);
            }
        }
    }

    void addODataVersion(HttpHeaders headers) {
        // OData V2 uses DataServiceVersion, V4 uses OData-Version
        int semanticVersion = getSelectedVersionCode();
        String versionString = DataVersion.asText(semanticVersion);
        // Codes from 400 up use the V4 header names; lower codes use the V2 names. Current and
        // maximum version are set to the same value.
        if (semanticVersion >= 400) {
            headers.set("OData-Version", versionString);
            headers.set("OData-MaxVersion", versionString);
        }
        else {
            headers.set("DataServiceVersion", versionString);
            headers.set("MaxDataServiceVersion", versionString);
        }
    }

    void addOptionPreferences(HttpRequest request, RequestOptions requestOptions) {
        // Only RequestOptions.SapCompactJSON maps to a preference.
        if (requestOptions.getSapCompactJSON()) {
            // "Prefer" is a comma-separated list of known preferences (per spec)
            addRequestPreference(request.getRequestHeaders(), "sap.compact-json");
        }
    }

    private void addRepeatabilityHeaders(HttpRequest request, RequestOptions requestOptions) {
        ServiceOptions serviceOptions = getServiceOptions();
        if (serviceOptions.getSupportsRepeatability()) {
            GuidValue repeatabilityRequestID = requestOptions.getRepeatabilityRequestID();
            GlobalDateTime repeatabilityFirstSent = requestOptions.getRepeatabilityFirstSent();

            if (repeatabilityRequestID != null || repeatabilityFirstSent != null) {
                String httpMethod = request.getMethod();
                // Only these modifying methods get repeatability headers, and the match is
                // case-sensitive. Other methods, or requests with neither ID nor first-sent time,
                // get none.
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
                        String fsString = HttpDateTime.ofGlobal(repeatabilityFirstSent).toString();
                        // When both formats are enabled, the same value is sent under both header
                        // names.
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

    void addRequestPreference(HttpHeaders headers, String pref) {
        String oldPref =  StringDefault.emptyIfNull(headers.get(PREFER));
        // Split the comma-separated list to tell whether the preference is already present
        StringList oldPrefer = StringList.split(oldPref, ",");
        // The preference is appended at most once, so repeated calls leave the header unchanged.
        // For example, "odata.maxpagesize=50" becomes "odata.maxpagesize=50,sap.compact-json".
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
        EntityType et = entity.getEntityType();
        EntityValue retained = EntityValue.ofType(et);
        EntityValue defaults = EntityValue.ofType(et);
        defaults.setDefaultValues();
        PropertyList pl = et.getStructuralProperties();
        int plsize = pl.length();
        for (int i = 0; i < plsize; ++i) {
            Property p = pl.get(i);
            // Key, stream and unset properties are always left out. The result holds only values
            // that differ from a fresh entity of the same type with defaults applied.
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
        RequestBatch batch = new RequestBatch();
        batch.addChanges(changeSet);

        // Per-change-set failures are read from the change set after the batch has been processed.
        // A failed change set therefore surfaces here as a thrown exception.
        processBatch(batch, headers, requestOptions);
        DataServiceException error = changeSet.getError();
        if (error != null) throw error;
    }

    // Apply the new entity ID, if there is one.
    private void applyNewEntityID(EntityValue eval, String newID) {
        if (newID != null) {
            eval.setEntityID(newID);
        }
    }

    void captureResponseHeaders(HttpHeaders responseHeaders, RequestOptions requestOptions) {
        // Response headers are copied only when the caller supplied a target, and they are added
        // to its existing contents.
        HttpHeaders capturedHeaders = Any_asNullable_http_HttpHeaders.cast(requestOptions.getCaptureResponseHeaders());
        if (capturedHeaders != null) capturedHeaders.addAll(responseHeaders);
    }

    // Qualified names of types defined in both documents whose definitions differ.
    private StringSet changedTypes(String oldPayload, String newPayload) {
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
                // Any difference in the serialized element text counts as a change. Types present
                // in only one of the two documents are never reported.
                if (StringOperator.notEqual(newXMLString, oldXMLString)) {
                    result.add(qualifiedTypeName);
                }
            }
        }
        return result;
    }

    private void checkAndClose(HttpRequest r) {
        int status = r.getStatus();
        // Only 2xx statuses count as success. Any other status, including 1xx and 3xx, becomes a
        // thrown error.
        if (status>=200 && status<=299) {
            closeHttpRequest(r);
        }
        else {
            throw errorAfterClosing(r);
        }
    }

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
                        // Non-binding entries are kept, and the list is retyped to the navigation
                        // property's type before being stored back on the structure.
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
        // Only EntityValue tracks changed bindings. The flag is reset after the bindings have been
        // stripped.
        if (sb instanceof  EntityValue) {
            EntityValue ev = (EntityValue) sb;
            ev.setChangedBindings(false);
        }
    }

    private void clearChangeFlags(EntityValue ev, int flags) {
        if (ev != null) {
           // This clears only the bits in the mask. For example, flags 0b0111 with mask 0b0110
           // leaves 0b0001.
           ev.setChangeFlags(ev.getChangeFlags() & ~flags );
            // Now recurse...
            EntityType et = ev.getEntityType();
            PropertyList pl = et.getNavigationProperties();
            int plsize = pl.length();
            for(int i = 0; i<plsize;++i)  {
                Property p = pl.get(i);
                // Recursion follows only navigation properties that hold a value, so unloaded
                // relationships are skipped.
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

    private void clearSystemFlags(EntityValue ev, int flags) {
        if (ev != null) {
            // Same bit clearing as clearChangeFlags, but applied to the system flags.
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

    private String clientRegistrationFile() {
        String registrationFile = getServiceOptions().getRegistrationFile();
        // An explicitly configured registration file wins. Otherwise the default per-service path
        // is resolved through FileManager.
        if (registrationFile != null) return registrationFile;
        String defaultName = CharBuffer.join3("~/ClientRegistration/", getServiceName(), ".json");
        String result = FileManager.resolveName(defaultName);
        return result;
    }

    private static final String CLIENT_REGISTRATION_HEADER = "Client-Instance-ID";
    private static final String CLIENT_REGISTRATION_SET_NAME = "ClientRegistrationSet";
    /**
     * Fixed CSDL schema for client registration: an Int64 key ClientID and a Guid ClientGUID. The
     * entity set name must stay equal to CLIENT_REGISTRATION_SET_NAME.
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

}
