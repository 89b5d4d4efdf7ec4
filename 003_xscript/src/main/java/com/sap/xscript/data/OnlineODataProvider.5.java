package com.sap.xscript.data;

import com.sap.xscript.atom.AtomValue;
import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.Logger;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.http.HttpAddress;
import com.sap.xscript.http.HttpCookies;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;

public class OnlineODataProvider implements DataServiceProvider, ClientRegistrationProvider {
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

private com.sap.xscript.core.ThreadLocal _sessionCookies_ = new com.sap.xscript.core.ThreadLocal();

private com.sap.xscript.core.ThreadLocal _sessionHeaders_ = new com.sap.xscript.core.ThreadLocal();

private HttpCookies _sharedCookies = new HttpCookies().concurrent();

private HttpHeaders _sharedHeaders = new HttpHeaders().concurrent();

private Logger logger_;

private String _name = "";

private String _location = "";

private int _dataVersion = 0;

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

XmlElement getAtomValue(String url_, DataType type, String value_, HttpHeaders headers,
        RequestOptions options, ReturnHeaders returnHeaders)
{
    String url = url_;
    // A relative URL is resolved against the service root. A null URL is passed on as an empty
    // string.
    if (url != null && HttpAddress.isRelative(NullableString.getValue(url))) {
        url = CharBuffer.join2(currentServiceRoot(), url);
    }

    String value = value_;
    // A value passed in is parsed as given, with no network request.
    if (value == null) {
        long t1 = SystemClock.microTime();
        HttpRequest hr = getHttpRequest("GET", NullableString.getValue(url), options);
        try {
            // Basic and complex results are requested as plain XML, and entities as Atom.
            boolean nonAtom = type.isBasic() || type.isBasicList() || type.isComplex() || type.isComplexList();
            hr.setRequestHeader("Accept", (nonAtom ? "application/xml" : "application/atom+xml"));
            setODataVersion(hr);

            sendHttpRequest(hr, headers, options, returnHeaders);

            int status = hr.getStatus();
            // 204 means no content, so null is returned. Any status other than 200 or 204 raises
            // an error.
            if (status == 200) {
                value = hr.getResponseText();
            } else if (status == 204) {
                return null;
            } else {
                throw errorAfterClosing(hr);
            }
        } finally {
            // The finally block runs on success, on 204 and on error alike, so every fetch adds
            // its bytes to this thread's counters. Time is added in the inner finally so it is
            // still recorded when closing the request throws.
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

    // A null value becomes empty text, and empty text yields null rather than a parse error.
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
    // Any status but 200 is an error here, including 204, unlike the value fetchers which return
    // null for 204.
    if (status != 200) {
        throw errorAfterClosing(httpRequest);
    }

    // On success the request is not closed here. It is passed to the stream together with the
    // start time and the metric targets.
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

    // Only entity lists carry a delta link. Any other value gives null.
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
 * Cookies come from the calling thread's session, while headers come from the shared set used by
 * all threads.
 */
public HttpCookies getHttpCookies() {
    return getSessionCookies();
}

public HttpHeaders getHttpHeaders() {
    return getSharedHeaders();
}

HttpRequest getHttpRequest(String method, String url, RequestOptions options) {
    if (options.getCapture()) {
        HttpRequest httpRequest = Any_as_http_HttpRequest.cast(options.getHttpRequest());
        httpRequest.setMethod(method);
        httpRequest.setUrl(url);
        // A captured request is reused from the options and does not get the network, trace or
        // client ID setup below. Preferences and repeatability headers are added only when
        // capturing before sending.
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

        // Request compression needs both flags, so turning off gzip acceptance also turns off
        // compressed requests.
        request.setCompressRequest(networkOptions.getCompressRequests() && networkOptions.getGzipAcceptable());
        request.setCompressResponse(networkOptions.getCompressResponses());
        request.setStreamResponse(false);
        request.setRequestOptions(options);

        if (getTraceRequests()) {
            request.enableTrace(getServiceName(), getTraceRequests(), getTraceWithData(), getTraceWithData(), getPrettyTracing());
        }

        request.open(method, url);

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
    // The type is not used when the result is JSON.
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
            // The finally block runs on success, on 204 and on error alike, so every fetch adds
            // its bytes to this thread's counters. Time is added in the inner finally so it is
            // still recorded when closing the request throws.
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

    // A null value becomes empty text, and empty text yields null rather than a parse error.
    String data = NullableString.getValue(value); // ensure that data has a value
    if (data.length() == 0) {
        return null;
    }

    long t1 = SystemClock.microTime();
    // The response must be a JSON object. The time spent parsing is added to the debug total.
    JsonObject jsonResponse = JsonElement.parseObject(data);
    long t2 = SystemClock.microTime();
    setDebugJsonParseTime(getDebugJsonParseTime() + (t2 - t1));
    return jsonResponse;
}

private final Logger getLogger() {
    return (Logger)CheckProperty.isDefined(this, "logger", logger_);
}

@Override
public CsdlDocument getMetadata() {
    synchronized (this) {
        requiresMetadata();
        return get_metadata();
    }
}

String getMetadata(String url) {
    long t1 = SystemClock.microTime();
    HttpRequest httpRequest = getHttpRequest("GET", url, RequestOptions.none);

    try {
        // The metadata request sets no OData version header and uses no request options.
        httpRequest.setRequestHeader("Accept", "application/xml");

        sendHttpRequest(httpRequest, HttpHeaders.empty, RequestOptions.none);
        
        int status = httpRequest.getStatus();
        if (status != 200) {
            throw errorAfterClosing(httpRequest);
        }
        
        return httpRequest.getResponseText();
    } finally {
        // Counters are updated in the finally block so a failed metadata fetch is still counted.
        // The inner finally records the time even if closing throws.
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

    // Only list values carry a next link. Any other value, or null, gives null.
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
            // Type code 2 asks for binary content. Every other type asks for plain text.
            if (type.getCode() == 2) {
                accept = "application/binary";
            }
            hr.setRequestHeader("Accept", accept);
            setODataVersion(hr);

            sendHttpRequest(hr, headers, options);

            int status = hr.getStatus();
            if (status == 200) {
                // Binary results are returned from the response bytes before any text decoding, so
                // they never reach the byte order mark check or the parsing switch below.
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
            // The finally block runs on success, on 204 and on error alike, so every fetch adds
            // its bytes to this thread's counters. Time is added in the inner finally so it is
            // still recorded when closing the request throws.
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
    // Only type code 8 is parsed here. Every other code, and text that parseLong rejects, falls
    // through to the error below.
    switch (type.getCode()) {
        case 8:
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
    DataContext context = entityContext(entitySet);
    int version = getSelectedVersionCode();
    EntityType entityType = entitySet.getEntityType();
    // In Atom format the root element is mapped directly, with no version check or wrapper
    // handling.
    if (useAtomFormat()) {
        XmlDocument atomDocument = XmlDocument.parse(data);
        return (EntityValue)NullableObject.getValue(AtomValue.toEntityValue(atomDocument.getRootElement(), entityType, context));
    }
    JsonObject jsonResponse = JsonElement.parseObject(data);
    // From version 400 the entity is the top-level object. Below that it is nested under "d", e.g.
    // {"d": {...}}.
    JsonObject jsonDocument = ((version >= 400)
            ? jsonResponse
            : jsonResponse.getObject("d"));
    if (entitySet.getOpenAPICompatibleClient()) {
        // A single-property object named by the entity value wrapper is unwrapped.
        String valueWrapper = getServiceOptions().getEntityValueWrapper();
        // Unwrapping happens only when the wrapper is the sole property and its value is an
        // object. Otherwise the document is used as is.
        if (valueWrapper != null && jsonDocument.size() == 1) {
            JsonElement value = jsonDocument.get(valueWrapper);
            if (value instanceof JsonObject) {
                JsonObject objectValue = (JsonObject)value;
                jsonDocument = objectValue;
            }
        }
    }
    return (EntityValue)NullableObject.getValue(JsonValue.toEntityValue(jsonDocument, entityType, context));
}

int getSelectedVersionCode() {
    int v = getServiceOptions().getDataVersion();
    // A data version of 0 in the service options means unset and falls back to the provider's own
    // version.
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

/**
 * Each thread keeps its own counter, which starts at 0 the first time that thread reads it.
 */
private final long get_fetchGzip() {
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
        return (CsdlDocument)CheckProperty.isDefined(this, "_metadata", _metadata_);
    }
}

private final DataMetric get_offlineMetadataLoadTime() {
    return (DataMetric)CheckProperty.isDefined(this, "_offlineMetadataLoadTime", _offlineMetadataLoadTime_);
}

private final DataMetric get_onlineMetadataFetchGzip() {
    return (DataMetric)CheckProperty.isDefined(this, "_onlineMetadataFetchGzip", _onlineMetadataFetchGzip_);
}

private final DataMetric get_onlineMetadataFetchSize() {
    return (DataMetric)CheckProperty.isDefined(this, "_onlineMetadataFetchSize", _onlineMetadataFetchSize_);
}

private final DataMetric get_onlineMetadataFetchTime() {
    return (DataMetric)CheckProperty.isDefined(this, "_onlineMetadataFetchTime", _onlineMetadataFetchTime_);
}

private final DataMetric get_onlineMetadataLoadTime() {
    return (DataMetric)CheckProperty.isDefined(this, "_onlineMetadataLoadTime", _onlineMetadataLoadTime_);
}

private final DataMetric get_onlineMetadataParseTime() {
    return (DataMetric)CheckProperty.isDefined(this, "_onlineMetadataParseTime", _onlineMetadataParseTime_);
}

private final DataMetric get_pingServerTime() {
    return (DataMetric)CheckProperty.isDefined(this, "_pingServerTime", _pingServerTime_);
}

/**
 * Each thread gets its own cookie set, created empty on first use.
 */
private final HttpCookies get_sessionCookies() {
    Object value = _sessionCookies_.get();
    if (value == null) {
        value = new HttpCookies();
        _sessionCookies_.set(value);
    }
    return (HttpCookies)NullableObject.getValue(value);
}

/**
 * Each thread gets its own header set, created empty on first use.
 */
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
    String file = clientRegistrationFile();
    return FileManager.fileExists(file);
}

@Override
public void loadMetadata(HttpHeaders headers, RequestOptions options) {
    synchronized (this) {
        // hasMetadata locks this again, which is allowed because the monitor is reentrant. A
        // repeated call only warns and never refetches or replaces the metadata.
        if (hasMetadata()) {
            if (getServiceOptions().getLogWarnings()) {
                getLogger().warn("The 'loadMetadata' function was called when service metadata had been previously loaded.");
            }
    
            return;
        }
    
        // Fetching and storing happen under the same lock, so two threads cannot both load
        // metadata.
        setMetadata(fetchMetadata(headers, options));
    }
}

public void login(String username, String password) {
    // Sets HTTP Basic credentials on the shared headers, so every thread's later requests send
    // them. For "u" and "p" the header is "Basic dTpw".
    String auth = CharBuffer.join3(username, ":", password);
    String auth64 = Base64Binary.formatPadSafe(UTF8.toBinary(auth), true, false);
    getSharedHeaders().set("Authorization", CharBuffer.join2("Basic ", auth64));
}
}
