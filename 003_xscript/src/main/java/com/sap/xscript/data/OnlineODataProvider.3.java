package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.http.HttpStatusText;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonPretty;
import com.sap.xscript.json.JsonString;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;
import com.sap.xscript.xml.XmlPretty;

public class OnlineODataProvider implements DataServiceProvider, ClientRegistrationProvider
{
    @Override
    public void deleteLink(EntityValue from, Property property, EntityValue to, HttpHeaders headers, RequestOptions options)
    {
        ServiceOptions serviceOptions = getServiceOptions();
        // Unless the call is only being captured, a batch-request option or a service that batches
        // link operations sends the deletion through a one-entry change set instead of a direct
        // request.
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
        // If DELETE must be tunneled but tunneling is not allowed, a service with batch support
        // gets the DELETE inside a batch, so no tunneled POST is sent.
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
        // Capturing inside a batch leaves the root empty so the URL stays relative to the batch.
        // Capturing outside a batch uses the service path. A live call uses the full service root.
        String root = options.getCapture() ? (options.isPartOfBatch() ? "" : currentServicePath()) : currentServiceRoot();
        String deleteURL = resolveEditLink(root, from, context);

        boolean isList = property.getDataType().isList();
        // For a collection-valued property the target's key picks which link to remove, so the
        // target must have a defined entity type.
        if (isList && to.getEntityType() == EntityType.undefined)
        {
            throw UsageException.withMessage(CharBuffer.join5("The deleteLink function cannot be used with one-to-many relationship '", property.getName(), "' in entity type '", from.getEntityType().getName(), "' when the target entity is undefined."));
        }

        // Version codes from 400 up use the "/$ref" form, which names a collection member with a
        // "?$id=" query. Lower versions use "/$links/<property>" followed by the formatted key.
        // For a single-valued property both forms end at the property.
        if (context.getVersionCode() >= 400)
        {
            deleteURL = CharBuffer.join5(deleteURL, "/", encodedProperty, "/$ref", isList ? CharBuffer.join2("?$id=", QueryFormatter.formatCanonicalURL(to, context)) : "");
        }
        else
        {
            deleteURL = CharBuffer.join4(deleteURL, "/$links/", encodedProperty, isList ? QueryFormatter.formatEntityKey(to.getEntityKey(), to.getEntityType(), context) : "");
        }

        HttpRequest httpRequest = null;
        // A tunneled delete is sent as POST, with the tunneling header carrying the real method
        // name.
        if (useTunneling)
        {
            httpRequest = getHttpRequest("POST", deleteURL, options);
            httpRequest.setRequestHeader(networkOptions.getTunnelingHeader(), "DELETE");
        }
        else
        {
            httpRequest = getHttpRequest("DELETE", deleteURL, options);
        }

        httpRequest = (HttpRequest) NullableObject.getValue(httpRequest);

        long t1 = SystemClock.microTime();

        try
        {
            // When only the part after a capture runs, the request was already prepared, so the
            // version header is not set again.
            if (!options.getCaptureAfter())
            {
                setODataVersion(httpRequest);
            }

            // A capture-before call only records the caller's headers and returns unsent. The
            // finally block still runs, but it skips metrics because the call is a capture.
            if (options.getCaptureBefore())
            {
                httpRequest.getRequestHeaders().addAll(headers);
                return;
            }

            if (!options.getCaptureAfter())
            {
                sendHttpRequest(httpRequest, headers, options);
            }

            checkAndClose(httpRequest);
        }
        finally
        {
            // Timing is recorded only for real requests, including ones whose send or check threw.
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
     * Builds a DELETE action against the given repeatability resource. Its metrics are keyed by
     * "online:" plus the service name.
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
     * Deletes one repeatable request on the server by its request ID.
     */
    public void deleteRepeatableRequest(GuidValue requestID)
    {
        DataQuery action = deleteWithRequestID(requestID); 
        Ignore.valueOf_any(executeQuery(action, HttpHeaders.empty, RequestOptions.none));
    }

    /**
     * A null list deletes every repeatable request for the configured client ID. Otherwise only
     * the listed IDs are deleted, in one batch when the service allows it.
     */
    public void deleteRepeatableRequests(GuidValueList requestIDs)
    {
        ServiceOptions serviceOptions = getServiceOptions();

        // No request IDs: use clientID to delete repeatable requests
        if (requestIDs == null)
        {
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
            RequestBatch batch = new RequestBatch();
            ChangeSet changes = new ChangeSet();

            // All deletions share one change set, so they travel as a single batch request.
            int requestID_count = requestIDs.length();
            for (int requestID_index = 0; requestID_index < requestID_count; requestID_index++)
            {
                GuidValue requestID = requestIDs.get(requestID_index);
                DataQuery batchAction = deleteWithRequestID(requestID);
                changes.addAction(batchAction);
            }

            batch.addChanges(changes);
            processBatch(batch, HttpHeaders.empty, RequestOptions.none);

            // Batch processing stores the change set's failure rather than throwing it, so it is
            // rethrown here.
            DataServiceException error = changes.getError();
            if (error != null)
            {
                throw error;
            }
        }
        // Without batch: delete single request IDs
        else
        {
            // One request per ID, in list order. An exception from one deletion ends the loop, and
            // IDs after it are not attempted.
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
        // A media entity's own media stream is removed only by deleting the entity. The check
        // compares the link by identity.
        if (entity.getEntityType().isMedia() && entity.getMediaStream() == link)
        {
            throw errorWithMessage(CharBuffer.join3("Calling deleteStream is not allowed for mediaStream for entity type ", entity.getEntityType().getQualifiedName(), ". If you would like to delete the media entity, call the deleteEntity method."));
        }

        // Stream properties are matched by qualified name, and only the first match is used.
        PropertyList entityStreamProperties = List_filter_PropertyList.call(entity.getEntityType().getStreamProperties(), p -> StringOperator.equal(p.getQualifiedName(), link.getStreamProperty().getQualifiedName()));
        if (entityStreamProperties.length() == 0)
        {
            throw errorWithMessage(CharBuffer.join5("Entity type ", entity.getEntityType().getQualifiedName(), " does not have a stream link ", link.getStreamProperty().getQualifiedName(), "."));
        }
        Property streamProperty = entityStreamProperties.get(0);
        // Deleting a stream leaves the property null, so non-nullable stream properties are
        // rejected.
        if (!streamProperty.isNullable())
        {
            throw errorWithMessage(CharBuffer.join3("Calling deleteStream for the property ", link.getStreamProperty().getQualifiedName(), " is not allowed as it is not nullable."));
        }

        requiresMetadata();
        // A token is needed only when the request will actually be sent.
        if (!options.getCapture())
        {
            acquireToken();
        }
        Ignore.valueOf_any(resolveEntitySet(entity));
        PathResolver.resolvePaths(getMetadata(), queryContext(), entity);

        ServiceOptions serviceOptions = getServiceOptions();
        NetworkOptions networkOptions = getNetworkOptions();
        boolean useTunneling = networkOptions.getTunneledMethods().includes("DELETE");
        // Unlike deleteLink, batching here also follows the service's batch-entity-operations
        // option.
        boolean useBatch = !options.getCapture() && (options.getUseBatchRequest() || serviceOptions.getBatchEntityOperations() || (useTunneling && serviceOptions.getSupportsBatch() && !networkOptions.getAllowTunneling()));

        if (useBatch)
        {
            ChangeSet changes = new ChangeSet();
            changes.deleteStream(entity, link, headers, options);
            applyChanges(changes);
            return;
        }

        // Falls back to the value path when the link has no edit link. Having neither is an error.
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

        httpRequest = (HttpRequest) NullableObject.getValue(httpRequest);

        DataMetric metric = DataMetric.deleteStreamTime(CharBuffer.join4("online:", getServiceName(), "/", link.metricBaseName()));
        long t1 = SystemClock.microTime();

        try
        {
            if (!options.getCaptureAfter())
            {
                // The stored ETag is sent as If-Match, so the server can reject the delete if the
                // stream changed since it was read.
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
            // Any non-2xx status becomes an exception. errorAfterClosing reads the response and
            // closes the request first.
            if (status < 200 || status > 299)
            {
                throw errorAfterClosing(httpRequest);
            }
            // The stream no longer exists, so its old ETag is cleared.
            link.setEntityTag(null);
        }
        finally
        {
            // Runs on every path, including the capture-before return and the error path.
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

    public DeltaStream deltaStream(DataQuery query, HttpHeaders headers, RequestOptions options)
    {
        setCurrentFunction("deltaStream");
        return executeQuery(query.stream(), headers, options).getDeltaStream();
    }

    @Override
    public ByteStream downloadMedia(EntityValue entity, HttpHeaders headers, RequestOptions options)
    {
        ByteStream stream = downloadStream(entity, entity.getMediaStream(), headers, options);
        setCurrentFunction("downloadMedia");

        return stream;
    }

    @Override
    public ByteStream downloadStream(EntityValue entity, StreamLink link, HttpHeaders headers, RequestOptions options)
    {
        requiresMetadata();
        Ignore.valueOf_any(resolveEntitySet(entity));
        PathResolver.resolvePaths(getMetadata(), queryContext(), entity);

        EntityType entityType = entity.getEntityType();

        String readLink = link.getReadLink();
        // Link preference order is read link, then edit link, then value path.
        if (readLink == null) readLink = link.getEditLink();
        if (readLink == null) readLink = link.getValuePath();
        if (readLink == null)
        {
            throw errorWithMessage("downloadStream: no read link!");
        }

        String readUrl = NullableString.getValue(readLink);
        String contentURL = CharBuffer.join2(currentServiceRoot(), readUrl);

        HttpRequest httpRequest = getHttpRequest("GET", contentURL, options);

        // A link to the entity type's media property is timed as a media download. Any other link
        // is timed as a stream download.
        DataMetric metric = entityType.isMedia() && link.getStreamProperty() == entityType.getMediaProperty() ?
            DataMetric.downloadMediaTime(CharBuffer.join4("online:", getServiceName(), "/", link.metricBaseName())) :
            DataMetric.downloadStreamTime(CharBuffer.join4("online:", getServiceName(), "/", link.metricBaseName()));
        long t1 = SystemClock.microTime();

        NetworkOptions networkOptions = getNetworkOptions();
        httpRequest.setStreamResponse(networkOptions.getStreamDownloads());
        setODataVersion(httpRequest);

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
        // Only 200 and 204 are accepted. Other 2xx codes are treated as errors too.
        if (status != 200 && status != 204)
        {
            metric.add(SystemClock.microTime() - t1);
            throw errorAfterClosing(httpRequest);
        }

        // 204 means there is no content: the request is closed here and ByteStream.none is
        // returned.
        if (status == 204)
        {
            closeHttpRequest(httpRequest);
            return ByteStream.none;
        }

        String mediaType = httpRequest.getResponseHeader("Content-Type");
        ByteStream responseBytes = ByteStream.empty;
        // Response data already held by the request is wrapped as bytes. Otherwise the request's
        // own response stream is used.
        if (httpRequest.hasResponseData())
            responseBytes = ByteStream.fromBinary(httpRequest.getResponseData());
        else
            responseBytes = httpRequest.getResponseBytes();
        setCurrentFunction("downloadStream");  
        String entityTag = httpRequest.getResponseHeader("ETag");
        // The ETag is kept on the link so a later deleteStream can send it as If-Match.
        link.setEntityTag(entityTag);
        link.setMediaType(mediaType);
 
        // On success the request and start time are handed on without closing the request here.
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

        // A version of 0 means the service's selected version code.
        int versionCode = version != 0 ? version : getSelectedVersionCode();
        boolean allowAliasFlag = options.getSupportsAlias();
        // Format 1, or a service that uses Atom, gives an Atom context. Everything else gets a
        // JSON context.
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
        EntityStream stream = new EntityStream(deltaStream(query, headers, options));
        setCurrentFunction("entityStream");

        return stream;
    }

    /**
     * Builds, but does not throw, the exception for a failed response. The request is closed after
     * its status and body are read. Callers throw the result.
     */
    private DataServiceException errorAfterClosing(HttpRequest request)
    {
        int status = request.getStatus();
        String statusText = request.getStatusText();
        // An empty status text is replaced with the standard reason phrase for the code.
        if (statusText.length() == 0) statusText = HttpStatusText.forCode(status);
        String responseText = StringFunction.trim(request.getResponseText());
        closeHttpRequest(request);

        DataServiceException error = DataServiceException.withStatus(status, responseText);

        String language = request.getResponseHeader("Content-Language");

        // The format is guessed from the first character of the trimmed body, so at most one of
        // these flags is true.
        boolean looksLikeJSON = StringFunction.startsWith(responseText, "{");
        boolean looksLikeXML = StringFunction.startsWith(responseText, "<");

        // XML only counts if its root element is an "error" element
        if (looksLikeXML)
        {
            int start = 0;
            // Skips an XML declaration: for "<?xml version=\"1.0\"?><error>" the search resumes
            // after "?>" and finds the "<" of the root element.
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
                // The tag name is the text up to the first space before ">". For example,
                // "<m:error xmlns:m=...>" yields "m:error", which is accepted.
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
                // A plain string error becomes {"code":"","message":<string>}.
                if (jsonErrorValue instanceof JsonString)
                {
                    JsonObject errorObject = new JsonObject();
                    errorObject.setString("code", "");
                    errorObject.set("message", jsonErrorValue);
                    jsonErrorValue = errorObject;
                }

                // Any other non-object value is wrapped with its string form as the message.
                if (!(jsonErrorValue instanceof JsonObject))
                {
                    JsonObject fallbackErrorObject = new JsonObject();
                    fallbackErrorObject.setString("code", "");
                    fallbackErrorObject.setString("message", NullableObject.toString(jsonErrorValue));
                    jsonErrorValue = fallbackErrorObject;
                }

                JsonObject jsonErrorObject = Any_as_json_JsonObject.cast(jsonErrorValue);
                ErrorResponse errorResponse = parseJsonErrorResponse(jsonErrorObject, language);
                // The raw response keeps the whole document, while the exception message shows
                // only the error object.
                errorResponse.setRawResponse(json);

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
                getLogger().warn("Cannot parse JSON error response", cannotParse, true);
            }
        }
        else if (looksLikeXML)
        {
            try
            {
                XmlElement xmlError = XmlDocument.parse(responseText).getRootElement();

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

        // Produces, for example, "Error 404 (Not Found); GET <url>". A parsed message follows on a
        // new line.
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

        // Logging happens only when the service options enable error logging.
        if (getServiceOptions().getLogErrors())
        {
            getLogger().error(errorStatusAndTextWithMessage);
        }

        return DataServiceException.withResponse(error.getStatus(), errorStatusAndTextWithMessage, error.getResponse());
    }

}
