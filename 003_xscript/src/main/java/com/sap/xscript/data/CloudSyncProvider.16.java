package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.http.HttpAddress;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;

public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider {

    private void streamRequired(EntityValue entity, StreamLink streamLink) {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        EntitySet entitySet = entity.getEntitySet();
        String entitySetName = entitySet.getLocalName();
        String entityKeyText = entityKeyAsText(entity);
        String streamName = streamLink.getStreamProperty().getName();

        // Unless the set downloads streams by default, a stream is only required when a
        // download-stream row names this entity set, key and stream.
        if (!entitySet.getDownloadStreamsByDefault()) {
            DataQuery checkDownload = new
                DataQuery()
                .from(getDownloadStreamSet())
                .filter(
                    getRS_entitySetProperty().equal(entitySetName)
                        .and(getRS_entityKeyProperty().equal(entityKeyText))
                        .and(getRS_streamNameProperty().equal(streamName))
                );
            EntityValue downloadStream = offlineStore.executeQuery(checkDownload).getOptionalEntity();
            if (downloadStream == null)
                return;
        }

        // An existing offline copy counts as current only when its error status is 0 and its
        // entity tag is non-null and matches the link's tag. Otherwise, including when no copy
        // exists, a required-stream row is created.
        DataQuery checkOffline =
            new DataQuery()
            .from(getOfflineStreamSet())
            .filter(
                getOS_entitySetProperty().equal(entitySetName)
                    .and(getOS_entityKeyProperty().equal(entityKeyText))
                    .and(getOS_streamNameProperty().equal(streamName))
            );
        EntityValue offlineStream = offlineStore.executeQuery(checkOffline).getOptionalEntity();
        if (offlineStream != null) {
            int errorStatus = getOS_errorStatusProperty().getInt(offlineStream);
            StreamLink offlineLink = getOS_streamDataProperty().getStreamLink(offlineStream);
            String offlineETag = offlineLink.getEntityTag();
            if (errorStatus == 0 && offlineETag != null && NullableString.hasValue(streamLink.getEntityTag(), offlineETag))
                return;
        }

        createRequiredStream(entitySet, entityKeyText, streamName);
    }

    /**
     * Caches a tri-state flag on the entity set, so the store is probed at most once per set. The
     * probe reads any one row of the offline stream set, unfiltered by entity set.
     */
    private boolean threadSafeCheckHasOfflineStreams(EntitySet entitySet) {
        Boolean hasOfflineStreams = entitySet.hasOfflineStreams();
        if (hasOfflineStreams != null)
            return NullableBoolean.getValue(hasOfflineStreams);

        SQLDatabaseProvider offlineStore = getOfflineStore();
        DataQuery offlineQuery = new DataQuery()
            .top(1)
            .from(getOfflineStreamSet());
        EntityValue offlineStream = offlineStore.executeQuery(offlineQuery).getOptionalEntity();
        boolean offlineStreamsFound = offlineStream != null;
        entitySet.threadSafeInitHasOfflineStreams(offlineStreamsFound);
        return offlineStreamsFound;
    }

    /**
     * Same caching as threadSafeCheckHasOfflineStreams, for the pending stream set.
     */
    private boolean threadSafeCheckHasPendingStreams(EntitySet entitySet) {
        Boolean hasPendingStreams = entitySet.hasPendingStreams();
        if (hasPendingStreams != null)
            return NullableBoolean.getValue(hasPendingStreams);

        SQLDatabaseProvider offlineStore = getOfflineStore();
        DataQuery pendingQuery = new DataQuery()
            .top(1)
            .from(getPendingStreamSet());
        EntityValue pendingStream = offlineStore.executeQuery(pendingQuery).getOptionalEntity();
        boolean pendingStreamsFound = pendingStream != null;
        entitySet.threadSafeInitHasPendingStreams(pendingStreamsFound);
        return pendingStreamsFound;
    }

    /**
     * Same caching as threadSafeCheckHasOfflineStreams, for the required stream set.
     */
    private boolean threadSafeCheckHasRequiredStreams(EntitySet entitySet) {
        Boolean hasRequiredStreams = entitySet.hasRequiredStreams();
        if (hasRequiredStreams != null)
            return NullableBoolean.getValue(hasRequiredStreams);

        SQLDatabaseProvider offlineStore = getOfflineStore();
        DataQuery checkRequired = new DataQuery()
            .top(1)
            .from(getRequiredStreamSet());
        EntityValue requiredStream = offlineStore.executeQuery(checkRequired).getOptionalEntity();
        boolean requiredStreamsFound = requiredStream != null;
        entitySet.threadSafeInitHasRequiredStreams(requiredStreamsFound);
        return requiredStreamsFound;
    }

    /**
     * Rebuilds a DownloadQuery from its stored row. The entity set, ID, name, URL, delta link and
     * flags all come from that row.
     */
    private DownloadQuery toDownloadQuery(EntityValue downloadQueryEntity) {
        EntitySet entitySet = getMetadata().getEntitySet(getDQ_entitySetProperty().getString(downloadQueryEntity));
        int queryID = getDQ_queryIDProperty().getInt(downloadQueryEntity);
        String queryName = getDQ_queryNameProperty().getString(downloadQueryEntity);
        String requestURL = getDQ_requestURLProperty().getString(downloadQueryEntity);
        String deltaLink = getDQ_deltaLinkProperty().getNullableString(downloadQueryEntity);
        boolean hasExpand = getDQ_hasExpandProperty().getBoolean(downloadQueryEntity);
        boolean withStreams = getDQ_withStreamsProperty().getBoolean(downloadQueryEntity);
        // The stored URL is relative, so a fixed scheme and host are prepended only to make it
        // parseable. Only its path and query are used below.
        HttpAddress address = HttpAddress.parse(CharBuffer.join2("http://host:80/", requestURL));
        DataContext dataContext = new DataContext(getMetadata())
            .withExpected(entitySet);

        DataQuery restoredQuery = null;
        // For a set whose encoded path starts with "/", path and query are kept verbatim rather
        // than parsed against the metadata.
        if (StringFunction.startsWith(entitySet.getEncodedPath(), "/")) {
            DataQuery query = new DataQuery();
            query.setRequestPath(address.getPath());
            query.setQueryString(address.getQuery());
            restoredQuery = query;
        }
        else {
            restoredQuery = new QueryParser(dataContext).parse(address.getPath(), address.getQuery());
        }

        // The query is always bound to the row's entity set, and its select list is cleared, so
        // whole entities are downloaded.
        DataQuery restrictedQuery =
            ((DataQuery) NullableObject.getValue(restoredQuery))
            .from(entitySet);
        restrictedQuery.setSelectItems(null);
        return _new20(deltaLink, restrictedQuery, withStreams, queryName, hasExpand, downloadQueryEntity, queryID);
    }

    private DownloadQueryList toDownloadQueryList(EntityValueList downloadQueryEntities) {
        DownloadQueryList result = new DownloadQueryList(downloadQueryEntities.length());
        int downloadQueryEntityCount = downloadQueryEntities.length();
        for (int downloadQueryEntityIndex = 0; downloadQueryEntityIndex < downloadQueryEntityCount; downloadQueryEntityIndex++) {
            EntityValue downloadQueryEntity = downloadQueryEntities.get(downloadQueryEntityIndex);
            DownloadQuery downloadQuery = toDownloadQuery(downloadQueryEntity);
            result.add(downloadQuery);
        }

        return result;
    }

    void trace(String message) {
        trace(message, null);
    }

    void trace(String message, RuntimeException exception) {
        if (getTraceWithData())
            getLogger().trace(message, exception);
        else
            getLogger().debug(message, exception);
    }


    /**
     * The request-queue lock is taken inside the store transaction, so queued work commits or
     * rolls back with it.
     */
    void transactionWithRequestQueueLock(Action0 work) {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        offlineStore.transaction(() -> withRequestQueueLock(work));
    }


    /**
     * Returns true when no download query still references the entity's key. When queries of this
     * set cannot overlap, it returns true at once and no key rows are touched.
     */
    private boolean unassociateKey(EntityValue downloadedEntity, DownloadQuery downloadQuery) {
        if (!downloadedEntity.getEntitySet().getDownloadQueriesCanOverlap())
            return true;

        SQLDatabaseProvider offlineStore = getOfflineStore();
        String entitySetName = downloadedEntity.getEntitySet().getLocalName();
        String entityKeyText = entityKeyAsText(downloadedEntity);
        DataQuery deleteQuery =
            new DataQuery()
            .from(getDK_downloadedKeySet())
            .filter(
                getDK_entitySetProperty().equal(entitySetName)
                .and(getDK_entityKeyProperty().equal(entityKeyText))
                .and(getDK_queryIDProperty().equal(downloadQuery.getQueryID()))
            );
        // Only this query's association is dropped; rows of other queries for the same key remain.
        offlineStore.deleteByQuery(deleteQuery);

        DataQuery remainQuery =
            new DataQuery()
            .top(1)
            .from(getDK_downloadedKeySet())
            .filter(
                getDK_entitySetProperty().equal(entitySetName)
                .and(getDK_entityKeyProperty().equal(entityKeyText))
            );
        return offlineStore.executeQuery(remainQuery).getOptionalEntity() == null;
    }

    /**
     * Drops every key association of the query, whatever entity set the keys belong to.
     */
    private void unassociateKeys(DownloadQuery downloadQuery) {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        DataQuery deleteQuery =
            new DataQuery()
            .from(getDK_downloadedKeySet())
            .filter(
                getDK_queryIDProperty().equal(downloadQuery.getQueryID())
            );
        offlineStore.deleteByQuery(deleteQuery);
    }

    @Override
    public void undoPendingChanges(EntityValueList entities) {
        mustBeOpen();
        SQLDatabaseProvider offlineStore = getOfflineStore();

        // Re-enters itself inside a transaction holding the queue lock, so all entities are undone
        // atomically.
        if (!offlineStore.inTransaction()) {
            transactionWithRequestQueueLock(() -> undoPendingChanges(entities));
            return;
        }

        OfflineRequestQueue requestQueue = getRequestQueue();
        int entityCount = entities.length();

        for (int entityIndex = 0; entityIndex < entityCount; entityIndex++) {
            EntityValue entity = entities.get(entityIndex);
            loadEntity(entity);

            EntitySet entitySet = entity.getEntitySet();
            // A local draft was never queued for upload, so its row and links are removed
            // directly. Other entities have their pending requests discarded.
            if (entitySet.getIsLocalDraft()) {
                SQLDatabaseProvider store = getOfflineStore();
                store.deleteEntity(entity, HttpHeaders.empty, RequestOptions.none);
                deleteOfflineLinks(entity.getCanonicalURL(), 0L); // remove all associated links
            }
            else {
                requestQueue.deletePending(entity);
            }
        }
    }

    @Override
    public void unloadMetadata() {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        OnlineODataProvider onlineProvider = getOnlineProvider();
        offlineStore.unloadMetadata();
        onlineProvider.unloadMetadata();
    }

    @Override
    public void unregisterClient(boolean deleteFromServer) {
        getOnlineProvider().unregisterClient(deleteFromServer);
    }


    /** Resets the checked and pending entity flags of all entity sets. */
    private void unsetHasPendingEntities() {
        CsdlDocument metadata = getMetadata();
        EntitySetList entitySetList = metadata.getEntitySets().values();
        int entitySetCount = entitySetList.length();

        for (int entitySetIndex = 0; entitySetIndex < entitySetCount; entitySetIndex++) {
            EntitySet entitySet = entitySetList.get(entitySetIndex);
            entitySet.setCheckedPendingEntities(false);
            entitySet.setPendingEntities(false);
        }
    }

    /// <summary>
    /// Unsets all navigation properties of the entity, so that they
    /// must be reloaded from the database.
    /// </summary>
    /// <param name="entity">The entity to work on.</param>
    private void unsetNavigationProperties(EntityValue entity) {
        EntityType entityType = entity.getEntityType();
        PropertyList propertyList = entityType.getNavigationProperties();
        int propertyCount = propertyList.length();

        for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++) {
            Property property = propertyList.get(propertyIndex);
            entity.unsetDataValue(property);
        }
    }

    /**
     * Merges a server patch after a media create. Keys and stream properties are skipped. A
     * patched value is set on the entity and removed from the old state, so it reads as changed.
     * Any other present value is copied into the old state, so it reads as unchanged. Returns true
     * when the patch supplied at least one value.
     */
    private boolean updateAfterCreateMedia(EntityValue entity, EntityValue patch) {
        entity.setNew(false);
        EntityType entityType = entity.getEntityType();
        boolean mustUpdate = false;

        if (entity.getOldEntity() == null)
            entity.setOldEntity(EntityValue.ofType(entity.getEntityType()));

        EntityValue oldEntity = (EntityValue) NullableObject.getValue(entity.getOldEntity());
        PropertyList propertyList = entityType.getStructuralProperties();
        int propertyCount = propertyList.length();

        for (int propertyIndex = 0; propertyIndex < propertyCount; propertyIndex++) {
            Property property = propertyList.get(propertyIndex);
            if (property.isKey() || property.isStream())
                continue;

            if (patch.hasDataValue(property)) {
                DataValue newValue = patch.getDataValue(property);
                oldEntity.unsetDataValue(property);
                entity.setDataValue(property, newValue);
                mustUpdate = true;
            }
            else if (entity.hasDataValue(property)) {
                DataValue currentValue = entity.getDataValue(property);
                oldEntity.setDataValue(property, currentValue);
            }
        }

        return mustUpdate;
    }

    @Override
    public void updateEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        // Checked before mustBeOpen, so a new entity is rejected even on a closed provider.
        if (entity.isNew())
            throw DataServiceException.withMessage(CharBuffer.join3("Cannot update a new ", entity.getEntityType().getLocalName(), ". Please use an entity returned by a query."));

        mustBeOpen();
        SQLDatabaseProvider offlineStore = getOfflineStore();

        // Re-enters itself inside a transaction holding the queue lock.
        if (!offlineStore.inTransaction()) {
            transactionWithRequestQueueLock(() -> updateEntity(entity, headers, options));
        }
        else {
            getMetadata().resolveEntity(entity);
            EntitySet entitySet = entity.getEntitySet();
            // Client-only entities are stored locally and nothing is queued for upload.
            if (entitySet.isClientOnly()) {
                offlineStore.updateEntity(entity);
                entity.setLocal(true);
                return;
            }

            OnlineODataProvider onlineProvider = getOnlineProvider();
            OfflineRequestQueue requestQueue = getRequestQueue();
            // An entity in error state is rebased. A created one is sent again as a create.
            // Otherwise pending requests are dropped and the latest backend state becomes its
            // original state, failing with 404 if it is gone.
            if (entity.getInErrorState()) {
                if (entity.isNew() || entity.isCreated()) {
                    createEntity(entity, headers, options);
                    return;
                }
                else {
                    requestQueue.deletePending(entity);
                    EntityValue backendState = executeQuery(new DataQuery().load(entity), HttpHeaders.empty, RequestOptions.none).getOptionalEntity();
                    if (backendState == null)
                        throw DataServiceException.withStatus(404, CharBuffer.join3("Entity to be updated no longer exists: ", entity.getCanonicalURL(), "."));

                    entity.setBackendETag(backendState.getBackendETag()); // use latest from the backend
                    entity.setEntityTag(backendState.getEntityTag());
                    entity.setOfflineState(0);
                    entity.setOldEntity(backendState);
                    entity.setSystemFlags(0);
                    entity.setSystemKey(0L);
                }
            }

            // A set that is not uploadable is left unchanged, with nothing stored or queued.
            if (!entity.getEntitySet().isUploadable())
                return;
            else if (!entity.hasChangedPropertiesForUpdate() && !entity.getMustBeModified() && !options.getSendEmptyUpdate()) {
                DebugConsole.warn(CharBuffer.join3("CloudSyncProvider: skipped update for unchanged ", entity.getEntityType().getQualifiedName(), "."));
                return;
            }

            boolean ok = false;
            try {
                entity.setNoLocalCascade(true);
                // System key meanings used here: -1 already updated, -2 pending deletion, -3
                // original state row, -4 latest downloaded state, positive a locally created row.
                long offlineKey = entity.getSystemKey();
                boolean isDeleted = offlineKey == -2L;
                boolean isUpdated = offlineKey == -1L;

                // Every negative key except -1 is rejected, so only keys 0, -1 or positive reach
                // the branches below.
                if (offlineKey < 0L && !isUpdated) {
                    if (isDeleted)
                        throw DataServiceException.withMessage("Entity is already pending deletion, so cannot be updated!");
                    else if (offlineKey == -4L)
                        throw DataServiceException.withMessage("The provided entity parameter represents the latest downloaded state of an entity, so is an incorrect object on which to call updateEntity!");
                    else if (offlineKey == -3L)
                        throw DataServiceException.withMessage("The provided entity parameter represents the original state of an updated entity, so is an incorrect object on which to call updateEntity!");
                    else
                        throw DataServiceException.withMessage(CharBuffer.join2(CharBuffer.join2("Invalid system key (", LongFunction.toString(offlineKey)), ") for entity to be updated!"));
                }

                EntityValue retainedBindings = retainBindings(entity);
                StringSet dependencySet = requestQueue.makeDependencySet(entity);
                requestQueue.addBindingDependencies(dependencySet, retainedBindings);
                EntityValue originalState = entity.getOldEntity();
                if (originalState == null)
                    throw DataServiceException.withMessage("Entity is missing original state, so cannot be updated!");

                EntityValue originalEntity = (EntityValue) NullableObject.getValue(originalState);
                // With a fix request ID the local rows are left as they are and only the request
                // is rebuilt.
                boolean fixRequest = entity.getFixRequestID() != null;

                // A created or already updated row keeps its place. The request is built against
                // the backend tag, and the local tag is restored before the row is saved.
                if (offlineKey > 0L || isUpdated) {
                    String saveLocalETag = entity.getEntityTag();
                    HttpRequest captureRequest = new HttpRequest();
                    // beforeSend hands the built request to captureRequest, and that request is
                    // what the queue stores.
                    RequestOptions captureOptions = options.copy().beforeSend(captureRequest);

                    entity.setEntityTag(entity.getBackendETag());   // prepare If-Match header
                    entity.setOldEntity(originalEntity);

                    // A locally created entity under a fix request is sent again as a create,
                    // since the server never received it.
                    if (offlineKey > 0L && fixRequest)
                        onlineProvider.createEntity(entity, headers, captureOptions);
                    else
                        onlineProvider.updateEntity(entity, headers, captureOptions);

                    if (!fixRequest) {
                        entity.setEntityTag(saveLocalETag); // restore local entity tag
                        offlineStore.updateEntity(entity);
                    }

                    onlineProvider.takeSnapshotRecursively(entity);
                    long requestID = requestQueue.add(captureRequest, options, "updateEntity", hasAnyBindings(retainedBindings), entity, originalEntity, dependencySet);
                    addBindingLinks(retainedBindings, requestID);
                    ok = true;
                }
                else {
                    // Key 0 is the first local change to a downloaded entity. The next row version
                    // is computed before any row is rewritten.
                    String nextVersion = nextRowVersion(entity);

                    if (!fixRequest) {
                        // Store the original state as its own row and remove the current row.
                        originalEntity.setBackendETag(entity.getBackendETag());
                        // The original state is kept as its own row with key -3, so it can be
                        // restored when the update is undone.
                        originalEntity.setEntityTag("W/\"1\"");
                        originalEntity.setSystemKey(-3L);
                        offlineStore.createEntity(originalEntity);
                        offlineStore.deleteEntity(entity);
                    }

                    HttpRequest pendingCaptureRequest = new HttpRequest();
                    RequestOptions pendingCaptureOptions = options.copy().beforeSend(pendingCaptureRequest);

                    entity.setEntityTag(entity.getBackendETag());   // prepare If-Match header for update
                    entity.setOldEntity(originalEntity);
                    // Forces the online provider to build the request even when the property
                    // comparison finds no change.
                    entity.setMustBeModified(true);

                    onlineProvider.updateEntity(entity, headers, pendingCaptureOptions);
                    onlineProvider.takeSnapshotRecursively(entity);
                    if (!fixRequest) {
                        entity.setEntityTag(nextVersion);
                        // The current row is inserted again with key -1 and the next row version,
                        // marking it as updated.
                        entity.setSystemKey(-1L); // insert again
                        offlineStore.createEntity(entity);
                    }

                    long pendingRequestID = requestQueue.add(pendingCaptureRequest, options, "updateEntity", hasAnyBindings(retainedBindings), entity, originalEntity, dependencySet);
                    addBindingLinks(retainedBindings, pendingRequestID);
                    ok = true;
                }
            }
            finally {
                // These flags are reset even on failure. State flags change only on success, and
                // created stays true only for a positive key.
                entity.setMustBeModified(false);
                entity.setNoLocalCascade(false);
                if (ok) {
                    long finalOfflineKey = entity.getSystemKey();
                    entity.setNew(false);
                    entity.setLocal(true);
                    entity.setCreated(finalOfflineKey > 0L);
                    entity.setUpdated(true);
                    entity.setDeleted(false);
                }
            }
        }
    }

    @Override
    public void updateLink(EntityValue from, Property property, EntityValue to, HttpHeaders headers, RequestOptions options) {
        /// <summary>
        /// Updates a single-valued link property.
        /// </summary>
        /// <param name="from">The entity with the property navigating to another entity.</param>
        /// <param name="property">The property to navigate from "from" to "to".</param>
        /// <param name="to">Another entity.</param>
        if (property.isCollection())
            throw UsageException.withMessage(CharBuffer.join5("The updateLink function cannot be used with one-to-many or many-to-many relationship '", property.getName(), "' in entity type '", from.getEntityType().getName(), "'."));

        mustBeOpen();
        // When either end is client-only, only local links are written, with request ID 0. No
        // transaction is opened and nothing is queued.
        if (from.getEntitySet().isClientOnly() || to.getEntitySet().isClientOnly()) {
            createOfflineLinks(from, property, to, 0L, false, true);
            return;
        }

        SQLDatabaseProvider offlineStore = getOfflineStore();
        if (!offlineStore.inTransaction()) {
            transactionWithRequestQueueLock(() -> updateLink(from, property, to, headers, options));
        }
        else {
            OnlineODataProvider onlineProvider = getOnlineProvider();
            OfflineRequestQueue requestQueue = getRequestQueue();

            HttpRequest captureRequest = new HttpRequest();
            RequestOptions captureOptions = options.copy().beforeSend(captureRequest);
            onlineProvider.updateLink(from, property, to, headers, captureOptions);
            // The dependency set covers both ends, so this request is ordered after pending
            // requests of either entity.
            long requestID = requestQueue.add(captureRequest, options, "updateLink", true, from, null, requestQueue.makeDependencySet(from, to));
            createOfflineLinks(from, property, to, requestID, false, true);
        }
    }

}
