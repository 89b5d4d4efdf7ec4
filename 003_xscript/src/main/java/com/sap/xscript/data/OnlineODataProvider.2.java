package com.sap.xscript.data;
import com.sap.xscript.atom.AtomValue;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.http.HttpHandler;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;
import com.sap.xscript.xml.XmlElementMap;

/**
 * Client request and response handling
 */
public class OnlineODataProvider implements DataServiceProvider,
                                            ClientRegistrationProvider {
    /**
     * Redirect within the protocol
     */
    private String _redirect;

    /**
     * Return a helper provider for the client registration service
     */
    private OnlineODataProvider clientRegistrationHelper() {
        OnlineODataProvider helper =
            new OnlineODataProvider(getServiceName(), getServiceRoot());
        // The helper copies the tracing settings, HTTP handler, client instance ID and ping
        // method, so its requests behave like those of this provider.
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
        serviceOptions.setPingMethod(getServiceOptions().getPingMethod());
        // The metadata text must be set before this call, so that loading parses it and defines
        // the entity set that clientRegistrationSet looks up.
        helper.loadMetadata(HttpHeaders.empty, RequestOptions.none);
        return helper;
    }

    /**
     * Return the client registration entity set
     */
    private EntitySet clientRegistrationSet() {
        // This name must match the EntitySet Name in the helper's metadata text.
        return getMetadata().getEntitySet("ClientRegistrationSet");
    }

    /**
     * Close a request after use
     *
     * @param request HttpRequest to be closed
     */
    void closeHttpRequest(HttpRequest request) {
        // Errors while closing are logged and not rethrown, so a call from a finally block never
        // replaces the exception that is already propagating.
        try {
            if (request.isActive()) {
                NetworkOptions networkOptions = getNetworkOptions();
                HttpHandler handler = networkOptions.getHttpHandler();
                if (handler != null) {
                    // Only a handler of type 2 is attached to the request, which then closes
                    // itself. Any other handler closes the request on its behalf.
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
        // Media entities are rejected here unless captureAfter is set. createMedia performs the
        // reverse check.
        if (entityType.isMedia() && !options.getCaptureAfter()) {
            throw DataServiceException.withMessage(""
                + "A media entity must be created by the createMedia"
                + " function, not by the createEntity function."
                + "");
        }
        // The token is not acquired for captured requests because they are not sent from here.
        if (!options.getCapture()) {
            // Get the service security token
            acquireToken();
        }
        // If requested, use a change set for the request
        boolean useBatch = !options.getCapture() && (options.getUseBatchRequest()
            || serviceOptions.getBatchEntityOperations());
        // Captured requests never go through a change set. A batched create returns here, before
        // any format, address or request work is done.
        if (useBatch) {
            ChangeSet changes = new ChangeSet();
            changes.createEntity(entity, headers, options);
            applyChanges(changes);
            return;
        }
        // Determine the data format and version
        boolean useAtom = serviceOptions.getDataFormat() == 1;
        DataContext context = entityContext(entitySet).inRequest();
        // The existing bind options are kept, and the 0x40 flag is ORed in.
        if (serviceOptions.getRequiresType()) {
            context.setBindOptions(context.getBindOptions() | 0x40);
        }
        int version = getSelectedVersionCode();
        String content = useAtom
            ? ObjectFunction.toString(AtomValue.entryDocument(entity, context))
            : NullableObject.toString(JsonValue.fromEntityValue(entity, context));
        String contentType = useContentType();
        // The same content type, including any IEEE754Compatible parameter, is used for both
        // Content-Type and Accept.
        if (getServiceOptions().getIeee754Compatible()) {
            contentType = CharBuffer.join2(contentType, ""
                + ";IEEE754Compatible=true"
                + "");
        }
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
        // A missing parent entity or a missing parent property means the entity is posted to its
        // own entity set path.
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
        int status = 0;
        long t1 = SystemClock.microTime();
        try {
            // With captureAfter the request was already sent, so headers, body and sending are all
            // skipped here and only the response is processed.
            if (!options.getCaptureAfter()) {
                httpRequest.setRequestHeader("Content-Type", contentType);
                httpRequest.setRequestHeader("Accept", contentType);
                boolean preferNoContent = options.getPreferNoContent();
                // Prefer values depend on the protocol version. For example, version 400 without
                // preferNoContent sends "return=representation", while version 300 sends
                // "return-content,deep-children".
                httpRequest.setRequestHeader("Prefer", version >= 400
                    ? (preferNoContent ? "return=minimal" : "return=representation")
                    : (preferNoContent ? "return-no-content" : "return-content,deep-children"));
                // Add the requested OData version header
                setODataVersion(httpRequest);
                // Set the text of the request
                httpRequest.setRequestText(content);
            }
            // A captureBefore request gets the caller's headers and returns without being sent.
            // The finally block still closes it and clears change flags, and metrics are recorded
            // only when getCapture is false.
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
            // A non-empty response body is parsed and merged into the caller's entity, including
            // server-generated properties.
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
                // The option is turned off even when warnings are not logged, so later empty
                // responses skip this branch.
                if (getServiceOptions().getLogWarnings()) {
                    getLogger().warn(CharBuffer.join4(""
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
            entity.setCreated(true);
            entity.setUpdated(false);
            entity.setDeleted(false);
            // Remember the values for the entity
            takeSnapshotRecursively(entity);
        }
        finally {
            // The finally block runs on success, on failure and on the captureBefore return. The
            // request is always closed and the request-scoped flags are always cleared.
            closeHttpRequest(httpRequest);
            // No metrics for captured requests
            if (!options.getCapture()) {
                long t2 = SystemClock.microTime();
                // The elapsed time is in microseconds, measured from just after the request object
                // was created.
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
        // Unlike createEntity, the batch decision comes before the metadata check and uses the
        // link batching option.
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
            // A single-valued navigation property is sent as a link update with the same headers
            // and options. The batch check above comes first, so batched single-valued links go to
            // the change set instead.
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
        // For example, with edit link SalesOrderSet('1') and property ToItems, version 300 gives
        // "SalesOrderSet('1')/$links/ToItems" and version 400 gives
        // "SalesOrderSet('1')/ToItems/$ref".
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
                long t2 = SystemClock.microTime();
                long linkTime = (t2 - t1);
                sourceSet.getMetrics().getOnlineCreateLinkTime().add(linkTime);
                // The time is also added to a global metric keyed, for example,
                // "online:S.ns.Orders/Items" for service S, set ns.Orders and property Items.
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
        // The patch properties are taken before anything else touches the entity, so they reflect
        // the caller's values rather than what the create response merges in.
        EntityValue patchProperties = afterCreatePatchProperties(entity);
        // Get metadata or throw an exception
        requiresMetadata();
        // Get the media stream link of the entity
        StreamLink link = entity.getMediaStream();
        // Find the entity set, set bindings, and resolve paths
        EntitySet entitySet = resolveEntitySet(entity);
        // Paths are resolved before the media check and again after the snapshot, so the snapshot
        // and the final entity both see resolved bindings.
        PathResolver.resolvePaths(getMetadata(), queryContext(), entity);
        // Check if this is a media entity
        EntityType entityType = entitySet.getEntityType();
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
        String mediaType = "";
        // Metric for the media creation time
        DataMetric metric = DataMetric.createMediaTime(CharBuffer.join4(
            "online:", getServiceName(), "/",
            entitySet.getName()
        ));
        // The media metric is recorded in finally on every exit, including captured requests.
        long t1 = SystemClock.microTime();
        try {
            if (!options.getCaptureAfter()) {
                // The stream's own media type wins, then the entity's media stream type, then the
                // default. For example, a null stream type with a link type of image/png gives
                // image/png, and both null gives application/binary.
                if (content instanceof ByteStream) {
                    ByteStream byteContent = (ByteStream)content;
                    // Let the stream override the entity default type
                    mediaType = StringDefault.ifNull(byteContent.getMediaType(),
                        StringDefault.ifNull(entity.getMediaStream().getMediaType(),
                            "application/binary"
                            ));
                    // A captureBefore request is not sent now, so the whole stream is read into
                    // memory and closed here. Otherwise the stream is attached and read while
                    // sending.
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
                    // Character content is converted to bytes before buffering, in the same way as
                    // byte content.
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
                // Content-Type carries the media type, while Accept asks for the service's normal
                // entity format.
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
                // Streaming of the upload applies only to requests sent directly from here.
                sendHttpRequest(httpRequest, headers, options);
            }
            // Close the content stream after sending the data
            content.close();
            // Check status for success or failure of HTTP action
            int status = httpRequest.getStatus();
            // The content stream is already closed at this point, including when the status is an
            // error.
            if (status < 200 || status > 299) {
                // Throw an exception on HTTP error
                throw errorAfterClosing(httpRequest);
            }
            // The media type is stored on the link and the content only after a successful status.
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
            // Unlike createEntity, an absent ETag header leaves the existing entity tag in place.
            if (createdETag != null) {
                entity.setEntityTag(createdETag);
            }
            // Load the response into an entity
            String responseText = httpRequest.getResponseText();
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
                // The request was already closed just above, which clears the current request
                // before this second request is issued. The close in finally then finds it
                // inactive and only resets the state again.
                service.loadEntity(entity);
            }
            // Copy the entity tag of the media stream to the content
            content.setEntityTag(link.getEntityTag());
            // Set entity flags for change status
            entity.setNew(false);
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
        // This runs only when the create finished without an exception and did not return early
        // for a batch or captureBefore. The properties saved at the start are then sent as an
        // update, and the entity is marked as updated on top of the flags set after the create.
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
        // A redirect, when set, takes precedence over the configured location. Both fields are
        // read under the instance lock.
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
                    // Name is read as a required attribute for every child of a schema, before the
                    // kind of element is checked.
                    String name = element.getRequiredAttribute("Name");
                    // Elements whose local name ends in "Type", such as EntityType, ComplexType
                    // and EnumType, are collected along with TypeDefinition.
                    if (StringFunction.endsWith(kind, "Type")
                        || StringOperator.equal(kind, "TypeDefinition")
                    ) {
                        // For example, namespace helper with EntityType ClientRegistration is
                        // keyed as "helper.ClientRegistration".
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
        // Batching is chosen only by whether the service supports batches, not by the request
        // options. An empty query result still applies an empty change set.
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
        // This check runs before metadata is loaded, and the new flag stays cleared even if the
        // delete later fails.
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
        // With DELETE listed as tunneled, the request goes into a batch when the service supports
        // batches and tunneling is not allowed. In every other case it is sent as a POST with the
        // tunneling header naming DELETE.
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
                // If-Match is sent only when the entity has a tag and deleteWithEntityTag is
                // enabled.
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
            // The deleted flag is set only after a 2xx status, and a batched delete returns before
            // reaching here.
            entity.setCreated(false);
            entity.setUpdated(false);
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

    /**
     * The location starts empty and is used only when no redirect is set.
     */
    private String _location = "";
}
