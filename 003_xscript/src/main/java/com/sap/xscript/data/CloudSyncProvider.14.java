package com.sap.xscript.data;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.DoubleMath;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableDouble;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.file.TextFileWriter;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonNumber;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonPretty;
import com.sap.xscript.json.JsonValue;

/// <summary>
/// Data sync provider that keeps an offline store in sync with an online OData service.
/// </summary>
public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider {
    /**
     * Response time estimates by key. Only keys starting with "$" are written out by
     * saveTimeEstimates.
     */
    private DoubleMap responseTimeEstimates = new DoubleMap();

    /// <summary>
    /// Download queries that are deferred until metadata is present.
    /// </summary>
    private DownloadQueryList deferredQueryList = new DownloadQueryList();

    /**
     * True only while processDeferredQueries is walking its snapshot.
     */
    private boolean processingDeferredQueryList = false;

    /**
     * Copies navigations from the entity's pending create request onto the entity. This happens
     * only when all checks pass; otherwise the entity is left unchanged.
     */
    private void populateDeepCreate(EntityValue entity) {
        // check (1): does the entity use offline deep create?
        if (!entity.getOfflineDeepCreate())
            return;

        // check (2): does the entity have an offline key?
        long offlineKey = entity.getSystemKey();
        // A system key of zero or below means the entity has no offline key.
        if (offlineKey <= 0)
            return;

        // check (3): is there a pending request for the entity?
        OfflineRequestQueue requestQueue = getRequestQueue();
        // At most one pending request is fetched for the offline key, so single() below sees
        // exactly one.
        DataQuery queryForPending = new DataQuery().top(1).from(requestQueue.getPendingRequestSet()).filter(requestQueue.getOfflineKeyProperty().equal(offlineKey));
        PendingRequestList pendingRequests = getPendingRequests(queryForPending);
        if (pendingRequests.isEmpty())
            return;
        PendingRequest pendingRequest = pendingRequests.single();

        // check (4): is it an entity creation request?
        if (pendingRequest.getMethod() != RequestMethod.CREATE_ENTITY)
            return;

        // request text must be a JSON object
        String requestText = StringDefault.emptyIfNull(pendingRequest.getRequestText());
        // A null request text becomes empty and fails this check.
        if (!StringFunction.startsWith(requestText, "{"))
            return;

        // get entity from JSON
        JsonObject requestJSON = JsonElement.parseObject(requestText);
        EntitySet entitySet = entity.getEntitySet();
        EntityType entityType = entity.getEntityType();
        DataContext dataContext = new DataContext(this.getMetadata()).withExpected(entitySet);
        EntityValue entityInRequestQueue = (EntityValue)NullableObject.getValue(JsonValue.toEntityValue(requestJSON, entityType, dataContext));

        // → deep copy navigations:
        deepCopyNavigations(entityInRequestQueue, entity);
    }

    private void populateDeepCreates(EntityValueList entities) {
        int entityCount = entities.length();
        for (int entityIndex = 0; entityIndex < entityCount; ++entityIndex) {
            EntityValue entity = entities.get(entityIndex);
            this.populateDeepCreate(entity);
        }
    }

    private String previousUserFile() {
        // Name of the metadata side file used for the previous user.
        return this.metaFileName(".previous-user");
    }

    /// <summary>
    /// Executes a single request batch on the data provider.
    /// </summary>
    /// <param name="batch">A [RequestBatch] to execute.</param>
    /// <param name="headers">Optional HTTP headers (ignored).</param>
    /// <param name="options">Optional [RequestOptions] (ignored).</param>
    /// <category>Process data operations</category>
    @Override
    public void processBatch(RequestBatch batch, HttpHeaders headers, RequestOptions options) {
        // Headers and options are accepted only for the interface and have no effect.
        Ignore.valueOf_any(headers);
        Ignore.valueOf_any(options);
        this.mustBeOpen();

        int count = batch.size();
        for (int index = 0; index < count; ++index) {
            if (batch.isChangeSet(index)) {
                this.processChangeSetInBatch(batch, index);
            } else if (batch.isDataQuery(index)) {
                this.processDataQueryInBatch(batch, index);
            } else if (batch.isFunction(index)) {
                DataQuery query = batch.getFunction(index);
                // Function calls are rejected in offline batches. An unrecognised batch part
                // raises UndefinedException.
                throw DataServiceException.withMessage(CharBuffer.join2("Function call is not supported for offline batch: ", ObjectFunction.toString(query)));
            } else {
                throw new UndefinedException();
            }
        }
    }

    private void processChangeSetInBatch(RequestBatch batch, int batchIndex) {
        SQLDatabaseProvider offlineStore = this.getOfflineStore();

        // need to be in transaction
        if (!offlineStore.inTransaction()) {
            // Each change set must run inside one offline-store transaction. When none is open,
            // this re-enters itself under transactionWithRequestQueueLock and returns, so the loop
            // below only ever runs with a transaction open.
            this.transactionWithRequestQueueLock(() -> {
                this.processChangeSetInBatch(batch, batchIndex);
            });
            return;
        }

        ChangeSet changes = batch.getChangeSet(batchIndex);
        int changeCount = changes.size();

        RequestOptions changeSetOptions = batch.getOptions(batchIndex);
        String transactionID = changeSetOptions.getChangeSet();
        if (transactionID == null)
            transactionID = CharBuffer.join2("T_", GuidValue.random().toString32());
        transactionID = NullableString.getValue(transactionID);

        for (int changeIndex = 0; changeIndex < changeCount; ++changeIndex) {
            HttpHeaders headers = changes.getHeaders(changeIndex);
            // The options are copied before the transaction ID is set, so the caller's per-change
            // options are not modified.
            RequestOptions options = changes.getOptions(changeIndex).copy().transaction(transactionID);

            if (changes.isAction(changeIndex)) {
                DataQuery action = changes.getAction(changeIndex);

                try {
                    QueryResult result = this.executeQuery(action, headers, options);
                    changes.addActionResult(action, result);
                } catch (RuntimeException error) {
                    DataServiceException dataError = error instanceof DataServiceException ? (DataServiceException)error : DataServiceException.withCause(error);
                    QueryResult errorResult = new QueryResult(action, null, 0, dataError);
                    changes.addActionResult(action, errorResult);
                }
            } else if (changes.isEntity(changeIndex)) {
                EntityValue entity = changes.getEntity(changeIndex);

                if (entity.isCreated()) {
                    EntityType entityType = entity.getEntityType();
                    if (entityType.isMedia()) {
                        StreamLink streamLink = entity.getMediaStream();
                        byte[] streamData = streamLink.getInlineData();
                        // Inside a change set, media can only be created from inline bytes held on
                        // the stream link.
                        if (streamData == null)
                            throw this.errorWithMessage(CharBuffer.join2("Stream link for createMedia call in change set is missing inline data for entity type: ", entity.getEntityType().getLocalName()));
                        ByteStream byteStream = ByteStream.fromBinary(streamData).withType(streamLink.getMediaType());
                        this.createMedia(entity, byteStream, headers, options);
                    } else {
                        this.createEntity(entity, headers, options);
                    }
                } else if (entity.isUpdated()) {
                    this.updateEntity(entity, headers, options);
                } else if (entity.isDeleted()) {
                    this.deleteEntity(entity, headers, options);
                } else {
                    throw new UndefinedException();
                }
            } else if (changes.isLink(changeIndex)) {
                ChangedLink change = changes.getLink(changeIndex);
                EntityValue source = change.getSource();
                Property sourceProperty = change.getSourceProperty();
                EntityValue target = change.getTarget();

                if (sourceProperty.isStream()) {
                    StreamLink linkStream = source.getStreamLink(sourceProperty);
                    if (change.isDeleted()) {
                        this.deleteStream(source, linkStream, headers, options);
                    } else {
                        byte[] linkStreamData = linkStream.getInlineData();
                        if (linkStreamData == null) {
                            String uploadMethod;
                            // The message names uploadMedia when the link is the entity's own
                            // media stream, and uploadStream for any other stream property.
                            if (linkStream == source.getMediaStream()) {
                                uploadMethod = "uploadMedia";
                            } else {
                                uploadMethod = "uploadStream";
                            }
                            throw this.errorWithMessage(CharBuffer.join4("Stream link for ", uploadMethod, " call in change set is missing inline data for entity type: ", source.getEntityType().getLocalName()));
                        }
                        ByteStream linkByteStream = ByteStream.fromBinary(linkStreamData).withType(linkStream.getMediaType());
                        this.uploadStream(source, linkStream, linkByteStream, headers, options);
                    }
                } else if (change.isCreated()) {
                    this.createLink(source, sourceProperty, target, headers, options);
                } else if (change.isUpdated()) {
                    this.updateLink(source, sourceProperty, target, headers, options);
                } else if (change.isDeleted()) {
                    this.deleteLink(source, sourceProperty, target, headers, options);
                } else {
                    throw new UndefinedException();
                }
            } else {
                throw new UndefinedException();
            }
        }
    }

    private void processDataQueryInBatch(RequestBatch batch, int batchIndex) {
        SQLDatabaseProvider offlineStore = this.getOfflineStore();

        // need to be in transaction
        if (!offlineStore.inTransaction()) {
            // Same rule as for change sets: run only inside a transaction, re-entering under the
            // request queue lock if none is open.
            this.transactionWithRequestQueueLock(() -> {
                this.processDataQueryInBatch(batch, batchIndex);
            });
            return;
        }

        DataQuery query = batch.getDataQuery(batchIndex);
        HttpHeaders headers = batch.getHeaders(batchIndex);
        RequestOptions options = batch.getOptions(batchIndex);

        try {
            QueryResult result = this.executeQuery(query, headers, options);
            batch.addQueryResult(query, result);
        } catch (RuntimeException error) {
            // Query errors are stored as a result with no value and a count of 0 rather than
            // thrown, so later batch parts still run.
            DataServiceException dataError = error instanceof DataServiceException ? (DataServiceException)error : DataServiceException.withCause(error);
            QueryResult errorResult = new QueryResult(query, null, 0, dataError);
            batch.addQueryResult(query, errorResult);
        }
    }

    private void processDeferredQueries() {
        synchronized (this) {
            // Deferred queries can only be resolved once metadata is present.
            Assert.isTrue(this.hasMetadata(), "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_downloadQueries.xs:528:5");
            this.processingDeferredQueryList = true;
            try {
                // The pending list is swapped for a fresh one before the loop, so the loop walks a
                // fixed snapshot. Any queries deferred while it runs land in the new list.
                DownloadQueryList deferredQueries = this.deferredQueryList;
                this.deferredQueryList = new DownloadQueryList();
                int count = deferredQueries.length();
                for (int index = 0; index < count; ++index) {
                    DownloadQuery downloadQuery = deferredQueries.get(index);
                    String queryName = downloadQuery.getName();
                    DataQuery query = downloadQuery.getQuery();
                    boolean streams = downloadQuery.getStreams();
                    
                    if (downloadQuery.isDeleted()) {
                        this.deleteDownloadQuery(downloadQuery.getName());
                        continue;
                    }

                    // A query stored without an entity set is parsed again from its URL now that
                    // metadata exists. If that still yields no entity set, the whole pass fails.
                    // The rest of the snapshot is then not put back into deferredQueryList.
                    if (query.getEntitySet() == null) {
                        String url = query.getUrl();
                        if (url != null) {
                            DataContext dataContext = new DataContext(this.getMetadata());
                            QueryParser parser = new QueryParser(dataContext);
                            DataQuery parsedQuery = parser.parseURL(url);
                            EntitySet entitySet = parsedQuery.getEntitySet();
                            if (entitySet != null) {
                                this.createDownloadQuery(queryName, parsedQuery, streams);
                                continue;
                            }
                        }
                        throw DataServiceException.withMessage(CharBuffer.join3("Cannot process deferred download query (", queryName, ") because the query's entity set is unknown."));
                    }

                    this.createDownloadQuery(queryName, query, streams);
                }
            } finally {
                // The flag is cleared even when a query throws.
                this.processingDeferredQueryList = false;
            }
        }
    }

    DataQuery queryForPending(EntityValue request) {
        // With no dependency URL on the request, an empty DataQuery is returned rather than null.
        String dependencyURL = this.getRequestQueue().getDependencyURLProperty().getNullableString(request);
        if (dependencyURL != null) {
            DataContext dataContext = new DataContext(this.getMetadata());
            QueryParser queryParser = new QueryParser(dataContext);
            DataQuery query = queryParser.parseURL(dependencyURL);
            return query;
        }
        return new DataQuery();
    }

    /// <summary>
    /// Registers this client with the online OData service.
    /// </summary>
    /// <category>Experimental</category>
    @Override
    public void registerClient(EntityValue client) {
        this.getOnlineProvider().registerClient(client);
    }

    private void registerIfRequired() {
        synchronized (this) {
            OnlineODataProvider onlineProvider = this.getOnlineProvider();

            ServiceOptions serviceOptions = onlineProvider.getServiceOptions();
            // Without auto-registration, no registration entity is used. The repeatability ID is
            // taken from a configured client instance ID, and only when none is set yet.
            if (!this.getAutoRegisterClient()) {
                String guidString = serviceOptions.getClientInstanceID();
                if (guidString != null && serviceOptions.getRepeatabilityClientID() == null)
                    serviceOptions.setRepeatabilityClientID(GuidValue.parse(guidString));// set client UUID
                return;
            }

            // find the existing or create the new client registration
            SQLDatabaseProvider offlineStore = this.getOfflineStore();

            boolean localRegistration = !_remoteRegistration;

            // Local registration keeps the client in an internal database table. Remote
            // registration uses the service's ClientRegistrationSet and is written back to the
            // backend below.
            EntitySet registrationSet = localRegistration ? this.getMetadata().getDatabaseTables().getRequired("com.sap.cloud.client.odata.offlineClient.v1.OfflineClientContainer/ClientInstances") : this.getMetadata().getEntitySet("ClientRegistrationSet");
            EntityType registrationType = registrationSet.getEntityType();
            Property clientIDProperty = registrationType.getProperty("ClientID");
            Property clientGUIDProperty = registrationType.getProperty("ClientGUID");

            // find the first entity in the set
            DataQuery query = new DataQuery().from(registrationSet);
            // Only the first registration in the set is used.
            EntityValue registration = offlineStore.executeQuery(query).getOptionalEntity();

            if (registration == null) {
                // create a new registration in the offline store
                EntityValue newRegistration = EntityValue.ofType(registrationType).inSet(registrationSet);
                newRegistration.setDefaultValues();
                newRegistration.setDataValue(clientGUIDProperty, GuidValue.random());
                if (!localRegistration)
                    newRegistration.setSystemKey(1);
                this.getOfflineStore().createEntity(newRegistration);
                if (!localRegistration)
                    newRegistration.setLocal(true);
                registration = newRegistration;
            }

            registration = (EntityValue)NullableObject.getValue(registration);
            GuidValue clientGUID = clientGUIDProperty.getGuid(registration);
            String clientInstanceID = clientGUID.toString();
            onlineProvider.getServiceOptions().setClientInstanceID(clientInstanceID);// set client instance ID
            onlineProvider.getServiceOptions().setRepeatabilityClientID(clientGUID);// set repeatability UUID

            if (localRegistration)
                return;

            // write back pending registration for remote offline registration
            if (!registration.isLocal())
                return;// already registered

            // remember the locally assigned client id and entity tag
            long pendingClientID = clientIDProperty.getLong(registration);
            String pendingEntityTag = registration.getEntityTag();

            // send the pending registration to the online service
            registration.setEntityTag(null);
            if (registration.isDeleted()) {
                onlineProvider.deleteEntity(registration, HttpHeaders.empty, RequestOptions.none);
            } else if (registration.isUpdated()) {
                onlineProvider.updateEntity(registration, HttpHeaders.empty, RequestOptions.none);
            } else {
                onlineProvider.createEntity(registration, HttpHeaders.empty, RequestOptions.none);
            }

            // client id assigned by the backend
            long backendClientID = clientIDProperty.getLong(registration);

            // remove the pending registration entity from the request queue
            clientIDProperty.setLong(registration, pendingClientID);
            registration.setEntityTag(pendingEntityTag);
            this.getRequestQueue().deletePending(registration);

            // apply the backend values to the registration entity
            clientIDProperty.setLong(registration, backendClientID);
            registration.setEntityTag(this.nextRowVersion(registration));
            // System key 0 means the entity no longer has an offline key.
            registration.setSystemKey(0);

            // save changes
            if (registration.isDeleted()) {
                offlineStore.deleteEntity(registration);
            } else if (registration.isUpdated()) {
                offlineStore.updateEntity(registration);
            } else {
                offlineStore.createEntity(registration);
            }
        }
    }

    /**
     * Removes every index with the given name from the entity set.
     */
    private void removeIfExisting(EntitySet entitySet, String indexName) {
        EntitySet.IndexList indexes = entitySet.getIndexes();
        int n = indexes.length();
        for (int i = 0; i < n; ++i) {
            EntitySet.Index index = indexes.get(i);
            if (StringOperator.equal(index.getName(), indexName)) {
                indexes.removeAt(i);
                // The bound shrinks with the list, so get(i) stays within the list after a
                // removal.
                --n;
            }
        }
    }

    /**
     * Returns a copy that is not marked new. A navigation property is copied back only if the
     * source entity has a value for it. The others stay as copyEntity left them.
     */
    EntityValue retainBindings(EntityValue entity) {
        // copy of the entity, marked as not new
        EntityType entityType = entity.getEntityType();
        EntityValue result = entity.copyEntity();
        result.setNew(false);

        // copy back bindings
        PropertyList navigationProperties = entityType.getNavigationProperties();
        int count = navigationProperties.length();
        for (int index = 0; index < count; ++index) {
            Property property = navigationProperties.get(index);
            if (entity.hasDataValue(property))
                result.setDataValue(property, entity.getDataValue(property));
        }
        return result;
    }

    /**
     * Negative estimates are clamped to zero. The result is an ISO 8601 duration with six decimal
     * places, for example 12.5 gives "PT12.500000S" and -3 gives "PT0.000000S".
     */
    private DayTimeDuration roundedTimeEstimate(double secondsRemaining) {
        double clampedSeconds = DoubleMath.max(0, secondsRemaining);
        String durationString = CharBuffer.join3("PT", DoubleFunction.toFixed(clampedSeconds, 6), "S");
        return (DayTimeDuration)NullableObject.getValue(DayTimeDuration.parse(durationString));
    }

    private void saveMetadataCacheTime() {
        // The current time is written as one line ending in a newline.
        String file = this.metaFileName(".csdl.cache.time");

        GlobalDateTime time = GlobalDateTime.now();
        String text = CharBuffer.join2(time.toString(), "\n");

        TextFileWriter.writeFile(file, text);
    }

    /// <summary>
    /// Saves the estimated download times of entity sets, streams and response keys as JSON to the given file.
    /// </summary>
    public void saveTimeEstimates(String file) {
        this.mustBeOpen();

        CsdlDocument metadata = this.getMetadata();
        JsonObject json = new JsonObject();
        JsonObject deltaDownload = new JsonObject();
        JsonObject initialDownload = new JsonObject();
        JsonObject streamDownload = new JsonObject();

        int microScale = 6;

        EntitySetList entitySets = metadata.getEntitySets().values();
        int entitySetCount = entitySets.length();
        for (int entitySetIndex = 0; entitySetIndex < entitySetCount; ++entitySetIndex) {
            EntitySet entitySet = entitySets.get(entitySetIndex);
            EntityType entityType = entitySet.getEntityType();

            // Estimates that are null or NaN are left out of the file. Values are written with six
            // decimal places, in seconds.
            Double deltaTime = entitySet.getEstimatedDeltaDownloadTime();
            if (deltaTime != null) {
                double deltaSeconds = NullableDouble.getValue(deltaTime);
                if (!DoubleFunction.isNaN(deltaSeconds)) {
                    deltaDownload.set(entitySet.getLocalName(), JsonNumber.of(DoubleFunction.toFixed(deltaSeconds, microScale)));
                }
            }

            Double initialTime = entitySet.getEstimatedInitialDownloadTime();
            if (initialTime != null) {
                double initialSeconds = NullableDouble.getValue(initialTime);
                if (!DoubleFunction.isNaN(initialSeconds)) {
                    initialDownload.set(entitySet.getLocalName(), JsonNumber.of(DoubleFunction.toFixed(initialSeconds, microScale)));
                }
            }

            if (entityType.isMedia()) {
                Double streamTime = entitySet.getEstimatedStreamDownloadTime();
                if (streamTime != null) {
                    double streamSeconds = NullableDouble.getValue(streamTime);
                    if (!DoubleFunction.isNaN(streamSeconds)) {
                        streamDownload.set(entitySet.getLocalName(), JsonNumber.of(DoubleFunction.toFixed(streamSeconds, microScale)));
                    }
                }
            }

            // also record stream time estimates on stream properties
            PropertyList streamProperties = entityType.getStreamProperties();
            int streamPropertyCount = streamProperties.length();
            for (int streamPropertyIndex = 0; streamPropertyIndex < streamPropertyCount; ++streamPropertyIndex) {
                Property property = streamProperties.get(streamPropertyIndex);
                // Stream property estimates are keyed as "EntitySet/property" in streamDownload.
                String streamName = CharBuffer.join3(entitySet.getLocalName(), "/", property.getName());

                Double propertyTime = property.getEstimatedStreamDownloadTime();
                if (propertyTime != null) {
                    double propertySeconds = NullableDouble.getValue(propertyTime);
                    if (!DoubleFunction.isNaN(propertySeconds)) {
                        streamDownload.set(streamName, JsonNumber.of(DoubleFunction.toFixed(propertySeconds, microScale)));
                    }
                }
            }
        }

        // also record response time estimates whose keys start with "$"
        DoubleMap.EntryList responseTimeEntries = this.responseTimeEstimates.entries();
        int count = responseTimeEntries.length();
        for (int index = 0; index < count; ++index) {
            DoubleMap.Entry responseTimeEntry = responseTimeEntries.get(index);
            String key = responseTimeEntry.getKey();
            double time = responseTimeEntry.getValue();

            // Response keys starting with "$" are split at the last underscore. A suffix of
            // "initial" goes to initialDownload, and every other suffix to deltaDownload. For
            // example, "$batch_initial" = 2.5 is written as initialDownload["$batch"] = 2.500000.
            if (StringFunction.startsWith(key, "$")) {
                String keyPrefix = StringFunction.beforeLast(key, "_");
                String keySuffix = StringFunction.afterLast(key, "_");

                JsonObject initialOrDelta = StringOperator.equal(keySuffix, "initial") ? initialDownload : deltaDownload;
                initialOrDelta.set(keyPrefix, JsonNumber.of(DoubleFunction.toFixed(time, microScale)));
            }
        }

        // Empty sections are omitted from the JSON, so a store with no estimates writes an empty
        // object.
        if (deltaDownload.size() > 0)
            json.setObject("deltaDownload", deltaDownload);
        if (initialDownload.size() > 0)
            json.setObject("initialDownload", initialDownload);
        if (streamDownload.size() > 0)
            json.setObject("streamDownload", streamDownload);

        String text = JsonPretty.print(json);
        TextFileWriter.writeFile(file, text);
    }

    final void setAllEntitySets_downloadQueriesCanOverlap(boolean value) {
        this.allEntitySets_downloadQueriesCanOverlap_ = value;
    }
    /**
     * Configuration flags are volatile because their setters write without a lock, and volatile
     * makes those writes visible to other threads.
     */
    private volatile boolean allEntitySets_downloadQueriesCanOverlap_ = false;

    final void setAllEntitySets_downloadWithoutDeltaLinks(boolean value) {
        this.allEntitySets_downloadWithoutDeltaLinks_ = value;
    }
    private volatile boolean allEntitySets_downloadWithoutDeltaLinks_ = false;

    final void setAllEntitySets_noDefaultEntityDownload(boolean value) {
        this.allEntitySets_noDefaultEntityDownload_ = value;
    }
    private volatile boolean allEntitySets_noDefaultEntityDownload_ = false;

    final void setAllEntitySets_noDefaultStreamDownload(boolean value) {
        this.allEntitySets_noDefaultStreamDownload_ = value;
    }
    private volatile boolean allEntitySets_noDefaultStreamDownload_ = false;

    // CONFIGURATION SETTINGS
    private volatile boolean autoRefreshEntitiesAfterRestart_ = false;

    private boolean _remoteRegistration = false;

    public final void setAutoInitialDownload(boolean value) {
        this.autoInitialDownload_ = value;
    }
    private volatile boolean autoInitialDownload_ = false;

    public final void setAutoRefreshEntities(boolean value) {
        this.autoRefreshEntities_ = value;
    }
    private volatile boolean autoRefreshEntities_ = true;

    private final void setAutoRefreshEntitiesAfterRestart(boolean value) {
        this.autoRefreshEntitiesAfterRestart_ = value;
    }

    public final void setAutoRefreshInterval(DayTimeDuration value) {
        this.autoRefreshInterval_ = value;
    }
    private volatile DayTimeDuration autoRefreshInterval_ = DayTimeDuration.of(1, 1, 0, 0, 0);

    public final void setAutoRefreshMetadata(boolean value) {
        this.autoRefreshMetadata_ = value;
    }
    private volatile boolean autoRefreshMetadata_ = true;
}
