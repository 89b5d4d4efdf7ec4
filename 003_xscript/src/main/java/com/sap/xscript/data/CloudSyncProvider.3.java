package com.sap.xscript.data;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;

public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider {
    private StringList dynamicIndexes = new StringList();
    private DownloadQueryList deferredQueryList = new DownloadQueryList();
    private boolean processingDeferredQueryList = false;
    private boolean _opened = false;

    /**
     * Records the streams required by an entity, or removes the stream bookkeeping of a deleted entity.
     */
    void checkRequiredStreams(EntityValue entity) {
        EntitySet entitySet = entity.getEntitySet();
        EntityType entityType = entity.getEntityType();
        // Entities with no media stream and no stream properties have no stream bookkeeping to
        // keep.
        if (!entityType.isMedia() && entityType.getStreamProperties().isEmpty()) {
            return;
        }
        if (entity.isDeleted()) {
            SQLDatabaseProvider offlineStore = getOfflineStore();
            String entitySetName = entitySet.getLocalName();
            String entityKeyText = entityKeyAsText(entity);
            // Remove any required streams for this entity.
            {
                DataQuery cleanupRequiredStreams = new DataQuery()
                        .from(getRequiredStreamSet())
                        .filter(getRS_entitySetProperty().equal(entitySetName)
                        .and(getRS_entityKeyProperty().equal(entityKeyText)));
                offlineStore.deleteByQuery(cleanupRequiredStreams);
            }
            // Per-entity download-stream records only apply when the set does not download streams
            // by default.
            if (!entitySet.getDownloadStreamsByDefault()) {
                {
                    DataQuery cleanupDownloadStreams = new DataQuery()
                            .from(getDownloadStreamSet())
                            .filter(getRS_entitySetProperty().equal(entitySetName)
                            .and(getRS_entityKeyProperty().equal(entityKeyText)));
                    EntityValueList cleanupDownloadEntities = offlineStore.executeQuery(cleanupDownloadStreams).getEntityList();
                    // A set, so each download query is deleted once even when several stream
                    // records name it.
                    StringSet downloadQueryNames = new StringSet();
                    {
                        int cleanupDownloadStream_count = cleanupDownloadEntities.length();
                        for (int cleanupDownloadStream_index = 0; (cleanupDownloadStream_index < cleanupDownloadStream_count); cleanupDownloadStream_index++) {
                            EntityValue cleanupDownloadStream = cleanupDownloadEntities.get(cleanupDownloadStream_index);
                            String queryName = getDS_queryNameProperty().getString(cleanupDownloadStream);
                            offlineStore.deleteEntity(cleanupDownloadStream);
                            downloadQueryNames.add(queryName);
                        }
                    }
                    StringList queryNameList = downloadQueryNames.values();
                    {
                        int queryNameCount = queryNameList.length();
                        for (int queryNameIndex = 0; (queryNameIndex < queryNameCount); queryNameIndex++) {
                            String queryName = queryNameList.get(queryNameIndex);
                            DataQuery cleanupDownloadQueries = new DataQuery()
                                    .from(getDownloadQuerySet())
                                    .filter(getDQ_queryNameProperty().equal(queryName));
                            offlineStore.deleteByQuery(cleanupDownloadQueries);
                        }
                    }
                }
            }
        } else {
            if (entityType.isMedia()) {
                streamRequired(entity, entity.getMediaStream());
            }
            {
                PropertyList property_list = entityType.getStreamProperties();
                int property_count = property_list.length();
                for (int property_index = 0; (property_index < property_count); property_index++) {
                    Property property = property_list.get(property_index);
                    StreamLink streamLink = entity.getStreamLink(property);
                    streamRequired(entity, streamLink);
                }
            }
        }
    }

    /**
     * Clear the data synchronization history.
     *
     * Calling this method will close the offline provider and delete persisted information about
     * the refresh history and data synchronization history.
     */
    @Override
    public void clear() {
        synchronized (this) {
            // Closing first means the store's files are not held by an open connection while they
            // are deleted.
            close();
            clearDeleteFile(metaFileName(".csdl.cache.time"));
            clearDeleteFile(metaFileName(".csdl.cache.xml"));
            SQLDatabaseProvider offlineStore = getOfflineStore();
            // Applying defaults makes the database file name available even if the store was never
            // opened.
            offlineStore.applyDefaultStorageOptions();
            String databaseFile = NullableString.getValue(offlineStore.getStorageOptions().getDatabaseFile());
            // For a name ending ".h2", the H2 files are the name plus a suffix, e.g. "app.h2"
            // gives "app.h2.mv.db" and "app.h2.trace.db".
            if (StringFunction.endsWith(databaseFile, ".h2")) {
                clearDeleteFile(CharBuffer.join2(databaseFile, ".mv.db"));
                clearDeleteFile(CharBuffer.join2(databaseFile, ".trace.db"));
            } else {
                clearDeleteFile(databaseFile);
            }
            clearDeleteFile(eventHistoryFile());
            clearDeleteFile(firstDownloadFile());
            clearDeleteFile(lastDownloadFile());
            clearDeleteFile(lastRefreshFile());
            clearDeleteFile(lastUploadFile());
            clearDeleteFile(metadataChangesFile());
            clearDeleteFile(pendingDownloadFile());
            clearDeleteFile(pendingUploadFile());
            clearDeleteFile(previousUserFile());
        }
    }

    /**
     * A missing file is not an error; it is only logged when request tracing is on.
     */
    private void clearDeleteFile(String file) {
        if (FileManager.fileExists(file)) {
            if (getTraceRequests()) {
                getLogger().debug(CharBuffer.join2("clear (file to delete): ", file));
            }
            FileManager.deleteFile(file);
        } else {
            if (getTraceRequests()) {
                getLogger().debug(CharBuffer.join2("clear (file not found): ", file));
            }
        }
    }

    /**
     * Close an opened offline store provider.
     */
    @Override
    public void close() {
        synchronized (this) {
            if (_opened) {
                SQLDatabaseProvider offlineStore = getOfflineStore();
                // An empty transaction is run under the request-queue lock before the connection
                // closes, unless the store is already in a transaction.
                if (!(offlineStore.inTransaction())) {
                    transactionWithRequestQueueLock(
                            () -> {
                            });
                }
                offlineStore.closeConnection();
                _opened = false;
                // Both open flags are reset, so a later open starts from a closed state.
                set_fastOpened(false);
            }
        }
    }

    // Combines the filters with "or", splitting the list in halves to keep the expression tree balanced.
    private QueryFilter combineFilters(FilterList filters) {
        // The list must hold at least one filter. With zero entries both halves are empty and the
        // recursion never reaches the single-filter case.
        int n = filters.length();
        if (n == 1) {
            return filters.first();
        }
        // For 5 filters, m is 2, giving (f0 or f1) or (f2 or (f3 or f4)), so the depth grows with
        // log n rather than n.
        int m = n / 2;
        FilterList left = filters.slice(0, m);
        FilterList right = filters.slice(m);
        return combineFilters(left).or(combineFilters(right));
    }

    private DataQuery convertPendingQuery(DataQuery query) {
        OfflineRequestQueue requestQueue = getRequestQueue();
        QueryConverter converter = _new1("pending request", "request queue");
        // Maps each PendingRequest property name onto its request-queue column. The capacity 7
        // matches the seven mappings.
        converter.setPropertyMap(
                new PropertyPathMap(7)
                .setThis(PendingRequest.changeSet.getName(), requestQueue.getAtomicityGroupProperty())
                .setThis(PendingRequest.customTag.getName(), requestQueue.getCustomTagProperty())
                .setThis(PendingRequest.httpMethod.getName(), requestQueue.getHttpMethodProperty())
                .setThis(PendingRequest.httpStatus.getName(), requestQueue.getStatusCodeProperty())
                .setThis(PendingRequest.requestID.getName(), requestQueue.getRequestIDProperty())
                .setThis(PendingRequest.requestURL.getName(), requestQueue.getRequestURLProperty())
                .setThis(PendingRequest.uploadGroup.getName(), requestQueue.getUploadGroupProperty()));
        DataQuery converted = new DataQuery().from(requestQueue.getPendingRequestSet());
        converted.setQueryFilter(converter.convertQueryFilter(query.getQueryFilter()));
        converted.setSortItems(converter.convertSortItems(query.getSortItems()));
        EntitySet entitySet = query.getEntitySet();
        // Restricts the result to pending requests for that entity set, matched by local name.
        if (entitySet != null) {
            converted.filter(requestQueue.getEntitySetProperty().equal(entitySet.getLocalName()));
        }
        Long offlineKey = query.getOfflineKey();
        if (offlineKey != null) {
            long offlineKeyValue = NullableLong.getValue(offlineKey);
            converted.withOfflineKey(offlineKeyValue);
        }
        return converted;
    }

    /**
     * Create a named download query in the offline provider.
     *
     * If metadata is not yet available, or the query has no entity set, the query is deferred.
     */
    @Override
    public void createDownloadQuery(String name, DataQuery query, boolean streams) {
        synchronized (this) {
            // Without metadata the entity set cannot be resolved yet, so the query is kept in the
            // deferred list and nothing else is checked.
            if (!(hasMetadata())) {
                DownloadQuery downloadQuery = _new2(query, streams, name);
                deferredQueryList.add(downloadQuery);
                return;
            }
            // The open check is skipped while the deferred list is being replayed.
            if (!(processingDeferredQueryList)) {
                mustBeOpen();
            }
            SQLDatabaseProvider offlineStore = getOfflineStore();
            // Re-enters this method inside a transaction holding the request-queue lock. The inner
            // call sees inTransaction() true and continues.
            if (!(offlineStore.inTransaction())) {
                transactionWithRequestQueueLock(() -> createDownloadQuery(name, query, streams));
                return;
            }
            // A query with no entity set is deferred, and the deferred list is processed at once.
            if (query.getEntitySet() == null) {
                DownloadQuery downloadQuery = _new2(query, streams, name);
                deferredQueryList.add(downloadQuery);
                processDeferredQueries();
                return;
            }
            downloadQueryCreate(name, query, streams);
            return;
        }
    }

    /**
     * Register an index for an entity set, given by entity set name and property paths.
     *
     * Must be called before the provider is opened.
     */
    public void createDynamicIndex(String entitySet, String item, String... items) {
        synchronized (this) {
            StringList rest_items = new StringList(items.length);
            for (String items_item : items) {
                rest_items.add(items_item);
            }
            // Indexes are created from this list during open, so registering one afterwards is
            // refused.
            if (_opened) {
                throw UsageException.withMessage("CloudSyncProvider.createDynamicIndex must be called before open() is called, not afterwards.");
            }
            StringList itemPaths = new StringList(1 + rest_items.length());
            itemPaths.add(item);
            {
                int other_count = rest_items.length();
                for (int other_index = 0; (other_index < other_count); other_index++) {
                    String other = rest_items.get(other_index);
                    itemPaths.add(other);
                }
            }
            // Stored as "Set[path1,path2]", e.g. "Orders" with "Customer/Name" and "Date" gives
            // "Orders[Customer/Name,Date]". createDynamicIndexes splits on the first "[", the
            // following "]" and ",", so names and paths must not contain those characters.
            String dynamicIndex = CharBuffer.join4(entitySet, "[", itemPaths.join(","), "]");
            dynamicIndexes.add(dynamicIndex);
        }
    }

    private void createDynamicIndexes() {
        synchronized (this) {
            CsdlDocument metadata = getMetadata();
            {
                StringList dynamicIndex_list = dynamicIndexes;
                int dynamicIndex_count = dynamicIndex_list.length();
                for (int dynamicIndex_index = 0; (dynamicIndex_index < dynamicIndex_count); dynamicIndex_index++) {
                    String dynamicIndex = dynamicIndex_list.get(dynamicIndex_index);
                    // Parses the text built by createDynamicIndex back into the entity set name
                    // and its comma-separated item paths.
                    String entitySetName = StringFunction.beforeFirst(dynamicIndex, "[");
                    StringList itemPaths = StringList.split(StringFunction.beforeFirst(StringFunction.afterFirst(dynamicIndex, "["), "]"), ",");
                    EntitySet entitySet = metadata.getEntitySet(entitySetName);
                    EntityType entityType = entitySet.getEntityType();
                    StringList nameParts = new StringList(itemPaths.length());
                    SortItemList sortItems = new SortItemList(itemPaths.length());
                    {
                        int itemPath_count = itemPaths.length();
                        for (int itemPath_index = 0; (itemPath_index < itemPath_count); itemPath_index++) {
                            String itemPath = itemPaths.get(itemPath_index);
                            // Only single-segment paths are looked up on the entity type, and the
                            // result is discarded. Multi-segment paths are not looked up here.
                            if (!(StringFunction.includes(itemPath, "/"))) {
                                Ignore.valueOf_any(entityType.getProperty(itemPath));
                            }
                            nameParts.add(makeNamePart(itemPath));
                            StringList pathSegments = StringList.split(itemPath, "/");
                            DataPath dataPath = DataPath.withSegments(62, pathSegments);
                            SortItem sortItem = SortItem.of(dataPath);
                            sortItems.add(sortItem);
                        }
                    }
                    String indexName = makeIndexName(nameParts);
                    EntitySet.Index index = _new3(indexName, sortItems);
                    // Removing an index of the same name first means registering the same paths
                    // twice replaces the index instead of adding a duplicate.
                    removeIfExisting(entitySet, indexName);
                    entitySet.getIndexes().add(index);
                }
            }
        }
    }

    /**
     * Creates a new entity in the offline store and queues the create request for upload.
     *
     * The values of navigation properties determine the links that are created from the new entity.
     */
    @Override
    public void createEntity(EntityValue entity, HttpHeaders headers, RequestOptions options) {
        EntityType entityType = entity.getEntityType();
        if (entityType.isMedia()) {
            throw DataServiceException.withMessage("A media entity must be created by the createMedia function, not by the createEntity function.");
        }
        mustBeOpen();
        SQLDatabaseProvider offlineStore = getOfflineStore();
        // Re-enters inside a transaction holding the request-queue lock. The inner call sees
        // inTransaction() true and continues.
        if (!(offlineStore.inTransaction())) {
            transactionWithRequestQueueLock(() -> createEntity(entity, headers, options));
            return;
        }
        // An entity in error state that is neither new nor already created is retried as an
        // update, not a create.
        if (((entity.getInErrorState() && !(entity.isNew()))) && !(entity.isCreated())) {
            updateEntity(entity, headers, options);
            return;
        }
        // Ensure EntitySet exists
        getMetadata().resolveEntity(entity);
        EntitySet entitySet = entity.getEntitySet();
        // The normal path runs unless the entity is a draft or client-only, but a set
        // no-local-cascade flag forces it. The recursive call below relies on this after moving
        // the related entities out.
        if (!(entity.isDraft() || entitySet.isClientOnly()) || entity.getNoLocalCascade()) {
            if (entity.isNew()) {
                // Only a new entity gets a fresh offline key. A non-new entity is accepted only
                // when retrying from error state; otherwise it already exists and a 409 is raised.
                entity.setSystemKey(nextOfflineKey(entitySet));
            } else if (!(entity.getInErrorState())) {
                throw DataServiceException.withStatus(409, CharBuffer.join3("Entity to be created already exists: ", entity.getCanonicalURL(), "."));
            }
            // Client-only entities are stored locally with defaults and never produce an upload
            // request.
            if (entitySet.isClientOnly()) {
                entity.setDefaultValues();
                offlineStore.createEntity(entity);
                entity.setLocal(true);
                return;
            }
            HttpHeaders requestHeaders = headers;
            String removeAfterUploadHeaderName = "OfflineOData.RemoveAfterUpload";
            String removeAfterUploadHeader = requestHeaders.get(removeAfterUploadHeaderName);
            // The header is removed from a copy, so the caller's headers stay unchanged and the
            // marker is not part of the captured request.
            if (removeAfterUploadHeader != null) {
                requestHeaders = requestHeaders.copy();
                Ignore.valueOf_boolean(requestHeaders.remove(removeAfterUploadHeaderName));
            }
            // The legacy header turns the flag on when its value is empty or "true". Any other
            // value leaves the decision to the request options.
            boolean removeAfterUploadLegacy = ((NullableString.hasValue(removeAfterUploadHeader, "")) || (NullableString.hasValue(removeAfterUploadHeader, "true")));
            boolean removeAfterUpload = ((!(options.getMustRetainCreates()))) || removeAfterUploadLegacy;
            OnlineODataProvider onlineProvider = getOnlineProvider();
            OfflineRequestQueue requestQueue = getRequestQueue();
            // Retrying a failed create drops its pending request and resets the entity to a new,
            // unsynchronized state before capturing a fresh request.
            if (entity.getInErrorState()) {
                requestQueue.deletePending(entity);
                entity.setBackendETag(null);
                entity.setOldEntity(null);
                entity.setOfflineState(0);
                entity.setSystemFlags(0);
                entity.setNew(true);
            }
            // For non-uploadable sets nothing is stored or queued on this path.
            if (!(entitySet.isUploadable())) {
                return;
            }
            boolean ok = false;
            try {
                entity.setNoLocalCascade(true);
                HttpRequest captureRequest = new HttpRequest();
                // The online provider builds its request into captureRequest through this option
                // copy, and that captured request is what gets queued.
                RequestOptions captureOptions = (options.copy()).beforeSend(captureRequest);
                EntityValue retainedBindings = retainBindings(entity);
                entity.setOfflineDeepCreate(offlineDeepCreate(entity));
                entity.setRemoveAfterUpload(removeAfterUpload);
                onlineProvider.createEntity(entity, requestHeaders, captureOptions);
                onlineProvider.takeSnapshotRecursively(entity);
                entity.setDefaultValues();
                offlineStore.createEntity(entity);
                EntityValue parentEntity = entity.getParentEntity();
                Property parentProperty = entity.getParentProperty();
                long requestID = (long)0;
                // With a parent, the create depends on the parent's queued requests and the parent
                // must already have a key. Without one, the flag passed to the queue is set only
                // when bindings exist.
                if ((parentEntity != null && parentProperty != null)) {
                    if (parentEntity.isNew()) {
                        throw DataServiceException.withMessage(CharBuffer.join5("Cannot create a new ", entity.getEntityType().getLocalName(), " related to a parent ", parentEntity.getEntityType().getLocalName(), " because the parent's primary key is unavailable."));
                    }
                    StringSet dependencySet = requestQueue.makeDependencySet(parentEntity);
                    requestQueue.addBindingDependencies(dependencySet, entity);
                    requestID = requestQueue.add(captureRequest, options, "createEntity", true, entity, null, dependencySet);
                    createOfflineLinks(parentEntity, parentProperty, entity, requestID, false, false);
                } else {
                    StringSet dependencySet = new StringSet();
                    requestQueue.addBindingDependencies(dependencySet, entity);
                    requestID = requestQueue.add(captureRequest, options, "createEntity", hasAnyBindings(retainedBindings), entity, null, dependencySet);
                }
                addBindingLinks(retainedBindings, requestID);
                ok = true;
            } finally {
                entity.setNoLocalCascade(false);
                if (ok) {
                    entity.setNew(false);
                    entity.setLocal(true);
                    entity.setCreated(true);
                    entity.setUpdated(false);
                    entity.setDeleted(false);
                }
            }
            return;
        }
        // Draft or client-only entity: move the related entities out of the entity,
        // create the entity alone, then create the new related entities separately.
        EntityValue saveChildren = EntityValue.ofType(entityType);
        {
            PropertyList property_list = entityType.getNavigationProperties();
            int property_count = property_list.length();
            for (int property_index = 0; (property_index < property_count); property_index++) {
                Property property = property_list.get(property_index);
                if (entity.hasDataValue(property)) {
                    saveChildren.setDataValue(property, entity.getDataValue(property));
                    entity.unsetDataValue(property);
                }
            }
        }
        try {
            entity.setNoLocalCascade(true);
            // Re-enters createEntity with no-local-cascade set, so this call takes the normal path
            // for the entity alone.
            createEntity(entity, headers, options);
            if (entitySet.isClientOnly()) {
                EntityValue parentEntity = entity.getParentEntity();
                Property parentProperty = entity.getParentProperty();
                if (parentEntity != null && parentProperty != null) {
                    // Client-only entities have no queued request, so the parent link is made with
                    // request ID 0.
                    createOfflineLinks(parentEntity, parentProperty, entity, (long)0, false, false);
                }
            }
        } finally {
            entity.setNoLocalCascade(false);
        }
        // Move the related entities back into the entity.
        {
            PropertyList navigationPropertyList = entityType.getNavigationProperties();
            int navigationPropertyCount = navigationPropertyList.length();
            for (int navigationPropertyIndex = 0; (navigationPropertyIndex < navigationPropertyCount); navigationPropertyIndex++) {
                Property navigationProperty = navigationPropertyList.get(navigationPropertyIndex);
                if (saveChildren.hasDataValue(navigationProperty)) {
                    entity.setDataValue(navigationProperty, saveChildren.getDataValue(navigationProperty));
                    // Create the new related entities.
                    {
                        EntityValueList child_list = navigationProperty.getEntityList(entity);
                        int child_count = child_list.length();
                        for (int child_index = 0; (child_index < child_count); child_index++) {
                            EntityValue child = child_list.get(child_index);
                            if (child.isNew()) {
                                child.setParentEntity(entity);
                                child.setParentProperty(navigationProperty);
                                // Children of a draft are created as drafts too.
                                if (entity.isDraft()) {
                                    child.setDraft(true);
                                }
                                createEntity(child, HttpHeaders.empty, RequestOptions.none);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Create an index for an EntitySet.
     *
     * Must be called before the provider is opened.
     */
    public void createIndex(EntitySet entitySet, PropertyPath item, PropertyPath... items) {
        synchronized (this) {
            PropertyPathList rest_items = new PropertyPathList(items.length);
            for (PropertyPath items_item : items) {
                rest_items.add(items_item);
            }
            // Indexes are created from this list during open, so registering one afterwards is
            // refused.
            if (_opened) {
                throw UsageException.withMessage("CloudSyncProvider.createIndex must be called before open() is called, not afterwards.");
            }
            StringList nameParts = new StringList(1 + rest_items.length());
            SortItemList sortItems = new SortItemList(1 + rest_items.length());
            // Index names are built from the path text of each item, in the given order.
            nameParts.add(makeNamePart(item.toPath().toString()));
            sortItems.add(SortItem.of(item));
            {
                int other_count = rest_items.length();
                for (int other_index = 0; (other_index < other_count); other_index++) {
                    PropertyPath other = rest_items.get(other_index);
                    nameParts.add(makeNamePart(other.toPath().toString()));
                    sortItems.add(SortItem.of(other));
                }
            }
            String indexName = makeIndexName(nameParts);
            EntitySet.Index index = _new3(indexName, sortItems);
            // Removing an index of the same name first means registering the same paths twice
            // replaces the index instead of adding a duplicate.
            removeIfExisting(entitySet, indexName);
            entitySet.getIndexes().add(index);
        }
    }

    /**
     * Creating a link for a single-valued navigation property is done as a link update.
     */
    @Override
    public void createLink(EntityValue from, Property property, EntityValue to, HttpHeaders headers, RequestOptions options) {
        // A single-valued navigation property holds one target, so creating the link means
        // replacing it.
        if (!(property.isCollection())) {
            // One-to-one or many-to-one relationship.
            updateLink(from, property, to, headers, options);
            return;
        }
        mustBeOpen();
        // If either end is client-only, the links are only made locally with request ID 0 and
        // nothing is queued.
        if (from.getEntitySet().isClientOnly() || to.getEntitySet().isClientOnly()) {
            createOfflineLinks(from, property, to, (long)0, false, false);
            return;
        }
        SQLDatabaseProvider offlineStore = getOfflineStore();
        if (!(offlineStore.inTransaction())) {
            // Re-enters inside a transaction holding the request-queue lock. The inner call sees
            // inTransaction() true and continues.
            transactionWithRequestQueueLock(() -> createLink(from, property, to, headers, options));
            return;
        }
        OnlineODataProvider onlineProvider = getOnlineProvider();
        OfflineRequestQueue requestQueue = getRequestQueue();
        HttpRequest captureRequest = new HttpRequest();
        RequestOptions captureOptions = (options.copy()).beforeSend(captureRequest);
        onlineProvider.createLink(from, property, to, headers, captureOptions);
        // The queued request depends on the pending requests of both ends.
        long requestID = requestQueue.add(captureRequest, options, "createLink", true, from, null, requestQueue.makeDependencySet(from, to));
        createOfflineLinks(from, property, to, requestID, false, false);
    }
}
