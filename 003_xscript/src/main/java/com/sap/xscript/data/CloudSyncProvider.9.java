package com.sap.xscript.data;
import com.sap.xscript.core.BinarySemaphore;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.DoubleDefault;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.ReentrantMutex;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;

/**
* The cloud sync provider synchronizes with back-end OData service.
*
* A cloud sync provider maintains a client side persistent replica of data on a cloud (server) based provider
* and synchronizes that data between the client and server.
*/
public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider {

    /**
     * Property which controls whether previously downloaded entities are refreshed after a restart.
     *
     * The default value is false.
     */
    private final boolean getAutoRefreshEntitiesAfterRestart() {
        return autoRefreshEntitiesAfterRestart_;
    }

    /**
     * The settings are volatile, so a write on one thread is seen by reads on others without
     * taking any lock.
     */
    private volatile boolean autoRefreshEntitiesAfterRestart_ = false;

    private DownloadGroupMap downloadGroups = new DownloadGroupMap();

    private DownloadPhaseMap downloadPhases = new DownloadPhaseMap();

    private String eventHistoryFile() {
        return metaFileName(".event-history");
    }

    /**
     * Execute a data service method at the sync provider. Only actions can be invoked; they are
     * queued in the request queue and executed at a later point.
     *
     * The returned value will be a default value for the method's return type.
     *
     * If the specified method is bound, then the first parameter provides the entity that is bound.
     *
     * @param method The DataMethod of the method that is being invoked.
     * @param parameters The parameter list for the method.
     * @param headers Optional headers to be added to the method call.
     * @param options Optional request options to configure the request to the server.
     * @return The default value for the method's return type.
     */

    @Override
    public DataValue executeMethod(DataMethod method, final ParameterList parameters, HttpHeaders headers, RequestOptions options) {

        DataQuery q = new DataQuery().invoke(method);
        // A bound method with at least one parameter takes its binding entity from parameter 0,
        // which must be an EntityValue, and passes on only the remaining parameters. A bound
        // method with an empty list takes the else branch unchanged.
        if (method.isBound() && parameters.length() != 0) {
            DataValue firstValue = parameters.get(0).getValue();
            if ( !(firstValue instanceof EntityValue) )
                throw errorWithMessage(CharBuffer.join3("Unsupported: executeMethod with bound parameter of type '", ClassName.of(firstValue), "'."));
            EntityValue firstEntity = (EntityValue)firstValue;
            Ignore.valueOf_any(q.load(firstEntity));
            ParameterList remParameters = parameters.slice(1);
            ((DataMethodCall)NullableObject.getValue(q.getMethodCall())).setParameters(remParameters);
        } else {
            ((DataMethodCall)NullableObject.getValue(q.getMethodCall())).setParameters(parameters);
        }
        // executeQuery queues action calls, so the returned value is the return type's default and
        // not a server response.
        QueryResult qr = executeQuery(q, headers, options);
        return qr.getResult();
    }

    /**
     * Builds the transitive closure of group names over nested entities, groups and queries,
     * working on a copy so the caller's set is left as it is. Example: if group A holds group B
     * and B holds entity set C, then from {A} pass 1 adds B, pass 2 adds C, and pass 3 adds
     * nothing and stops.
     */
    private StringSet expandedGroupSet(StringSet groupKeys) {
        final StringSet result = groupKeys.copy();
        DownloadGroupMap groupMap = this.downloadGroups;
        int startSize;
        // Repeat until no further names are added.
        do {
            startSize = result.size();
            // The names are read again on each pass so that those added in the last pass are
            // expanded too. A cycle between groups still ends, because adding a name already
            // present does not change the size.
            StringList objects = result.values();
            for (int I = 0, Elen = objects.length(); I < Elen; I++) {
                String k = objects.get(I);
                DownloadGroup qList = groupMap.get(k);
                if (qList != null) {
                    result.addAll(qList.getEntities());
                    result.addAll(qList.getGroups());
                    result.addAll(qList.getQueries());
                }
            }
        } while (result.size() != startSize);
        return result;
    }

    /**
     * Utility method to fetch the metadata (possibly for the first time). This method bypasses
     * the request queue.
     *
     * @param headers optional http headers to pass to the metadata request.
     * @param options optional request options to use for the metadata request.
     * @return A loaded metadata document.
     */
    @Override
    public CsdlDocument fetchMetadata(HttpHeaders headers, RequestOptions options) {
        // Every metadata fetch runs under _syncMutex, so it never overlaps another holder of the
        // mutex. The mutex is reentrant, so a thread that already holds it can still call this.
        _syncMutex.lock();
        BinarySemaphore p = null;
        BinarySemaphore progressDone = new BinarySemaphore("metadataProgress");
        setProgressDone(progressDone);
        setLastProgress(null);
        // progressDone is taken before the progress thread starts and released only in the finally
        // block. The thread can therefore run until the fetch is over.
        progressDone.acquire();
        String phase = "FETCH_METADATA";
        long entryTime = SystemClock.milliTime();
        ProgressListener listener = getProgressListener();
        try {
            setHeadersAndCookiesBC();
            if (listener != null) {
                {
                    OfflineProgressThread t = _new5(this, listener, progressDone);
                    p = t.getAwaitExit();
                    t.start();
                    OperationProgress op = _new15(0, 1, true, phase);
                    notifyProgress(op, entryTime);
                }
            }
            OnlineODataProvider opro = getOnlineProvider();
            // This goes straight to the online provider and bypasses the request queue and the
            // offline store.
            return opro.fetchMetadata(headers, options);
        } finally {
            if (listener != null) {
                // The closing 1-of-1 progress is sent from finally, so a listener sees the phase
                // finish even when the metadata fetch throws.
                OperationProgress op = _new14(1, 1, phase);
                notifyProgress(op, entryTime);
            }
            // Releasing progressDone first and then taking and releasing p waits for the progress
            // thread to exit. Only after that are lastProgress cleared and the mutex freed. If
            // that order is swapped, the thread could report progress after the mutex is gone.
            progressDone.release();
            if (p != null) {
                p.acquire();
                p.release();
            }
            setLastProgress(null);
            _syncMutex.unlock();
        }
    }

    /**
     * Execute a data query against the offline store. Action invocations are enqueued in the
     * request queue instead.
     *
     * @param query The query to execute.
     * @param headers optional http headers for the query.
     * @param options optional request options for the query.
     * @return The query result.
     */
    @Override
    public QueryResult executeQuery(DataQuery query, HttpHeaders headers, RequestOptions options) {
        mustBeOpen();
        {
            DataMethodCall mc = query.getMethodCall();
            if (mc != null) {
                DataMethod dataMethod = mc.getMethod();
                // Method calls never reach the offline store. A non-action throws, and an action
                // is queued and answered at once with its return type's default value.
                if ( ! dataMethod.isAction() ) {
                    throw DataServiceException.withMessage(
                                    CharBuffer.join3("Method '", dataMethod.getQualifiedName(), "' is not an action, so cannot be invoked offline."));
                }
                // Otherwise, the query needs to be inserted into the RequestQueue as a deferred item to process.
                DataValue dv = enqueueAction(query, headers, options);
                return new QueryResult(query, dv);
            }
            SQLDatabaseProvider prov = getOfflineStore();
            CloudSyncProvider saveCurrent = getCurrent();
            try {
                // The thread-local current provider is set for the offline read and the previous
                // value is put back in finally. Nested calls therefore leave it as they found it,
                // even on an exception.
                setCurrent(this);
                // The flag is set across the whole query tree only while the offline store runs.
                // It is cleared in finally, so the same DataQuery carries no leftover flag into
                // later use.
                QueryInternal.setFlagRecursively(query, 524288);
                QueryResult qResult =  prov.executeQuery(query, headers, options);
                EntityValueList el = qResult.getEntityList();
                // Every returned entity is marked as offline and gets its deep creates filled in
                // before the result is wrapped again.
                markOfflineEntities(el);
                populateDeepCreates(el);
                return new QueryResult(query, el);
            } finally {
                setCurrent(saveCurrent);
                QueryInternal.clearFlagRecursively(query, 524288);
            }
        }
    }

    /**
     * This is static, so it is one slot per thread shared by every CloudSyncProvider instance.
     * getCurrent returns whichever provider last set it on this thread.
     */
    private static com.sap.xscript.core.ThreadLocal current_ = new com.sap.xscript.core.ThreadLocal();

    private ReentrantMutex _syncMutex = new ReentrantMutex();

    /**
     * Entity set holding the keys of downloaded entities (DK_ means DownloadKeys).
     */
    private EntitySet DK_downloadedKeySet_;


    private Property DK_entityKeyProperty_;


    private Property DK_entitySetProperty_;


    private EntityType DK_entityType_;


    private Property DK_queryIDProperty_;


    private DataValue enqueueAction(final DataQuery query, final HttpHeaders headers, final RequestOptions options) {

        mustBeOpen();
        SQLDatabaseProvider prov = getOfflineStore();
        OnlineODataProvider opro = getOnlineProvider();
        final OfflineRequestQueue requestQueue = getRequestQueue();
        // Outside a transaction, the method calls itself again through
        // transactionWithRequestQueueLock and returns that call's value. A lambda cannot assign a
        // local, so the one result is passed back in a one-element DataValueList.
        if ( ! prov.inTransaction() ) {
            final DataValueList result = new DataValueList();
            transactionWithRequestQueueLock(() -> {
                result.addNullable(enqueueAction(query, headers, options));
            });
            return result.getNullable(0);
        }

        // Inserts the query request at the end of the queue.
        HttpRequest req = new HttpRequest();
        // The beforeSend hook fills req and is placed on options.copy(). The options passed to
        // requestQueue.add are the ones given by the caller, so options must not be null.
        RequestOptions copyOptions = options.copy().beforeSend(req) // Captures the request
            ;
        Ignore.valueOf_any(opro.executeQuery(query, headers, copyOptions));
        StringSet deps = new StringSet();
        EntityValue p = null;

        DataMethod method = ((DataMethodCall)NullableObject.getValue(query.getMethodCall())).getMethod();
        EntitySet entitySet = query.getEntitySet();
        EntityKey key = query.getEntityKey();
        Long offlineKey = query.getOfflineKey();
        // A bound action gets a dependency on its binding entity only when the query names an
        // entity set and has a key, an offline key or both. In any other case deps stays empty.
        if ( method.isBound() && entitySet != null && (key != null || offlineKey != null) ) {
            // If bound to an entity, the request depends on that entity.
            EntityType et = entitySet.getEntityType();
            // A bare entity of the set's type, marked not new and holding just the known key
            // and/or system key, is all makeDependencyURL is given.
            EntityValue e = EntityValue.ofType(et).inSet(entitySet).notNew();
            if (key != null) {
                e.withKey(key);
            }
            if (offlineKey != null) {
                long val = NullableLong.getValue(offlineKey);
                e.setSystemKey(val);
            }
            deps.add(requestQueue.makeDependencyURL(e));
        }

        // The entry is queued under the name "invokeAction" with a null entity.
        Ignore.valueOf_long(requestQueue.add(req, options, "invokeAction", false, p, null, deps));
        // Return the default value for the method's return type.
        return DataInternal.defaultForDataType(method.getReturnType());
    }

    private String entityKeyAsText(EntityValue entity) {
        long sysKey = entity.getSystemKey();
        // A positive system key wins: 42 gives "$42". A zero or negative one falls back to the
        // entity key formatted against the current metadata.
        if (sysKey > 0L) {
            return CharBuffer.join2("$", LongFunction.toString(sysKey));
        }
        DataContext ctx = new DataContext(getMetadata());
        return QueryFormatter.formatEntityKey(entity.getEntityKey(), entity.getEntityType(), ctx);
    }

    private DataServiceException errorWithMessage(String error) {
        // The error is logged only when the online provider's service options ask for it. The
        // exception is returned, not thrown, so callers write throw errorWithMessage(...).
        if (getOnlineProvider().getServiceOptions().getLogErrors()) {
            getLogger().error(error);
        }
        return DataServiceException.withMessage(error);
    }

    double estimatedStreamDownload(EntityValue stream) {
        CsdlDocument doc = getMetadata();
        String entitySetName = getRS_entitySetProperty().getString(stream);
        String streamName = getRS_streamNameProperty().getString(stream);
        EntitySet savedEntitySet = doc.getEntitySet(entitySetName);
        EntityType et = savedEntitySet.getEntityType();
        // The type's media property is used only when the type is media and the stream name
        // matches that property's name. Any other name is looked up as a named property.
        boolean isDefaultMedia = et.isMedia() && StringOperator.equal(streamName, et.getMediaProperty().getName());
        Double dd = null;
        if (isDefaultMedia) {
            dd = et.getMediaProperty().getEstimatedStreamDownloadTime();
        } else {
            Property prop = et.getProperty(streamName);
            dd = prop.getEstimatedStreamDownloadTime();
        }
        // A stream with no estimate counts as 0.5.
        return DoubleDefault.ifNull(dd, 0.5);
    }

    void finishBackgroundRequest(RequestOptions options) {
        Ignore.valueOf_any(options);
    }

    private String firstDownloadFile() {
        return metaFileName(".first-download");
    }

    private volatile boolean allEntitySets_downloadQueriesCanOverlap_ = false;

    private volatile boolean allEntitySets_downloadWithoutDeltaLinks_ = false;

    private volatile boolean allEntitySets_noDefaultEntityDownload_ = false;

    private volatile boolean allEntitySets_noDefaultStreamDownload_ = false;

    final boolean getAllEntitySets_downloadQueriesCanOverlap() {
        return allEntitySets_downloadQueriesCanOverlap_;
    }

    final boolean getAllEntitySets_downloadWithoutDeltaLinks() {
        return allEntitySets_downloadWithoutDeltaLinks_;
    }

    final boolean getAllEntitySets_noDefaultEntityDownload() {
        return allEntitySets_noDefaultEntityDownload_;
    }

    final boolean getAllEntitySets_noDefaultStreamDownload() {
        return allEntitySets_noDefaultStreamDownload_;
    }

    /**
     * Property indicates whether the sync provider is marked to automatically do a first-time download when
     * started for the first time. The default value is false.
     */
    public final boolean getAutoInitialDownload() {
        return autoInitialDownload_;
    }

    private volatile boolean autoInitialDownload_ = false;

    /**
     * Property which allows a cloud provider to enable or disable automatic download refreshes.
     *
     * The default value is true.
     */
    public final boolean getAutoRefreshEntities() {
        return autoRefreshEntities_;
    }

    private volatile boolean autoRefreshEntities_ = true;

    /**
     * Property which allows a cloud provider to control entity refresh intervals.
     */
    public final DayTimeDuration getAutoRefreshInterval() {
        return autoRefreshInterval_;
    }

    private volatile DayTimeDuration autoRefreshInterval_ = DayTimeDuration.of(1, 1, 0, 0, 0);

    /**
     * Property which allows a cloud provider to permit metadata refreshes.
     *
     * The default value is true.
     */
    public final boolean getAutoRefreshMetadata() {
        return autoRefreshMetadata_;
    }

    private volatile boolean autoRefreshMetadata_ = true;

    /**
     * Property which controls whether the client is registered automatically.
     *
     * The default value is true.
     */
    public final boolean getAutoRegisterClient() {
        return autoRegisterClient_;
    }

    private volatile boolean autoRegisterClient_ = true;

    /**
     * Property which allows a sync provider to control whether or not queries save their estimated duration.
     *
     * The default value is true.
     */
    public final boolean getAutoSaveEstimates() {
        return autoSaveEstimates_;
    }

    private volatile boolean autoSaveEstimates_ = true;

    /**
     * If true, downloaded entities are written as a batch.
     *
     * The default value is true.
     */
    public final boolean getBatchEntityDownloads() {
        return batchEntityDownloads_;
    }

    private volatile boolean batchEntityDownloads_ = true;

    /**
     * If true, uploaded entities are processed as a batch.
     *
     * The default value is true.
     */
    public final boolean getBatchEntityUploads() {
        return batchEntityUploads_;
    }

    private volatile boolean batchEntityUploads_ = true;

    /**
     * If true, downloaded streams are written as a batch.
     *
     * The default value is true.
     */
    public final boolean getBatchStreamDownloads() {
        return batchStreamDownloads_;
    }

    private volatile boolean batchStreamDownloads_ = true;

    /**
     * If true, uploaded streams are processed as a batch.
     *
     * The default value is true.
     */
    public final boolean getBatchStreamUploads() {
        return batchStreamUploads_;
    }

    private volatile boolean batchStreamUploads_ = true;

    /**
     * Name of the file on the device containing client metadata.
     *
     * The default value is null.
     */
    public final String getClientMetadataFile() {
        return clientMetadataFile_;
    }

    private volatile String clientMetadataFile_ = null;

    /**
     * Property which allows a cloud provider to combine local delete operations.
     *
     * The default value is true.
     */
    public final boolean getCombineLocalDeletes() {
        return combineLocalDeletes_;
    }

    private volatile boolean combineLocalDeletes_ = true;

    /**
     * Property which allows a cloud provider to combine local update operations.
     *
     * The default value is true.
     */
    public final boolean getCombineLocalUpdates() {
        return combineLocalUpdates_;
    }

    private volatile boolean combineLocalUpdates_ = true;

    private void getContainmentSets(DownloadQueryList queries, StringSet containmentRoots, StringSet containmentLeaves) {

        StringMap targetsReferencedBy = new StringMap();
        // Two passes are needed because a set can be made a containment leaf by a query that
        // appears after the one naming it a root. Pass 1 collects every root and leaf, and pass 2
        // rejects any set that is both.
        for (int pass = 1; pass <= 2; pass++) {
            for (int I = 0, Elen = queries.length(); I < Elen; I++) {
                DownloadQuery qList = queries.get(I);
                String queryName = qList.getName();
                DataQuery q = qList.getQuery();
                EntitySet entitySet = q.getEntitySet();
                if (entitySet != null) {
                    EntitySet savedSet = (EntitySet) NullableObject.getValue(entitySet);
                    if (pass == 1) {
                        // Only sets downloaded without delta links whose query has expand items
                        // become containment roots. A null expand list counts as empty.
                        ExpandItemList expandItems = Default_empty_ExpandItemList.ifNull(q.getExpandItems());
                        if (savedSet.getDownloadWithoutDeltaLinks() && !expandItems.isEmpty()) {
                            containmentRoots.add(savedSet.getLocalName());
                            addContainmentTargets(queryName, q, savedSet, containmentLeaves, targetsReferencedBy);
                        }
                    } else if (containmentRoots.has(savedSet.getLocalName()) && containmentLeaves.has(savedSet.getLocalName())) {
                        // Any set that is a leaf was recorded by addContainmentTargets, so
                        // getRequired names the query that made it a target.
                        String targetReferencedBy = targetsReferencedBy.getRequired(savedSet.getLocalName());
                        throw DataServiceException.withMessage(CharBuffer.join6(
                                CharBuffer.join2("Entity set '", ObjectFunction.toString(savedSet)), "' is a containment root for download query '", queryName, "' but is also a containment target for download query '", targetReferencedBy, "'. This is not currently supported."
                                ));
                    }
                }
            }
        }
    }

    /**
     * Get the current sync provider in use by this thread, if any.
     */
    static CloudSyncProvider getCurrent() {
        // This may be null on a thread that has no provider set, for example outside executeQuery.
        return (CloudSyncProvider)current_.get();
    }

    /**
     * The name of the current user.
     */
    public final String getCurrentUser() {
        return currentUser_;
    }

    private volatile String currentUser_;

    private final EntitySet getDK_downloadedKeySet() {
        return (EntitySet)CheckProperty.isDefined(this, "DK_downloadedKeySet", DK_downloadedKeySet_);
    }

    private final Property getDK_entityKeyProperty() {
        return (Property)CheckProperty.isDefined(this, "DK_entityKeyProperty", DK_entityKeyProperty_);
    }

    private final Property getDK_entitySetProperty() {
        return (Property)CheckProperty.isDefined(this, "DK_entitySetProperty", DK_entitySetProperty_);
    }

    private final EntityType getDK_entityType() {
        return (EntityType)CheckProperty.isDefined(this, "DK_entityType", DK_entityType_);
    }

    private final Property getDK_queryIDProperty() {
        return (Property)CheckProperty.isDefined(this, "DK_queryIDProperty", DK_queryIDProperty_);
    }

    private final Property getDQ_deltaLinkProperty() {
        return (Property)CheckProperty.isDefined(this, "DQ_deltaLinkProperty", DQ_deltaLinkProperty_);
    }

    private final Property getDQ_entityKeyProperty() {
        return (Property)CheckProperty.isDefined(this, "DQ_entityKeyProperty", DQ_entityKeyProperty_);
    }

    private final Property getDQ_entitySetProperty() {
        return (Property)CheckProperty.isDefined(this, "DQ_entitySetProperty", DQ_entitySetProperty_);
    }

    private final Property getDQ_hasExpandProperty() {
        return (Property)CheckProperty.isDefined(this, "DQ_hasExpandProperty", DQ_hasExpandProperty_);
    }

    private final Property getDQ_parentNameProperty() {
        return (Property)CheckProperty.isDefined(this, "DQ_parentNameProperty", DQ_parentNameProperty_);
    }


    private final Property getDQ_queryIDProperty() {
        return (Property)CheckProperty.isDefined(this, "DQ_queryIDProperty", DQ_queryIDProperty_);
    }

    private final Property getDQ_queryNameProperty() {
        return (Property)CheckProperty.isDefined(this, "DQ_queryNameProperty", DQ_queryNameProperty_);
    }


    private final Property getDQ_requestURLProperty() {
        return (Property)CheckProperty.isDefined(this, "DQ_requestURLProperty", DQ_requestURLProperty_);
    }


    private final Property getDQ_withStreamsProperty() {
        return (Property)CheckProperty.isDefined(this, "DQ_withStreamsProperty", DQ_withStreamsProperty_);
    }

    private Property DQ_deltaLinkProperty_;

    private Property DQ_entityKeyProperty_;

    /**
     * Download query toplevel entity set name.
     */
    private Property DQ_entitySetProperty_;

    /**
     * True if the query has an expand clause.
     */
    private Property DQ_hasExpandProperty_;

    private Property DQ_parentNameProperty_;

    /**
     * Download query ID.
     */
    private Property DQ_queryIDProperty_;

    private Property DQ_queryNameProperty_;

    /**
     * An HTTP URL using odata syntax.
     */
    private Property DQ_requestURLProperty_;

    private Property DQ_withStreamsProperty_;

    final Property getDS_entityKeyProperty() {
        return (Property)CheckProperty.isDefined(this, "DS_entityKeyProperty", DS_entityKeyProperty_);
    }


    final Property getDS_entitySetProperty() {
        return (Property)CheckProperty.isDefined(this, "DS_entitySetProperty", DS_entitySetProperty_);
    }


    final Property getDS_queryNameProperty() {
        return (Property)CheckProperty.isDefined(this, "DS_queryNameProperty", DS_queryNameProperty_);
    }


    final Property getDS_streamNameProperty() {
        return (Property)CheckProperty.isDefined(this, "DS_streamNameProperty", DS_streamNameProperty_);
    }

    private Property DS_entityKeyProperty_;

    private EntitySet downloadStreamSet_;

    private EntityType downloadStreamType_;

    private Property DS_entitySetProperty_;

    private Property DS_queryNameProperty_;

    private Property DS_streamNameProperty_;

    /**
     * Get the download group with the given name, creating it if needed.
     *
     * A download group may contain nested groups, entity sets or queries.
     */
    @Override
    public DownloadGroup getDownloadGroup(String keyName) {
        // The name is both the map key and the new group's name, so asking twice for the same name
        // gives back the same group.
        return Map_getRequired_withDefaultNew1_CloudSyncProvider_DownloadGroupMap_string.call(downloadGroups, keyName, keyName);

    }

    /**
     * A sync provider can be asked to perform the download in a background thread while an application
     * continues to execute as well. The default value is false.
     */
    public final boolean getDownloadInBackground() {
        return downloadInBackground_;
    }

    private volatile boolean downloadInBackground_ = false;

    /**
     * Get a download phase entry for a given download phase and create it if needed.
     *
     * @param keyName The number of the phase.
     * @return The DownloadPhase for the phase.
     */

    public DownloadPhase getDownloadPhase(int keyName) {
        return Map_getRequired_withDefaultNew1_CloudSyncProvider_DownloadPhaseMap_int.call(downloadPhases, keyName, keyName);

    }

    /**
     * Get all download queries.
     * @return the list of download queries.
     */
    public DownloadQueryList getDownloadQueries() {
        // Passing null means no entity set filter, so every download query is returned.
        return getDownloadQueries(null);
    }

    /**
     * Get the download queries, optionally only those for a given entity set.
     *
     * @param from the entity set to restrict the list to, or null for all download queries.
     * @return the list of download queries.
     */
    @Override
    public DownloadQueryList getDownloadQueries(EntitySet from) {
        mustBeOpen();
        return downloadQueryList(from);
    }

    /**
     * Retrieve a download query by name, or null if there is none.
     */
    @Override
    public DownloadQuery getDownloadQuery(String queryName) {
        mustBeOpen();
        SQLDatabaseProvider dp = getOfflineStore();
        // The lookup matches on query name alone. When no row matches, getOptionalEntity gives
        // null and so does this method.
        DataQuery query = new DataQuery().from(getDownloadQuerySet()).filter(getDQ_queryNameProperty().equal(queryName));
        EntityValue ev = dp.executeQuery(query).getOptionalEntity();
        if (ev != null) {
            return toDownloadQuery(ev);
        }
        return null;
    }

    private EntitySet downloadQuerySet_;

    private EntityType downloadQueryType_;

    private final EntitySet getDownloadQuerySet() {
        return (EntitySet) CheckProperty.isDefined(this, "downloadQuerySet", downloadQuerySet_);
    }

    private final EntityType getDownloadQueryType() {
        return (EntityType) CheckProperty.isDefined(this, "downloadQueryType", downloadQueryType_);
    }

    /**
     * Property which allows a cloud provider to control download queue capacity.
     *
     * The default value is 100.
     */
    public final int getDownloadQueueCapacity() {
        return downloadQueueCapacity_;
    }

    private volatile int downloadQueueCapacity_ = 100;

    final EntitySet getDownloadStreamSet() {
        return (EntitySet) CheckProperty.isDefined(this, "downloadStreamSet", downloadStreamSet_);
    }

    final EntityType getDownloadStreamType() {
        return (EntityType) CheckProperty.isDefined(this, "downloadStreamType", downloadStreamType_);
    }

    /**
     * Emulate Bind Operations property setting.
     *
     * The default value is false.
     */
    public final boolean getEmulateBindOperations() {
        return emulateBindOperations_;
    }

    private volatile boolean emulateBindOperations_ = false;

    /**
     * Emulate Link Operations property setting.
     *
     * The default value is false.
     */
    public final boolean getEmulateLinkOperations() {
        return emulateLinkOperations_;
    }

    private volatile boolean emulateLinkOperations_ = false;

    /**
     * EnableStatementBatching property setting.
     *
     * The default is false.
     */
    public final boolean getEnableStatementBatching() {
        return enableStatementBatching_;
    }

    private volatile boolean enableStatementBatching_ = false;

    public String getEncryptionKey() {
        // This locks on the provider instance, not on _syncMutex, so it does not wait for a
        // fetchMetadata in progress.
        synchronized (this) {
            return getOfflineStore().getEncryptionKey();
        }
    }

    /**
     * Maximum number of entity download threads which can concurrently perform downloads.
     *
     * The default value is 10.
     */
    public final int getEntityDownloadThreads() {
        return entityDownloadThreads_;
    }

    private volatile int entityDownloadThreads_ = 10;

}
