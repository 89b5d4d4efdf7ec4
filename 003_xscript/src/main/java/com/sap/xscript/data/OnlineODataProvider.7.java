package com.sap.xscript.data;
import com.sap.xscript.atom.AtomValue;
import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntDefault;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.MutableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;
import com.sap.xscript.http.MimePart;
import com.sap.xscript.http.MimeStreamReader;
import com.sap.xscript.http.MimeStreamWriter;
import com.sap.xscript.http.MimeType;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlElement;

/**
 * Implements DataServiceProvider and ClientRegistrationProvider. The members here build one OData
 * $batch request as multipart/mixed MIME, send it, and map each response part back to the batch
 * item it answers.
 */
public class OnlineODataProvider implements DataServiceProvider, ClientRegistrationProvider {

    /**
     * Reads the response for one change set. A multipart part holds one inner part per change, and
     * a non-multipart part serves as its own single inner part. Success parts are matched to
     * changes by Content-ID. The first non-2xx inner part ends the loop, and its error goes to the
     * change set and to every action in it. errorCount rises by one per failed change set, however
     * many changes it held.
     */
    void processChangeSetResponseInMimeBatch(RequestBatch batch, MimePart part, ChangeSet changeSet, MutableInt errorCount, final String traceID) {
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
                // Marks the whole change set as failed, so the result-count check below is
                // skipped.
                oneFailure = true;
            }
        }
        int resultIndex = 0;
        MimePart lastPart;
        int innerStatus;
        while (true) {
            // For a multipart part, each pass takes the next inner part from the shared reader.
            // Null means this change set's parts are used up.
            MimePart innerPart = part.isMultipart() ? mimeStream.nextPart() : part;
            if (innerPart == null) {
                // With no failure, responses must match changes one to one. For example, 3 changes
                // with 2 responses raises a batch error.
                if (resultCount != changeCount && (!oneFailure)) {
                    String message = CharBuffer.join3(CharBuffer.join2("OData Batch Error: change count = ", IntFunction.toString(changeCount)), ", result count = ", IntFunction.toString(resultCount));
                    throwBatchError(batch, errorWithMessage(message));
                }
                return;
            }
            resultCount++;
            lastPart = (MimePart) NullableObject.getValue(innerPart);
            innerStatus = lastPart.getStatusCode();
            // This is overwritten on each pass, so after the loop the change set holds the status
            // of the last inner part read.
            changeSet.setStatus(innerStatus);
            changeSet.setError(null);
            if (innerStatus < 200 || innerStatus > 299) {
                // Failures are handled below.
                break;
            }
            // Even though results may be in request order, use Content-ID header to determine
            // the actual request index.
            String contentID = StringFunction.afterLast(StringDefault.emptyIfNull(lastPart.getContentID()), ".");
            // A null parse result becomes 0, which is the value treated below as a missing
            // Content-ID.
            int changeID = IntDefault.zeroIfNull(NumberParser.parseInt(StringDefault.ifNull(contentID, "0")));
            if (changeID == 0) {
                // Missing Content-ID: fall back to the response ordering.
                if (getServiceOptions().getLogWarnings() && getSelectedVersionCode() >= 400) {
                    this.getLogger().warn("Detected non-standard OData server behaviour (missing Content-ID in change set response); assuming that the response ordering matches the request ordering.");
                }
                // resultIndex counts the success parts handled so far, so the n-th response maps
                // to change n (1-based).
                changeID = resultIndex + 1;
            }
            // Extends the parent trace ID. For example, traceID "2" and change 3 give "2.3".
            final String changeTraceID = CharBuffer.join3(traceID, ".", IntFunction.toString(changeID));
            final int zeroBasedIndex = changeID - 1;
            RequestOptions itemOptions = changeSet.getOptions(resultIndex);
            if (itemOptions.getCaptureResponseHeaders() != null) {
                captureResponseHeaders(lastPart.getHeaders(), itemOptions);
            }
            // Process the result.
            if (changeSet.isAction(zeroBasedIndex)) {
                DataQuery changeAction = changeSet.getAction(zeroBasedIndex);
                RequestOptions actionOptions = changeSet.getOptions(zeroBasedIndex);
                DataValue actionValue = processActionQueryResponseInMimeBatch(lastPart, changeAction, actionOptions, changeTraceID);
                changeSet.addActionResult(changeAction, new QueryResult(changeAction, actionValue, innerStatus));
            }
            else if (changeSet.isEntity(zeroBasedIndex)) {
                EntityValue entity = changeSet.getEntity(zeroBasedIndex);
                EntityType entityType = entity.getEntityType();
                RequestOptions entityOptions = changeSet.getOptions(zeroBasedIndex);
                // Read before the response is processed, so the media check below sees the state
                // the request was built from.
                boolean wasUpdated = entity.isUpdated();
                processEntityValueResponseInMimeBatch(lastPart, entity, entityOptions, changeTraceID);
                boolean createMedia = entity.isCreated() && entityType.isMedia();
                // A created media entity that also had updates is answered by two parts: the
                // create response, then a patch response. The patch part is read straight from the
                // stream and does not add to resultCount.
                if (createMedia && wasUpdated) {
                    MimePart patchPart = mimeStream.nextPart();
                    if (patchPart == null) {
                        throw errorWithMessage("Missing patch response following createMedia response in change set!");
                    }
                    // The flags are switched so that processEntityValueResponseInMimeBatch takes
                    // the update path, then isCreated is restored. The trace ID gets a "B" suffix,
                    // for example "2.3B".
                    entity.setCreated(false);
                    entity.setUpdated(true);
                    processEntityValueResponseInMimeBatch(patchPart, entity, entityOptions, CharBuffer.join2(changeTraceID, "B"));
                    entity.setCreated(true);
                }
            } else {
                // Parts that are neither action nor entity are read to the end and discarded, so
                // the reader can move on to the next part.
                Ignore.valueOf_binary(lastPart.getContent().readAndClose());
            }
            resultIndex++;
        }
        // Reached only through the break on a non-2xx inner part.
        if (part.isMultipart()) {
            String contentType = lastPart.getHeaders().get("Content-Type");
            if ((this.getServiceOptions().getLogWarnings())) {
                getLogger().warn(CharBuffer.join2(CharBuffer.join4("Detected non-standard OData server behaviour; found Content-Type ", contentType, " for change set failure response (status ", IntFunction.toString(innerStatus)), "), expected Content-Type application/http."));
            }
        }
        // The specific entity error is the last response part, or the whole part.
        HttpRequest innerRequest = new HttpRequest();
        // The error comes from the last inner part read, which is the whole part when it is not
        // multipart.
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

    /**
     * Reads the response for one data query. Only 200 and 204 count as success; any other status
     * records a failing result and counts one error.
     */
    void processDataQueryResponseInMimeBatch(RequestBatch batch, MimePart part, DataQuery dataQuery, int batchIndex, MutableInt errorCount, final String traceID) {
        if (!(part.isResponse())) {
            this.throwBatchError(batch, this.errorWithMessage("Missing response part for data query in batch!"));
        }
        int partStatus = part.getStatusCode();
        boolean successOrEmpty = partStatus == 200 || partStatus == 204;
        // Bit 16 of the system flags marks a stream download. For a successful stream download the
        // body is read later as bytes, so partContent stays empty.
        boolean streamDownload = (dataQuery.getSystemFlags() & (1 << 16)) != 0;
        boolean streamDownloadOK = streamDownload && successOrEmpty;
        final String partContent = streamDownloadOK ? "" : part.getContent().asText().readAndClose();
        if (!successOrEmpty) {
            HttpRequest requestForError = new HttpRequest();
            requestForError.setStatus(partStatus);
            requestForError.setStatusText(part.getStatusText());
            requestForError.setResponseText(partContent);
            DataServiceException dataQueryError = this.errorAfterClosing(requestForError);
            // A failed stream download still gets a ByteStream (ByteStream.none) rather than a
            // null value.
            DataValue errorDataValue = streamDownload ? Any_as_data_DataValue.cast(ByteStream.none) : null;
            batch.addQueryResult(dataQuery, new QueryResult(dataQuery, errorDataValue, partStatus, dataQueryError), batchIndex);
            errorCount.add(1);
            tracePrettyMimeResponse(part, partContent, traceID);
            return;
        }
        if (streamDownloadOK) {
            final byte[] streamData = part.getContent().readAndClose();
            // A 204 gives ByteStream.none with no ETag or media type. A 200 wraps the body bytes
            // and copies the ETag and Content-Type headers.
            ByteStream byteStream = partStatus == 204 ? ByteStream.none : ByteStream.fromBinary(streamData);
            if (partStatus == 200) {
                byteStream.setEntityTag(part.getHeaders().get("ETag"));
                byteStream.setMediaType(part.getHeaders().get("Content-Type"));
            }
            batch.addQueryResult(dataQuery, new QueryResult(dataQuery, byteStream, partStatus), batchIndex);
            return;
        }
        // The return type used for parsing is chosen as follows. A method call uses the method's
        // return type. A property path uses the property's type and the entity set bound to that
        // path. A non-singleton set queried without a key is a list of the entity type. Anything
        // else is a single entity.
        EntitySet entitySet = EntitySet.undefined;
        DataType returnType = DataType.unknown;
        DataMethodCall methodCall = dataQuery.getMethodCall();
        if (methodCall != null) {
            DataMethod dataMethod = methodCall.getMethod();
            returnType = dataMethod.getReturnType();
            entitySet = Default_undefined_EntitySet.ifNull(dataMethod.getEntitySet());
        } else {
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
        if (dataQuery.getCountOnly()) {
            // A count-only response body is a plain number. A null parse result is passed on
            // through ofNullable.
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
     * Packs the part's headers, body and status into an HttpRequest and hands it to afterSend on a
     * copy of the options. It then dispatches by entity flag to createEntity, updateEntity or
     * deleteEntity, which do the response handling.
     */
    void processEntityValueResponseInMimeBatch(MimePart part, final EntityValue entity, final RequestOptions entityOptions, final String traceID) {
        HttpHeaders partHeaders = part.getHeaders();
        final String partContent = part.getContent().asText().readAndClose();
        final HttpRequest captureRequest = _new8(partHeaders, partContent, part.getStatusCode());
        RequestOptions handleResponse = entityOptions.copy().afterSend(captureRequest);
        tracePrettyMimeResponse(part, partContent, traceID);
        // The flags are checked in this order, so an entity flagged both created and updated takes
        // the create path. That is why the caller clears isCreated before handing over the patch
        // part.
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

    /**
     * Sends the whole batch as one POST to the service root plus "$batch". It then either hands
     * the MIME reader to the batch (streaming) or parses every part into results. Metadata and a
     * token are acquired even when the batch turns out to be empty.
     */
    void processMimeBatch(RequestBatch batch, HttpHeaders headers, RequestOptions options) {
        Ignore.valueOf_any(options);
        ServiceOptions serviceOptions = this.getServiceOptions();
        this.requiresMetadata();
        this.acquireToken();
        int batchCount = batch.size();
        if (batchCount == 0) {
            if ((this.getServiceOptions().getLogWarnings())) {
                getLogger().warn("Ignored empty request batch.");
            }
            return;
        }
        // Check each request in the batch to validate and resolve entity sets.
        for (int batchIndex = 0; batchIndex < batchCount; batchIndex++) {
            int changeSetTraceID = 0;
            if (batch.isChangeSet(batchIndex)) {
                changeSetTraceID++;
                ChangeSet changeSet = batch.getChangeSet(batchIndex);
                int changeCount = changeSet.size();
                for (int changeIndex = 0; changeIndex < changeCount; changeIndex++) {
                    // For example, change set trace 1 and the third change give "1.3". A created
                    // entity then gets the canonical reference "$1.3".
                    final String changeID = CharBuffer.join2(CharBuffer.join2(IntFunction.toString(changeSetTraceID), "."), IntFunction.toString(changeIndex + 1));
                    if (changeSet.isEntity(changeIndex)) {
                        EntityValue change = changeSet.getEntity(changeIndex);
                        // Create a canonical entity reference if we're creating an entity.
                        if (change.isCreated()) {
                            // Canonical references are cleared again after the batch, on both the
                            // success path and the failure path.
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
        // The boundary is "B_" followed by a random GUID string in upper case, so each batch gets
        // a different boundary.
        final String batchBoundary = CharBuffer.join2("B_", StringFunction.toUpperCase(GuidValue.random().toString32()));
        final ByteBuffer batchBuffer = new ByteBuffer();
        MimeStreamWriter batchStream = MimeStreamWriter.newMultipart(batchBoundary, ByteStream.toBuffer(batchBuffer));
        // Add the HTTP request headers.
        httpRequest.getRequestHeaders().addAll(headers);
        httpRequest.setRequestHeader("Accept", "multipart/mixed");
        httpRequest.setRequestHeader("Content-Type", CharBuffer.join2("multipart/mixed; boundary=", batchBoundary));
        // The continue-on-error preference is only sent when the selected version code is 400 or
        // higher.
        if (batch.getContinueOnError() && (this.getSelectedVersionCode() >= 400)) {
            httpRequest.setRequestHeader("Prefer", "odata.continue-on-error");
        }
        // Include each member.
        for (int requestIndex = 0; requestIndex < batchCount; requestIndex++) {
            HttpHeaders itemHeaders = batch.getHeaders(requestIndex);
            RequestOptions itemOptions = batch.getOptions(requestIndex);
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
            // Status and error are reset before sending, so values from an earlier run of this
            // batch do not remain.
            batch.setStatus(0);
            batch.setError(null);
            batchStream.close();
            httpRequest.setRequestData(batchBuffer.toBinary());
            // The response body is not buffered up front; it is read through the MIME reader from
            // getResponseBytes.
            httpRequest.setStreamResponse(true);
            this.setODataVersion(httpRequest);
            this.sendHttpRequest(httpRequest, headers, options);
            if (options.getCaptureResponseHeaders() != null) {
                captureResponseHeaders(httpRequest.getResponseHeaders(), options);
            }
            int outerStatus = httpRequest.getStatus();
            batch.setStatus(outerStatus);
            // Only 200, 201 and 202 are accepted as outer statuses. Any other status becomes the
            // batch error and is thrown just below.
            if (outerStatus != 200 && outerStatus != 201 && outerStatus != 202) {
                batch.setError(errorAfterClosing(httpRequest));
            }
            DataServiceException error = batch.getError();
            if (error != null) {
                this.throwBatchError(batch, error);
            }
            // Initialize the mime stream reader.
            String contentType = httpRequest.getResponseHeader("Content-Type");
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
            // In streaming mode the batch keeps both the request and the reader, and the request
            // is left open.
            if (batch.getStreamResponse()) {
                // Save the HTTP request and MIME stream reader for later use.
                batch.setHttpRequest(httpRequest);
                batch.setMimeStream(mimeStream);
            } else {
                // Read the response into the collection.
                int outerCount = 0;
                MutableInt errorCount = new MutableInt();
                // Response parts are taken in request order. If the stream ends early, the loop
                // stops, and outerCount records how many parts arrived.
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
                // For example, 5 requests with 2 failures log a success count of 3.
                int finalErrorCount = errorCount.getValue();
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

}
