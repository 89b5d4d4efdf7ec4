package com.sap.xscript.data;
import com.sap.xscript.core.BinarySemaphore;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.ReentrantMutex;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonObject;

/**
 * Sync provider that pairs a local SQL store with an online OData provider; metadata loading is
 * serialized through _syncMutex.
 */
public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider {

    private SQLDatabaseProvider _offlineStore_;
    private OnlineODataProvider _onlineProvider_;
    private static CsdlDocument cachedEventMetadata;
    private ReentrantMutex _syncMutex = new ReentrantMutex();
    private final SQLDatabaseProvider get_offlineStore() { return (SQLDatabaseProvider)CheckProperty.isDefined(this, "_offlineStore", _offlineStore_); }
    private final OnlineODataProvider get_onlineProvider() { return (OnlineODataProvider)CheckProperty.isDefined(this, "_onlineProvider", _onlineProvider_); }

    /**
     * Removes the local copy of an entity the server reports as deleted. Nothing happens when no
     * local row matches the key, or when unassociateKey returns false for this download query.
     */
    void handleDownloadDelete(EntityValue entity, DownloadQuery downloadQuery, OperationProgress entityStatistics) {
        this.unsetNavigationProperties(entity);
        SQLDatabaseProvider offlineStore = this.getOfflineStore();
        EntityValue existing = offlineStore.executeQuery(new DataQuery().load(entity).selectKey()).getOptionalEntity();
        if (existing != null && this.unassociateKey(existing, downloadQuery)) {
            offlineStore.deleteEntity(existing);
            entityStatistics.setTotalDeletes(entityStatistics.getTotalDeletes() + 1);
            long systemKey = existing.getSystemKey();
            // Rows with system key -2 or -1 can have a separate original copy stored under the
            // same key; it is deleted too so it does not outlive its row.
            if (systemKey == -2 || systemKey == -1) {
                EntityValue original = offlineStore.executeQuery(new DataQuery().load(entity).selectKey().ifOriginalEntity()).getOptionalEntity();
                if (original != null) {
                    offlineStore.deleteEntity(original);
                }
            }
        }
    }

    /**
     * Merges one downloaded entity into the local store. It creates, updates, or stores a side
     * copy with system key -4 when local rows with system key -2 or -1 exist.
     */
    void handleDownloadUpsert(EntityValue entity, DownloadQuery downloadQuery, OperationProgress entityStatistics) {
        // Must run before unsetNavigationProperties, which clears the expanded values this step
        // reads.
        this.handleExpandedChildren(entity);
        this.unsetNavigationProperties(entity);
        SQLDatabaseProvider offlineStore = this.getOfflineStore();
        EntitySet entitySet = entity.getEntitySet();
        EntityValueList existing = EntityValueList.empty;
        EntityValue nonPendingEntity = null;
        boolean queriedForExisting = false;
        boolean hasPendingEntities = entitySet.hasPendingEntities();
        // The pending check is cached on the entity set, so each set runs at most one top(1) query
        // until its flags are reset.
        if (!hasPendingEntities && !entitySet.getCheckedPendingEntities()) {
            DataQuery checkPendingEntities = new DataQuery().selectKey().top(1).from(entitySet).withOfflineKey(-6L);
            hasPendingEntities = offlineStore.executeQuery(checkPendingEntities).getOptionalEntity() != null;
            entitySet.setPendingEntities(hasPendingEntities);
            entitySet.setCheckedPendingEntities(true);
        }
        if (hasPendingEntities) {
            // Runs only when pending entities may exist. Otherwise existing stays empty and the
            // entity goes through the create path below.
            DataQuery existingQuery = new DataQuery().load(entity).withOfflineKey(-5L);
            existing = offlineStore.executeQuery(existingQuery).getEntityList();
            nonPendingEntity = List_single_EntityValueList.call(existing, np -> np.getSystemKey() == 0L);
            queriedForExisting = true;
        }
        // No local rows at all, so this is a plain create. Unlike the path below, a create error
        // is not caught here.
        if (queriedForExisting && nonPendingEntity == null && existing.isEmpty()) {
            offlineStore.createEntity(entity);
            entityStatistics.setTotalCreates(entityStatistics.getTotalCreates() + 1);
            this.associateKey(entity, downloadQuery);
            return;
        }
        // The only local row is the one with system key 0. The download overwrites it in place and
        // keeps its old entity and tag.
        if (queriedForExisting && nonPendingEntity != null && existing.length() == 1) {
            entity.setOldEntity(nonPendingEntity);
            entity.setEntityTag(nonPendingEntity.getEntityTag());
            offlineStore.updateEntity(entity);
            this.associateKey(entity, downloadQuery, true);
            return;
        }
        // The create is allowed to fail. If a row with system key 0 already holds the key, the
        // create becomes an update; otherwise the original error is rethrown.
        if (existing.isEmpty()) {
            entity.setUnchangedMetricOnError(true);
            RuntimeException createError = offlineStore.createEntityReturningError(entity);
            if (createError != null) {
                DataQuery offlineQuery = new DataQuery().load(entity).withOfflineKey(0L);
                nonPendingEntity = offlineStore.executeQuery(offlineQuery).getOptionalEntity();
                if (nonPendingEntity != null) {
                    entity.setOldEntity(nonPendingEntity);
                    entity.setEntityTag(nonPendingEntity.getEntityTag());
                    offlineStore.updateEntity(entity);
                    entityStatistics.setTotalUpdates(entityStatistics.getTotalUpdates() + 1);
                    this.associateKey(entity, downloadQuery, true);
                    return;
                }
                throw createError;
            }
            entityStatistics.setTotalCreates(entityStatistics.getTotalCreates() + 1);
            this.associateKey(entity, downloadQuery);
            return;
        }
        // At this point existing is non-empty, so it must include a row with system key -2 or -1.
        // Any other mix is treated as corrupt local state and reported with its sorted keys.
        boolean hasPendingDelete = List_count_EntityValueList.call(existing, pd -> pd.getSystemKey() == -2) > 0;
        boolean hasPendingUpdate = List_count_EntityValueList.call(existing, pu -> pu.getSystemKey() == -1) > 0;
        if (!hasPendingDelete && !hasPendingUpdate) {
            LongList systemKeys = List_convert_EntityValueList_LongList.call(existing, e -> e.getSystemKey());
            systemKeys.sort();
            throw DataServiceException.withMessage(CharBuffer.join2(CharBuffer.join4("Inconsistent local state (possible bug) for downloaded entity ", entity.getCanonicalURL(), "; system keys = ", ObjectFunction.toString(systemKeys)), "."));
        }
        // Earlier side copies with system key -4 are replaced, so at most one remains after this
        // call.
        EntityValueList latestDownloads = List_filter_EntityValueList.call(existing, de -> de.getSystemKey() == -4);
        int latestDownload_index, latestDownload_count = latestDownloads.length();
        for (latestDownload_index = 0; latestDownload_index < latestDownload_count; ++latestDownload_index) {
            EntityValue latestDownload = latestDownloads.get(latestDownload_index);
            offlineStore.deleteEntity(latestDownload);
        }
        // The download is stored beside the pending rows rather than over them. Its tag comes from
        // nextRowVersion on the system-key-0 row, or is W/"1" when there is none.
        entity.setSystemKey(-4L);
        entity.setEntityTag(nonPendingEntity != null ? this.nextRowVersion((EntityValue)NullableObject.getValue(nonPendingEntity)) : "W/\"1\"");
        offlineStore.createEntity(entity);
        entityStatistics.setTotalCreates(entityStatistics.getTotalCreates() + 1);
        this.associateKey(entity, downloadQuery);
        // The system-key-0 row is removed only after the new row is created and associated.
        if (nonPendingEntity != null) {
            offlineStore.deleteEntity(nonPendingEntity);
        }
    }

    /**
     * For each navigation property holding inline children, this syncs the offline links with the
     * child URLs and queues each child in the target set's deferred download list. It recurses
     * into the children depth-first.
     */
    private void handleExpandedChildren(EntityValue source) {
        CsdlDocument metadata = this.getMetadata();
        DataContext context = new DataContext(metadata);
        String sourceURL = "";
        EntitySet sourceSet = source.getEntitySet();
        EntityType sourceType = source.getEntityType();
        PropertyList property_list = sourceType.getNavigationProperties();
        int property_index, property_count = property_list.length();
        for (property_index = 0; property_index < property_count; ++property_index) {
            Property property = property_list.get(property_index);
            if (!source.hasDataValue(property)) continue;
            EntitySet targetSet = sourceSet.getPathBindings().getRequired(property.getName());
            EntityType targetType = targetSet.getEntityType();
            EntityValueList targetList = property.getEntityList(source);
            // Bindings and references are not children. A property holding only those is skipped,
            // and its existing links are left as they are.
            boolean hasChildren = List_anyMatch_EntityValueList.call(targetList, e -> !e.isBinding() && !e.isReference());
            if (!hasChildren) continue;
            // The canonical URL is formatted only once per source, on the first property that has
            // real children.
            if (sourceURL.length() == 0) {
                sourceURL = QueryFormatter.formatCanonicalURL(source, context);
            }
            StringSet oldTargetURLs = this.offlineLinkTargets(sourceURL, property).toSet();
            StringSet newTargetURLs = new StringSet();
            int target_count = targetList.length();
            for (int target_index = 0; target_index < target_count; ++target_index) {
                String targetURL;
                EntityValue target = targetList.get(target_index);
                if (target.isBinding() || target.isReference()) continue;
                target.setEntitySet(targetSet);
                newTargetURLs.add(targetURL = QueryFormatter.formatCanonicalURL(target, context));
                this.handleExpandedChildren(target);
                // A child that appears more than once by canonical URL is merged into one deferred
                // entry. The first copy's values win; later copies only fill properties it lacks.
                EntityValue existingTarget = targetSet.getDeferredDownloadList().get(targetURL);
                if (existingTarget != null) {
                    PropertyList structuralProperties = targetType.getStructuralProperties();
                    int structuralProperties_index, structuralProperties_count = structuralProperties.length();
                    for (structuralProperties_index = 0; structuralProperties_index < structuralProperties_count; ++structuralProperties_index) {
                        Property structuralProperty = structuralProperties.get(structuralProperties_index);
                        if (existingTarget.hasDataValue(structuralProperty) || !target.hasDataValue(structuralProperty)) continue;
                        existingTarget.setDataValue(structuralProperty, target.getDataValue(structuralProperty));
                    }
                    target = existingTarget;
                } else {
                    targetSet.getDeferredDownloadList().set(targetURL, target);
                }
            }
            StringList oldTargetURLValues = oldTargetURLs.values();
            int oldTargetURL_index, oldTargetURL_count = oldTargetURLValues.length();
            // Links to targets no longer in the payload are removed; the delete result is ignored.
            for (oldTargetURL_index = 0; oldTargetURL_index < oldTargetURL_count; ++oldTargetURL_index) {
                String oldTargetURL = oldTargetURLValues.get(oldTargetURL_index);
                if (newTargetURLs.has(oldTargetURL)) continue;
                Ignore.valueOf_any(this.deleteOfflineLink(sourceURL, property, oldTargetURL));
            }
            StringList newTargetURLValues = newTargetURLs.values();
            int newTargetURL_index, newTargetURL_count = newTargetURLValues.length();
            // Links are created only for targets not already linked, and the source set is marked
            // as having offline links.
            for (newTargetURL_index = 0; newTargetURL_index < newTargetURL_count; ++newTargetURL_index) {
                String newTargetURL = newTargetURLValues.get(newTargetURL_index);
                if (oldTargetURLs.has(newTargetURL)) continue;
                this.createOfflineLink(sourceURL, property, newTargetURL, 0L, false);
                sourceSet.setOfflineLinks(true);
            }
        }
    }

    /**
     * Returns true if any set navigation property holds a binding. Every element of a collection
     * is checked, and unset properties are skipped.
     */
    boolean hasAnyBindings(EntityValue entity) {
        EntityType entityType = entity.getEntityType();
        PropertyList property_list = entityType.getNavigationProperties();
        int property_index, property_count = property_list.length();
        for (property_index = 0; property_index < property_count; ++property_index) {
            Property property = property_list.get(property_index);
            if (!entity.hasDataValue(property)) continue;
            if (property.isCollection()) {
                EntityValueList childList = property.getEntityList(entity);
                int child_index, child_count = childList.length();
                for (child_index = 0; child_index < child_count; ++child_index) {
                    EntityValue child = childList.get(child_index);
                    if (!child.isBinding()) continue;
                    return true;
                }
                continue;
            }
            EntityValue nullableChild = property.getNullableEntity(entity);
            if (nullableChild == null || !nullableChild.isBinding()) continue;
            return true;
        }
        return false;
    }

    @Override
    public boolean hasFailedRequests(DataQuery query, HttpHeaders headers, RequestOptions options) {
        // A null query becomes a new one; top(1) means at most one request is fetched just to test
        // for existence.
        DataQuery limitedQuery = DataQuery.newIfNull(query);
        return !this.getPendingRequests(limitedQuery.top(1), /* failed */ true, headers, options).isEmpty();
    }

    @Override
    public boolean hasInitialData() {
        // Initial data counts as present once the first-download history file has a download event
        // with a finished time.
        return this.lastFinishedInHistory("download", this.firstDownloadFile()) != null;
    }

    @Override
    public boolean hasMetadata() {
        SQLDatabaseProvider offlineStore = this.getOfflineStore();
        return offlineStore.hasMetadata();
    }

    public boolean hasMetadataChanges() {
        return FileManager.fileExists(this.metaFileName(".metadata-changes"));
    }

    @Override
    public boolean hasPendingDownload() {
        String pendingFile = this.pendingDownloadFile();
        return FileManager.fileExists(pendingFile);
    }

    @Override
    public boolean hasPendingUpload() {
        String pendingFile = this.pendingUploadFile();
        return FileManager.fileExists(pendingFile);
    }

    @Override
    public boolean hasQueuedRequests(DataQuery query, HttpHeaders headers, RequestOptions options) {
        DataQuery limitedQuery = DataQuery.newIfNull(query);
        return !this.getPendingRequests(limitedQuery.top(1), /* failed */ false, headers, options).isEmpty();
    }

    private boolean hasStreamDownloadQueries(EntityValue entity) {
        SQLDatabaseProvider offlineStore = this.getOfflineStore();
        EntityKey entityKey = entity.getEntityKey();
        EntitySet entitySet = entity.getEntitySet();
        EntityType entityType = entity.getEntityType();
        DataContext dataContext = new DataContext(this.getMetadata());
        String entityKeyText = QueryFormatter.formatEntityKey(entityKey, entityType, dataContext);
        // Matches on the entity set's local name, the formatted entity key, and withStreams equal
        // to true.
        DataQuery query = new DataQuery().top(1).from(this.getDownloadQuerySet()).filter(this.getDQ_entitySetProperty().equal(entitySet.getLocalName()).and(this.getDQ_entityKeyProperty().equal(entityKeyText)).and(this.getDQ_withStreamsProperty().equal(true)));
        EntityValue downloadQueryEntity = offlineStore.executeQuery(query).getOptionalEntity();
        return downloadQueryEntity != null;
    }

    /**
     * Builds the event schema under the class lock. It returns cachedEventMetadata when that field
     * is already set.
     */
    private static CsdlDocument internalEventMetadata() {
        synchronized (CloudSyncProvider.class) {
            CsdlDocument csdl = cachedEventMetadata;
            if (csdl != null) {
                return csdl;
            }
            String text =
                "\n" +
                "        <?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "        <edmx:Edmx xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\" Version=\"4.0\">\n" +
                "            <edmx:DataServices>\n" +
                "                <Schema xmlns=\"http://docs.oasis-open.org/odata/ns/edm\" Namespace=\"events\">\n" +
                "                    <EntityType Name=\"EventRecord\">\n" +
                "                        <Key>\n" +
                "                            <PropertyRef Name=\"EventID\"/>\n" +
                "                        </Key>\n" +
                "                        <Property Name=\"EventID\" Type=\"Edm.Int64\" Nullable=\"false\"/>\n" +
                "                        <Property Name=\"Type\" Type=\"Edm.String\" Nullable=\"false\"/>\n" +
                "                        <Property Name=\"Time\" Type=\"Edm.DateTimeOffset\" Nullable=\"false\"/>\n" +
                "                        <Property Name=\"Details\" Type=\"Edm.String\" Nullable=\"true\"/>\n" +
                "                    </EntityType>\n" +
                "                </Schema>\n" +
                "            </edmx:DataServices>\n" +
                "        </edmx:Edmx>\n" +
                "    ";
            CsdlDocument parsedCsdl = new CsdlParser().parse(text, ".");
            return parsedCsdl;
        }
    }

    @Override
    public boolean isClientRegistered() {
        return this.getOnlineProvider().isClientRegistered();
    }

    private String lastDownloadFile() {
        return this.metaFileName(".last-download");
    }

    @Override
    public GlobalDateTime lastDownloadTime() {
        return this.lastFinishedInHistory("download", this.lastDownloadFile());
    }

    /**
     * Each line of the file is parsed as one JSON object. The last line whose event matches wins;
     * a missing file gives null.
     */
    private JsonObject lastEventInHistory(String event, String file) {
        JsonObject last = null;
        if (FileManager.fileExists(file)) {
            String line;
            TextFileReader reader = TextFileReader.open(file);
            while ((line = reader.readLine()) != null) {
                JsonObject json = JsonElement.parseObject(line);
                String e = json.getString("event");
                if (!StringOperator.equal(e, event)) continue;
                last = json;
            }
            reader.close();
        }
        return last;
    }

    /**
     * Null when no matching event exists or its finished field is absent.
     */
    private GlobalDateTime lastFinishedInHistory(String event, String file) {
        JsonObject json = this.lastEventInHistory(event, file);
        if (json != null) {
            String finished = json.getNullableString("finished");
            return finished != null ? GlobalDateTime.parse(NullableString.getValue(finished)) : null;
        }
        return null;
    }

    private String lastRefreshFile() {
        return this.metaFileName(".last-refresh");
    }

    private String lastUploadFile() {
        return this.metaFileName(".last-upload");
    }

    @Override
    public GlobalDateTime lastUploadTime() {
        return this.lastFinishedInHistory("upload", this.lastUploadFile());
    }

    public void loadEntity(EntityValue entity) {
        this.loadEntity(entity, null, HttpHeaders.empty, RequestOptions.none);
    }

    public void loadEntity(EntityValue entity, DataQuery query) {
        this.loadEntity(entity, query, HttpHeaders.empty, RequestOptions.none);
    }

    public void loadEntity(EntityValue entity, DataQuery query, HttpHeaders headers) {
        this.loadEntity(entity, query, headers, RequestOptions.none);
    }

    /**
     * Reloads the entity and copies system state, links and values onto the caller's instance, so
     * existing references to it see the result.
     */
    public void loadEntity(EntityValue entity, DataQuery query, HttpHeaders headers, RequestOptions options) {
        if (entity.isNew()) {
            this.getMetadata().resolveEntity(entity);
        }
        this.getMetadata().resolveEntity(entity);
        DataQuery loadQuery = Default_new_DataQuery.ifNull(query).load(entity);
        EntityValue loaded = this.executeQuery(loadQuery, headers, options).getRequiredEntity();
        EntityType entityType = entity.getEntityType();
        entity.setSystemFlags(loaded.getSystemFlags());
        entity.setOfflineState(loaded.getOfflineState());
        entity.setOldEntity(loaded.getOldEntity());
        entity.setValuePath(loaded.getValuePath());
        entity.setSystemKey(loaded.getSystemKey());
        entity.setEntitySet(loaded.getEntitySet());
        entity.setEntityTag(loaded.getEntityTag());
        entity.setBackendETag(loaded.getBackendETag());
        entity.setEntityID(loaded.getEntityID());
        entity.setEditLink(loaded.getEditLink());
        entity.setReadLink(loaded.getReadLink());
        entity.setDynamicProperties(loaded.getDynamicProperties());
        // Media stream details are copied only for media entity types.
        if (entityType.isMedia()) {
            entity.getMediaStream().setEditLink(loaded.getMediaStream().getEditLink());
            entity.getMediaStream().setEntityTag(loaded.getMediaStream().getEntityTag());
            entity.getMediaStream().setOffline(loaded.getMediaStream().isOffline());
            entity.getMediaStream().setMediaType(loaded.getMediaStream().getMediaType());
            entity.getMediaStream().setReadLink(loaded.getMediaStream().getReadLink());
            entity.getMediaStream().setValuePath(loaded.getMediaStream().getValuePath());
        }
        // A sparse entity is reinitialized before property values are copied into it.
        if (entity.get_isSparse()) {
            entity.set_isSparse(false);
            entity.dataInit();
        }
        PropertyList property_list = entityType.getPropertyList();
        int property_index, property_count = property_list.length();
        for (property_index = 0; property_index < property_count; ++property_index) {
            Property property = property_list.get(property_index);
            if (property.isStream()) {
                StreamLink entityLink = property.getStreamLink(entity);
                StreamLink loadedLink = property.getStreamLink(loaded);
                entityLink.setEditLink(loadedLink.getEditLink());
                entityLink.setEntitySet(loadedLink.getEntitySet());
                entityLink.setEntityTag(loadedLink.getEntityTag());
                entityLink.setOffline(loadedLink.isOffline());
                entityLink.setMediaType(loadedLink.getMediaType());
                entityLink.setOwningType(loadedLink.getOwningType());
                entityLink.setReadLink(loadedLink.getReadLink());
                entityLink.setValuePath(loadedLink.getValuePath());
                continue;
            }
            // Properties absent from the loaded copy are unset, so stale local values do not
            // survive the reload.
            if (loaded.hasDataValue(property)) {
                entity.setDataValue(property, loaded.getDataValue(property));
                continue;
            }
            entity.unsetDataValue(property);
        }
    }

    /**
     * Returns early when the store already has metadata. Otherwise it holds both this object's
     * monitor and the sync mutex, so it cannot overlap work that takes that mutex.
     */
    @Override
    public void loadMetadata(HttpHeaders headers, RequestOptions options) {
        synchronized (this) {
            if (this.hasMetadata()) {
                return;
            }
            this._syncMutex.lock();
            BinarySemaphore progressExit = null;
            BinarySemaphore progressDone = new BinarySemaphore("metadataProgress");
            this.setProgressDone(progressDone);
            this.setLastProgress(null);
            // progressDone is held while loading and released in finally to tell the progress
            // thread to stop.
            progressDone.acquire();
            String phaseName = "LOAD_METADATA";
            long started = SystemClock.milliTime();
            ProgressListener progressListener = this.getProgressListener();
            try {
                this.setHeadersAndCookiesBC();
                if (progressListener != null) {
                    OfflineProgressThread progressThread = CloudSyncProvider._new5(this, progressListener, progressDone);
                    progressExit = progressThread.getAwaitExit();
                    progressThread.start();
                    OperationProgress startingProgress = CloudSyncProvider._new15(0, 1, true, "LOAD_METADATA");
                    this.notifyProgress(startingProgress, started);
                }
                SQLDatabaseProvider offlineStore = this.getOfflineStore();
                OnlineODataProvider onlineProvider = this.getOnlineProvider();
                onlineProvider.loadMetadata(headers, options);
                // The store receives the metadata only after the online load succeeds.
                offlineStore.setMetadata(onlineProvider.getMetadata());
            }
            finally {
                // The finished progress event is sent even when loading throws.
                if (progressListener != null) {
                    OperationProgress finishedProgress = CloudSyncProvider._new14(1, 1, "LOAD_METADATA");
                    this.notifyProgress(finishedProgress, started);
                }
                progressDone.release();
                // Waits for the progress thread to exit, then releases again so the semaphore is
                // left free.
                if (progressExit != null) {
                    progressExit.acquire();
                    progressExit.release();
                }
                this.setLastProgress(null);
                this._syncMutex.unlock();
            }
        }
    }

}
