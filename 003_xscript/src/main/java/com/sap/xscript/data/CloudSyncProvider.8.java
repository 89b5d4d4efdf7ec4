package com.sap.xscript.data;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.BlockingQueue;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DoubleMath;
import com.sap.xscript.core.ErrorFunction;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.http.HttpException;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;

public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider {

    // download time statistics, keyed by entity set name or by "entitySet/streamProperty"
    private ObjectMap streamDownloadTimes = new ObjectMap();

    /**
     * batchPass 0 downloads directly, 1 only adds the request to the shared batch, and 2 reads the
     * response at batchIndex from the sent batch. Returns false only when a network error is
     * captured. A server error is stored as an offline stream record and still returns true.
     */
    boolean downloadRequiredStream(EntityValue requiredStream, StreamDownloadError capture, int bgIndex, int batchPass, int batchIndex) {

        boolean useBatch = batchPass > 0;
        boolean batchAdd = batchPass == 1;
        boolean batchRun = batchPass == 2;

        SQLDatabaseProvider offlineStore = getOfflineStore();
        OnlineODataProvider onlineProvider = getOnlineProvider();

        // locate entity from its canonical URL
        DataContext context = new DataContext(getMetadata());
        String entitySetName = getRS_entitySetProperty().getString(requiredStream);
        String entityKeyText = getRS_entityKeyProperty().getString(requiredStream);
        String streamName = getRS_streamNameProperty().getString(requiredStream);
        String entityURL = CharBuffer.join2(entitySetName, entityKeyText);
        EntityValue entity = (EntityValue) NullableObject.getValue(QueryParser.parseCanonicalURL(entityURL, context));
        EntitySet entitySet = entity.getEntitySet();
        EntityType entityType = entity.getEntityType();

        RequestBatch downloadBatch = getStreamDownloadBatch();

        try {
            // download stream
            long started = SystemClock.milliTime();
            ByteStream stream = ByteStream.none;
            boolean isMedia = entityType.isMedia() && StringOperator.equal(streamName, entity.getMediaStream().getStreamProperty().getName());
            Property streamProperty = isMedia ? null : entityType.getPropertyMap().getRequired(streamName);
            RequestOptions requestOptions = new RequestOptions();

            // when batching, only the request that processes the batch enables background options
            boolean processBatch = batchRun && batchIndex == 0;
            // The last item of the run pass closes the shared batch HTTP request, after its own
            // stream has been read.
            boolean batchRunLast = batchRun && batchIndex + 1 == downloadBatch.size();
            if (getDownloadInBackground() && (!useBatch || processBatch)) {
                enableBackgroundOptions(requestOptions, bgIndex);
            }

            if (batchRun) {
                // The run pass needs a batch that was created to return stream responses.
                Assert.isTrue(downloadBatch.getStreamResponse(),
                        "/Users/home/buildagent/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_downloadStreams.xs:216:13");
                if (processBatch) {
                    onlineProvider.processBatch(downloadBatch, HttpHeaders.empty, requestOptions);
                }
                DataQuery streamQuery = downloadBatch.getDataQuery(batchIndex);
                QueryResult queryResult = downloadBatch.getQueryResult(streamQuery, batchIndex);
                stream = queryResult.getByteStream();
            } else if (isMedia) {
                // In the add pass nothing is downloaded yet, so no timing, persistence or error
                // record is produced for this item.
                if (batchAdd) {
                    Ignore.valueOf_any(downloadBatch.downloadMedia(entity, HttpHeaders.empty, requestOptions));
                    return true;
                }
                stream = onlineProvider.downloadMedia(entity, HttpHeaders.empty, requestOptions);
            } else {
                StreamLink streamLink = entity.getStreamLink((Property) NullableObject.getValue(streamProperty));
                if (batchAdd) {
                    Ignore.valueOf_any(downloadBatch.downloadStream(entity, streamLink, HttpHeaders.empty, requestOptions));
                    return true;
                }
                stream = onlineProvider.downloadStream(entity, streamLink, HttpHeaders.empty, requestOptions);
            }

            // read stream into byte array, so it can be persisted
            byte[] streamData = new byte[0];
            // Network errors pass through unchanged so the outer handler stops the download. Any
            // other read failure is wrapped as an HttpException with the original as cause.
            try {
                streamData = stream.readAndClose();
            } catch (RuntimeException readError) {
                if (readError instanceof DataNetworkException) {
                    throw readError;
                }
                throw HttpException.withCause(readError);
            }

            // close batch HTTP request
            if (batchRunLast) {
                OnlineODataProvider downloadOnlineProvider = downloadBatch.getOnlineProvider();
                HttpRequest httpRequest = downloadBatch.getHttpRequest();
                downloadOnlineProvider.closeHttpRequest(httpRequest);
            }

            // finish background request
            finishBackgroundRequest(requestOptions);

            // persist content if requested
            if (getPersistDownloadedStreams()) {
                persistOfflineStream(entitySet, entityKeyText, streamName, stream, streamData);
            }

            // record time taken to download stream
            long finished = SystemClock.milliTime();
            // Milliseconds to seconds, e.g. 2500 ms gives 2.5.
            double elapsedSeconds = (double) ((double) 1E0 * ((double) 1E0 * (finished - started))) / ((double) 1E0 * 1000L);
            if (isMedia) {
                // Media stream times are keyed by entity set name. The average feeds later
                // progress estimates, e.g. a count of 3 and a total of 6.0 s gives 2.0 s per
                // stream.
                StreamDownloadTimes sdt = Any_asNullable_data_StreamDownloadTimes.cast(streamDownloadTimes.get(entitySet.getLocalName()));
                if (sdt == null) {
                    StreamDownloadTimes newSdt = new StreamDownloadTimes();
                    streamDownloadTimes.set(entitySet.getLocalName(), newSdt);
                    sdt = newSdt;
                }
                StreamDownloadTimes sdtValue = (StreamDownloadTimes) NullableObject.getValue(sdt);
                sdtValue.setCount(1 + sdtValue.getCount());
                sdtValue.setTotalTime(elapsedSeconds + sdtValue.getTotalTime());
                double averageTime = sdtValue.getTotalTime() / ((double) 1E0 * sdtValue.getCount());
                entitySet.setEstimatedStreamDownloadTime(averageTime);
            } else {
                // This branch is never media, so the streamProperty lookup above was made.
                if (streamProperty == null) throw new UndefinedException();
                // Named stream times are keyed as "entitySet/streamProperty".
                String sdtKey = CharBuffer.join3(entitySet.getLocalName(), "/", streamProperty.getName());
                StreamDownloadTimes times = Any_asNullable_data_StreamDownloadTimes.cast(streamDownloadTimes.get(sdtKey));
                if (times == null) {
                    StreamDownloadTimes newTimes = new StreamDownloadTimes();
                    streamDownloadTimes.set(sdtKey, newTimes);
                    times = newTimes;
                }
                StreamDownloadTimes timesValue = (StreamDownloadTimes) NullableObject.getValue(times);
                timesValue.setCount(1 + timesValue.getCount());
                timesValue.setTotalTime(elapsedSeconds + timesValue.getTotalTime());
                double averageTime = timesValue.getTotalTime() / ((double) 1E0 * timesValue.getCount());
                streamProperty.setEstimatedStreamDownloadTime(averageTime);
            }
        } catch (RuntimeException error) {
            // The network error is shared through capture so the coordinating loop can rethrow it
            // once the current pass completes.
            if (error instanceof DataNetworkException) {
                // if network error occurred, signal and stop; it is rethrown by the calling thread
                DataNetworkException dataNetworkError = (DataNetworkException) error;
                capture.setNetworkError(dataNetworkError);
                return false;
            } else {
                // server error occurred - store as offline stream with status and message

                // if unknown error encountered, assume the worst
                int clientFailure = 600;
                int errorStatus = clientFailure;
                String errorMessage = "";
                if (error instanceof DataServiceException) {
                    DataServiceException serviceError = (DataServiceException) error;
                    errorStatus = serviceError.getStatus() > 0 ? serviceError.getStatus() : clientFailure;
                    ErrorResponse errorResponse = serviceError.getResponse();
                    if (errorResponse != null) {
                        errorMessage = errorResponse.toString();
                    } else {
                        errorMessage = ErrorFunction.toString(serviceError);
                    }
                }

                // clear any previous erroneous attempt for the stream
                DataQuery cleanupQuery = new DataQuery().from(getOfflineStreamSet()).filter(getOS_entitySetProperty().equal(entitySetName).and(getOS_entityKeyProperty().equal(entityKeyText)).and(getOS_streamNameProperty().equal(streamName)));
                // Deleting first keeps at most one offline stream record per entity set, key and
                // stream name.
                offlineStore.deleteByQuery(cleanupQuery);

                // store the error status and message so that it can be rethrown when the stream is requested
                EntityValue streamWithError = EntityValue.ofType(getOfflineStreamType()).inSet(getOfflineStreamSet());
                getOS_entitySetProperty().setString(streamWithError, entitySetName);
                getOS_entityKeyProperty().setString(streamWithError, entityKeyText);
                getOS_streamNameProperty().setString(streamWithError, streamName);
                getOS_errorStatusProperty().setInt(streamWithError, errorStatus);
                getOS_errorMessageProperty().setNullableString(streamWithError, errorMessage);
                // The flag is set before the record is created, so stream lookups for this set
                // query the offline streams.
                entitySet.threadSafeInitHasOfflineStreams(true);
                offlineStore.createEntity(streamWithError);
                return true;
            }
        }
        return true;
    }

    /**
     * Works in phases of up to topCount required streams. The loop ends only when the required
     * stream set reads empty or a captured network error is thrown, so each phase must leave fewer
     * required streams behind.
     */
    private void downloadRequiredStreams(SyncOptions options) {
        // shortcut if no required streams exist
        if (getNoDownloadableEntitySetsHaveStreams()) {
            return;
        }
        Ignore.valueOf_any(options);

        long startingTime = SystemClock.milliTime();
        SQLDatabaseProvider offlineStore = getOfflineStore();
        OnlineODataProvider onlineProvider = getOnlineProvider();

        int countThreads = 0;
        int topCount = 10000;
        ObjectList threads = new ObjectList();
        // The capacity holds a full phase of topCount work items.
        BlockingQueue queue = new BlockingQueue(topCount + 1);
        int totalSteps = 0;
        int completedSteps = 0;
        String phaseName = "STREAM_DOWNLOAD";
        double remainingTime = (double) 0E0;
        double tailEstimatedTime = (double) 0E0;
        int phaseNumber = 1;
        StreamDownloadError capture = new StreamDownloadError();
        while (true) {
            // get required stream metadata
            DataQuery phaseQuery = new DataQuery().top(topCount).from(getRequiredStreamSet());
            EntityValueList requiredStreams = offlineStore.executeQuery(phaseQuery).getEntityList();
            if (requiredStreams.isEmpty()) {
                // No stream in the first phase means no threads were started and no progress was
                // reported, so there is nothing to stop.
                if (phaseNumber == 1) {
                    break;
                }

                // tell threads they are done
                for (int enqueueIndex = 0; enqueueIndex < countThreads; enqueueIndex++) {
                    queue.enqueue(null);
                }

                // wait for threads to be done
                for (int joinIndex = 0; joinIndex < countThreads; joinIndex++) {
                    StreamDownloadThread joinedThread = Any_as_data_StreamDownloadThread.cast(threads.get(joinIndex));
                    joinedThread.join();
                }
                OperationProgress finalProgress = _new14(totalSteps, totalSteps, "STREAM_DOWNLOAD");
                notifyProgress(finalProgress, startingTime);
                setStreamDownloadBatch(new RequestBatch());
                if (onlineProvider.getTraceRequests()) {
                    trace("Finished stream download phase");
                }
                break;
            }
            if (phaseNumber == 1) {
                if (onlineProvider.getTraceRequests()) {
                    trace("Starting stream download phase");
                }

                // calculate the number of streams to download
                int countStreams = requiredStreams.length();
                // A short first page means the exact total can be counted. Otherwise totalSteps is
                // the page size, which may be lower than the real total.
                if (countStreams < topCount) {
                    DataQuery countQuery = new DataQuery().count().from(getRequiredStreamSet());
                    totalSteps = (int) offlineStore.executeQuery(countQuery).getInlineCount();
                } else {
                    // there are at least topCount streams to download, so approximate
                    totalSteps = countStreams;
                }

                // calculate sum of times to be spent in each stream download
                double headEstimatedTime = (double) 0E0;
                int phaseStreamCount = requiredStreams.length();
                for (int phaseStreamIndex = 0; phaseStreamIndex < phaseStreamCount; phaseStreamIndex++) {
                    EntityValue requiredStream = requiredStreams.get(phaseStreamIndex);
                    headEstimatedTime = headEstimatedTime + estimatedStreamDownload(requiredStream);
                }
                remainingTime = headEstimatedTime;
                if (totalSteps < countStreams) {
                    double newRemainingTime = (double) countStreams / totalSteps;
                    tailEstimatedTime = (newRemainingTime - remainingTime) / ((double) 1E0 * (countStreams - totalSteps));
                    remainingTime = newRemainingTime;
                }
                // Streams download in parallel, so the estimate is divided by the thread count,
                // e.g. 40 s over 4 threads gives 10 s.
                OperationProgress initialProgress = _new6(0, remainingTime / getStreamDownloadThreads(), totalSteps, "STREAM_DOWNLOAD");
                notifyInitialProgress(initialProgress, startingTime);
            }
            boolean useBatch = getBatchStreamDownloads();

            // start threads if necessary
            if (threads.isEmpty()) {
                // Threads start once and are reused by later phases. Their count is the smaller of
                // the streams in the phase and the configured thread count.
                countThreads = IntMath.min(requiredStreams.length(), getStreamDownloadThreads());
                if (useBatch) {
                    // 1 thread for batching download requests
                    countThreads = 1;
                }
                for (int t = 0; t < countThreads; t++) {
                    StreamDownloadThread thread = new StreamDownloadThread(this, queue, capture, t);
                    thread.start();
                    threads.add(thread);
                }
            }
            // Batching walks the same list twice: pass 1 builds the batch, pass 2 sends it and
            // reads each response.
            int lastPass = (useBatch) ? 2 : 1;
            for (int pass = 1; pass <= lastPass; pass++) {
                int batchPass = (useBatch) ? pass : 0;
                int batchIndex = 0;
                // Sized to this phase's item count. The wait loop dequeues exactly that many
                // completions.
                BlockingQueue completion = new BlockingQueue(requiredStreams.length());

                // the first batch pass collects the requests into a new batch
                if (batchPass == 1) {
                    // A fresh batch per phase keeps batchIndex equal to the position within this
                    // phase's list.
                    setStreamDownloadBatch(_new11(onlineProvider, true));
                }

                // enqueue work items for threads to process
                int batchStreamCount = requiredStreams.length();
                for (int batchStreamIndex = 0; batchStreamIndex < batchStreamCount; batchStreamIndex++) {
                    EntityValue batchStream = requiredStreams.get(batchStreamIndex);
                    // The first phase uses each stream's own estimate. Later phases use
                    // tailEstimatedTime.
                    StreamWithCompletion streamWithCompletion = _new12(((phaseNumber == 1) ? estimatedStreamDownload(batchStream) : tailEstimatedTime), completion, batchIndex, batchStream, batchPass);
                    queue.enqueue(streamWithCompletion);
                    batchIndex = batchIndex + 1;
                }

                // wait for threads to process streams
                int waitStreamCount = requiredStreams.length();
                for (int waitStreamIndex = 0; waitStreamIndex < waitStreamCount; waitStreamIndex++) {
                    EntityValue waitStream = requiredStreams.get(waitStreamIndex);
                    Ignore.valueOf_any(waitStream);
                    StreamWithCompletion completedStream = Any_as_data_StreamWithCompletion.cast(completion.dequeue());

                    // no progress is reported for the first batch pass, which only adds requests to the batch
                    if (batchPass != 1 && ++completedSteps < totalSteps) {
                        // Clamped at zero because estimates can exceed what remains.
                        remainingTime = DoubleMath.max((double) 0E0, remainingTime - completedStream.getEstimatedTime());
                        OperationProgress downloadProgress = _new13(completedSteps, totalSteps, remainingTime / ((double) 1E0 * getStreamDownloadThreads()), "STREAM_DOWNLOAD");
                        notifyProgress(downloadProgress, startingTime);
                    }
                }
            }
            // Thrown only after every completion of the phase has been received.
            DataNetworkException networkError = capture.getNetworkError();
            if (networkError != null) {
                throw networkError;
            }
            phaseNumber = phaseNumber + 1;
        }
    }

    /**
     * A pending stream takes precedence over an offline stream. A stored error is rethrown.
     * ByteStream.none is returned when neither exists. Headers and options are not used.
     */
    @Override
    public ByteStream downloadStream(EntityValue entity, StreamLink link, HttpHeaders headers, RequestOptions options) {
        Ignore.valueOf_any(headers);
        Ignore.valueOf_any(options);

        mustBeOpen();
        SQLDatabaseProvider offlineStore = getOfflineStore();
        String streamName = link.getStreamProperty().getName();

        EntitySet entitySet = entity.getEntitySet();
        String entitySetName = entitySet.getLocalName();
        String entityKeyText = entityKeyAsText(entity);
        // The flag check skips the query for sets with no pending streams.
        if (threadSafeCheckHasPendingStreams(entitySet)) {
            final long offlineKey = offlineKeyForStream(entity);
            // Several pending entries may match. Ordering by requestID descending with top 1 picks
            // the latest.
            DataQuery pendingQuery = new DataQuery().from(getPendingStreamSet()).filter(getPS_entitySetProperty().equal(entitySetName).and(getPS_entityKeyProperty().equal(entityKeyText)).and(getPS_offlineKeyProperty().equal(offlineKey)).and(getPS_streamNameProperty().equal(streamName))).top(1).orderBy(getPS_requestIDProperty(), SortOrder.DESCENDING);

            // we might find multiple entries
            // but only the one with the maximum requestID (the last) is used
            EntityValue pendingStream = offlineStore.executeQuery(pendingQuery).getOptionalEntity();
            if (pendingStream != null) {
                StreamLink pendingStreamLink = pendingStream.getStreamLink(getPS_streamDataProperty());
                return offlineStore.downloadStream(pendingStream, pendingStreamLink);
            }
        }

        // check if we have a corresponding local stream
        if (threadSafeCheckHasOfflineStreams(entitySet)) {

            // read stream descriptor from the offline store
            DataQuery offlineQuery = new DataQuery().from(getOfflineStreamSet()).filter(getOS_entitySetProperty().equal(entitySetName).and(getOS_entityKeyProperty().equal(entityKeyText)).and(getPS_streamNameProperty().equal(streamName)));
            EntityValue offlineStream = offlineStore.executeQuery(offlineQuery).getOptionalEntity();
            if (offlineStream != null) {
                // if an error was stored, report the error
                int errorStatus = getOS_errorStatusProperty().getInt(offlineStream);
                // A status of 0 means content was stored. Any other value is rethrown with its
                // stored message, e.g. 600 for an unknown failure.
                if (errorStatus != 0) {
                    String errorMessage = getOS_errorMessageProperty().getNullableString(offlineStream);
                    throw DataServiceException.withStatus(errorStatus, errorMessage);
                }

                // return the stored stream
                StreamLink offlineStreamLink = offlineStream.getStreamLink(getOS_streamDataProperty());
                return offlineStore.downloadStream(offlineStream, offlineStreamLink);
            }
        }
        return ByteStream.none;
    }

    /**
     * Records the download-stream entry and then the required stream for one entity key and stream
     * name. The flag is set before the entity is created.
     */
    private void downloadWithStream(EntitySet entitySet, EntityKey entityKey, String queryName, String streamName) {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        EntityType entityType = entitySet.getEntityType();
        DataContext dataContext = new DataContext(getMetadata());
        EntityValue downloadStream = EntityValue.ofType(getDownloadStreamType()).inSet(getDownloadStreamSet());
        String entitySetName = entitySet.getLocalName();
        String entityKeyText = QueryFormatter.formatEntityKey(entityKey, entityType, dataContext);
        getDS_entitySetProperty().setString(downloadStream, entitySetName);
        getDS_entityKeyProperty().setString(downloadStream, entityKeyText);
        getDS_queryNameProperty().setString(downloadStream, queryName);
        getDS_streamNameProperty().setString(downloadStream, streamName);
        entitySet.threadSafeInitHasRequiredStreams(true);
        offlineStore.createEntity(downloadStream);
        createRequiredStream(entitySet, entityKeyText, streamName);
    }

    private void downloadWithStreams(EntitySet entitySet, EntityKey entityKey, String queryName) {
        EntityType entityType = entitySet.getEntityType();
        // Per-entity stream download is rejected when the whole set already downloads streams by
        // default.
        if (entitySet.getDownloadStreamsByDefault()) {
            EntityValue errorEntity = EntityValue.ofType(entityType).inSet(entitySet).withKey(entityKey);
            throw DataServiceException.withMessage(CharBuffer.join5("The entity set (", entitySet.getLocalName(),
                    ") for ", errorEntity.getCanonicalURL(),
                    " is configured with downloadStreamsByDefault = true, so enabling download of streams for an individual entity is not permitted."));
        }

        // register the media stream and every named stream property
        if (entityType.isMedia()) {
            downloadWithStream(entitySet, entityKey, queryName, entityType.getMediaProperty().getName());
        }
        PropertyList streamProperties = entityType.getStreamProperties();
        int streamPropertyCount = streamProperties.length();
        for (int streamPropertyIndex = 0; streamPropertyIndex < streamPropertyCount; streamPropertyIndex++) {
            Property streamProperty = streamProperties.get(streamPropertyIndex);
            downloadWithStream(entitySet, entityKey, queryName, streamProperty.getName());
        }
    }

    /**
     * With no sets given, the all-sets flag is set. If metadata is not loaded yet, only that flag
     * applies; otherwise every entity set in the metadata is also marked.
     */
    public void downloadWithoutDeltaLinks(EntitySet... entitySets) {
        EntitySetList givenSets = new EntitySetList(entitySets.length);
        for (EntitySet givenSet : entitySets) {
            givenSets.add(givenSet);
        }

        // no entity sets given: apply to all entity sets
        if (givenSets.isEmpty()) {
            setAllEntitySets_downloadWithoutDeltaLinks(true);
            if (!hasMetadata()) {
                return;
            }
        }
        EntitySetList applyToSets = givenSets.isEmpty() ? getMetadata().getEntitySets().values() : givenSets;
        int applyCount = applyToSets.length();
        for (int applyIndex = 0; applyIndex < applyCount; applyIndex++) {
            EntitySet entitySet = applyToSets.get(applyIndex);
            entitySet.setDownloadWithoutDeltaLinks(true);
        }
    }

    /**
     * Returns the entity keys recorded for this query's ID within its entity set. Duplicate keys
     * collapse into one entry.
     */
    private StringSet downloadedKeys(DownloadQuery downloadQuery) {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        EntitySet entitySet = (EntitySet) NullableObject.getValue(downloadQuery.getQuery().getEntitySet());
        DataQuery query = new DataQuery().select(getDK_entityKeyProperty()).from(getDK_downloadedKeySet()).filter(getDK_entitySetProperty().equal(entitySet.getLocalName()).and(getDK_queryIDProperty().equal(downloadQuery.getQueryID())));
        EntityValueList downloadedKeyEntities = offlineStore.executeQuery(query).getEntityList();
        StringSet result = new StringSet(downloadedKeyEntities.length());
        int keyCount = downloadedKeyEntities.length();
        for (int keyIndex = 0; keyIndex < keyCount; keyIndex++) {
            EntityValue downloadedKeyEntity = downloadedKeyEntities.get(keyIndex);
            String entityKeyText = getDK_entityKeyProperty().getString(downloadedKeyEntity);
            result.add(entityKeyText);
        }
        return result;
    }

    /**
     * Both parameters are ignored here, so no background option is set. bgIndex arrives widened
     * from int.
     */
    void enableBackgroundOptions(RequestOptions options, long requestID) {
        Ignore.valueOf_any(options);
        Ignore.valueOf_long(requestID);
    }
}
