package com.sap.xscript.data;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.http.HttpHeaders;
import com.sap.xscript.http.HttpRequest;

public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider {
    private DownloadQueryList deferredQueryList = new DownloadQueryList();
    private boolean processingDeferredQueryList = false;

    @Override
    public void createMedia(EntityValue media, StreamBase stream, HttpHeaders requestHeaders,
            RequestOptions requestOptions) {
        mustBeOpen();

        var required = afterCreatePatchProperties(media);

        var sqlDB = getOfflineStore();
        if (!sqlDB.inTransaction()) {
            // Outside a transaction the call re-enters itself under the request-queue lock, so the
            // offline rows, the queued request and the pending stream are all written in one
            // transaction.
            transactionWithRequestQueueLock(() -> this.createMedia(media, stream, requestHeaders, requestOptions));
            return;
        }

        // Check if the client asked for the media entity to be removed after upload.
        var reqHeaders = requestHeaders;
        String removeAfterUploadHeader = reqHeaders.get("OfflineOData.RemoveAfterUpload");
        if (removeAfterUploadHeader != null) {
            // The marker header is removed from a copy, so it is not sent with the captured online
            // request.
            reqHeaders = reqHeaders.copy();
            reqHeaders.remove("OfflineOData.RemoveAfterUpload");
        }

        // The legacy header counts as set when its value is empty or "true"; any other value
        // leaves the decision to the request options.
        var removeAfterUploadLegacy = NullableString.hasValue(removeAfterUploadHeader, "")
                || NullableString.hasValue(removeAfterUploadHeader, "true");
        // Removal after upload happens unless the options say creates must be retained, or the
        // legacy header asks for it anyway.
        var removeAfterUpload = !requestOptions.getMustRetainCreates() || removeAfterUploadLegacy;

        var onlineProvider = this.getOnlineProvider();
        var serviceOptions = onlineProvider.getServiceOptions();
        var requestQueue = this.getRequestQueue();

        this.getMetadata().resolveEntity(media);
        var entitySet = media.getEntitySet();
        // Media in a non-uploadable set is resolved but nothing is stored or queued for it.
        if (!entitySet.isUploadable()) {
            return;
        }

        var ok = false;
        try {
            // Local cascade is off while this entity is written; the finally block turns it back
            // on even when a step throws.
            media.setNoLocalCascade(true);

            if (!media.isNew()) {
                throw DataServiceException.withStatus(409,
                        CharBuffer.join3("Entity to be created already exists: ", media.getCanonicalURL(), "."));
            }

            // The offline key is assigned before the online request is captured and before the
            // entity is stored offline.
            var docKey = this.nextOfflineKey(entitySet);
            media.setSystemKey(docKey);

            // Read entire stream into memory...
            var holder = ByteStream.fromStream(stream);
            // The stream is read fully into memory once, because the same bytes are needed twice:
            // for the captured online request and for the pending-stream row.
            var bytes = holder.readAndClose();

            var onlineRequest = new HttpRequest();
            var opts = requestOptions.copy().beforeSend(onlineRequest);
            var docCopy = this.retainBindings(media);

            media.setOfflineDeepCreate(this.offlineDeepCreate(media));
            media.setRemoveAfterUpload(removeAfterUpload);

            // Capture the online request for the media upload.
            onlineProvider.createMedia(media, ByteStream.fromBinary(bytes).withType(stream.getMediaType()),
                    reqHeaders, opts);

            // Store the created entity offline.
            sqlDB.createEntity(media, HttpHeaders.empty, RequestOptions.none);
            // The system key is read back after the offline create and kept on the pending-stream
            // row.
            long offlineKey = media.getSystemKey();

            long requestId;

            // Record the relation to the parent, if any.
            EntityValue parent = media.getParentEntity();
            Property relation = media.getParentProperty();

            // With no parent or no relation, the create depends only on the entity's own bindings.
            if (parent == null || relation == null) {
                var deps = new StringSet();
                requestQueue.addBindingDependencies(deps, media);

                requestId = requestQueue.add(
                        onlineRequest, requestOptions, "createMedia",
                        this.hasAnyBindings(docCopy), media, null, deps);
            } else {
                // A related create needs the parent's key for its dependency set and offline link,
                // so a parent that is still new is rejected.
                if (parent.isNew()) {
                    throw DataServiceException.withMessage(CharBuffer.join5("Cannot create a new ",
                            media.getEntityType().getLocalName(), " related to a parent ",
                            parent.getEntityType().getLocalName(),
                            " because the parent's primary key is unavailable."));
                }

                var deps = requestQueue.makeDependencySet(parent);
                requestQueue.addBindingDependencies(deps, media);

                requestId = requestQueue.add(
                        onlineRequest, requestOptions, "createMedia",
                        this.hasAnyBindings(docCopy), media, null, deps);

                // The link is tied to the request ID just queued, so it can later be found by that
                // request.
                this.createOfflineLinks(parent, relation, media, requestId, false, false);
            }

            // Record the stream data that is pending upload.
            var pendingStreamEntity = EntityValue.ofType(this.getPendingStreamType()).inSet(this.getPendingStreamSet());
            var setName = entitySet.getLocalName();
            var entityKey = this.entityKeyAsText(media);

            this.getPS_entitySetProperty().setString(pendingStreamEntity, setName);
            this.getPS_entityKeyProperty().setString(pendingStreamEntity, entityKey);
            this.getPS_offlineKeyProperty().setLong(pendingStreamEntity, offlineKey);
            this.getPS_requestIDProperty().setLong(pendingStreamEntity, requestId);
            this.getPS_streamNameProperty().setString(pendingStreamEntity,
                    media.getMediaStream().getStreamProperty().getName());

            // The set is flagged as having pending streams before the row is written.
            entitySet.threadSafeInitHasPendingStreams(true);

            sqlDB.createEntity(pendingStreamEntity);

            var streamLink = pendingStreamEntity.getStreamLink(this.getPS_streamDataProperty());
            sqlDB.uploadStream(pendingStreamEntity, streamLink,
                    ByteStream.fromBinary(bytes).withType(stream.getMediaType()));
        } finally {
            media.setNoLocalCascade(false);
        }

        // The follow-up update runs after the finally block. It uses "If-Match: *", so it is not
        // held back by an entity tag mismatch.
        if (serviceOptions.getPatchAfterCreateMedia() && this.updateAfterCreateMedia(media, required)) {
            var headers = new HttpHeaders().with("If-Match", "*");
            this.updateEntity(media, headers, RequestOptions.none);
            media.setCreated(true);
        }
    }

    /**
     * One row in the offline link set links a source key to a target key under a property name. It
     * carries the request ID and a deleted flag.
     */
    void createOfflineLink(String sourceKey, Property parentRelation, String childKey, long requestId,
            boolean isDelete) {
        var sqlDB = this.getOfflineStore();

        var entity = EntityValue.ofType(this.getOfflineLinkType()).inSet(this.getOfflineLinkSet());
        this.getOL_sourceEntityProperty().setString(entity, sourceKey);
        this.getOL_linkPropertyProperty().setString(entity, parentRelation.getName());
        this.getOL_targetEntityProperty().setString(entity, childKey);
        this.getOL_requestIDProperty().setLong(entity, requestId);
        this.getOL_isDeletedProperty().setBoolean(entity, isDelete);

        sqlDB.createEntity(entity);
    }

    void createOfflineLinks(EntityValue parent, Property parentRelation, EntityValue child, long requestId,
            boolean isDelete, boolean deleteOld) {
        var metadata = this.getMetadata();
        DataContext context = new DataContext(metadata);

        // An undefined type, or a deleted binding, means there is no real child. The child key
        // becomes "none" and no reverse link or child flag is written.
        var hasChild = !(child.getEntityType() == EntityType.undefined || child.isBinding() && child.isDeleted());
        var parentKey = QueryFormatter.formatCanonicalURL(parent, context);
        var childKey = hasChild ? QueryFormatter.formatCanonicalURL(child, context) : "none";

        EntityValueList oldLinks = EntityValueList.empty;
        if (deleteOld) {
            // For collections only the link to this child is replaced. For single-valued relations
            // every existing link from the parent on that property is removed.
            oldLinks = this.deleteOfflineLink(parentKey, parentRelation, parentRelation.isCollection() ? childKey : null);
        }

        this.createOfflineLink(parentKey, parentRelation, childKey, requestId, isDelete);

        // When the relation has a partner, the mirror links in the reverse direction are kept in
        // step: old ones are removed and a new one is added for a real child.
        var partnerProperty = this.offlineLinkPartner(parent, parentRelation);
        if (partnerProperty != null) {
            var count = oldLinks.length();
            for (var i = 0; i < count; ++i) {
                var link = oldLinks.get(i);

                var targetKey = this.getOL_targetEntityProperty().getString(link);
                this.deleteOfflineLink(targetKey, partnerProperty, parentKey);
            }

            if (hasChild) {
                this.createOfflineLink(childKey, partnerProperty, parentKey, requestId, isDelete);
            }
        }

        parent.getEntitySet().setOfflineLinks(true);
        if (hasChild) {
            child.getEntitySet().setOfflineLinks(true);
        }
    }

    /**
     * This is idempotent: at most one required-stream row exists per entity set, key and stream
     * name. A repeat call finds the row and writes nothing.
     */
    private void createRequiredStream(EntitySet set, String key, String streamName) {
        var sqlDB = this.getOfflineStore();
        var setName = set.getLocalName();

        DataQuery queryByKey = new DataQuery()
                .from(this.getRequiredStreamSet())
                .filter(this.getRS_entitySetProperty().equal(setName)
                        .and(this.getRS_entityKeyProperty().equal(key))
                        .and(this.getRS_streamNameProperty().equal(streamName)));

        var record = sqlDB.executeQuery(queryByKey).getOptionalEntity();
        if (record == null) {
            record = EntityValue.ofType(this.getRequiredStreamType()).inSet(this.getRequiredStreamSet());
            this.getRS_entitySetProperty().setString(record, setName);
            this.getRS_entityKeyProperty().setString(record, key);
            this.getRS_streamNameProperty().setString(record, streamName);

            set.threadSafeInitHasRequiredStreams(true);

            sqlDB.createEntity(record);
        }
    }

    /**
     * Related entities are attached to the clone as the same objects, not copies. Each attached
     * entity, and everything reachable from it, gets flag 1.
     */
    private void deepCopyNavigations(EntityValue source, EntityValue clone) {
        EntityType type = clone.getEntityType();
        PropertyList properties = type.getNavigationProperties();
        int propertyCount = properties.length();
        for (int i = 0; i < propertyCount; i++) {
            Property p = properties.get(i);
            if (!source.hasDataValue(p)) {
                continue;
            }

            if (p.isCollection()) {
                EntityValueList srcList = p.getEntityList(source);
                EntityValueList clnList = p.getEntityList(clone);

                int entityCount = srcList.length();
                for (int j = 0; j < entityCount; j++) {
                    EntityValue entity = srcList.get(j);
                    clnList.add(entity);

                    this.deepFlagRecursively(entity, 1);
                }
            } else {
                EntityValue srcEntity = p.getNullableEntity(source);
                if (srcEntity != null) {
                    p.setEntity(clone, srcEntity);

                    this.deepFlagRecursively(srcEntity, 1);
                }
            }
        }
    }

    /**
     * Flags are ORed in, so flags already set are kept. Recursion follows every navigation
     * property that holds data.
     */
    private void deepFlagRecursively(EntityValue entity, int flags) {
        entity.setSystemFlags(entity.getSystemFlags() | flags);

        EntityType type = entity.getEntityType();

        PropertyList properties = type.getNavigationProperties();
        int propertyCount = properties.length();
        for (int i = 0; i < propertyCount; i++) {
            Property p = properties.get(i);
            if (!entity.hasDataValue(p)) {
                continue;
            }

            if (p.isCollection()) {
                EntityValueList list = p.getEntityList(entity);

                int relatedCount = list.length();
                for (int j = 0; j < relatedCount; j++) {
                    EntityValue related = list.get(j);
                    this.deepFlagRecursively(related, flags);
                }
            } else {
                EntityValue related = p.getNullableEntity(entity);
                if (related != null) {
                    this.deepFlagRecursively(related, flags);
                }
            }
        }
    }

    @Override
    public void deleteByQuery(DataQuery query, HttpHeaders requestHeaders,
            RequestOptions requestOptions) {
        mustBeOpen();

        var sqlDB = this.getOfflineStore();
        if (!sqlDB.inTransaction()) {
            transactionWithRequestQueueLock(() -> this.deleteByQuery(query, requestHeaders, requestOptions));
            return;
        }

        // Each match goes through deleteEntity, so each gets its own local deletion entry and
        // queued request, all inside this one transaction.
        EntityValueList targets = sqlDB.executeQuery(query, requestHeaders, requestOptions).getEntityList();

        int targetCount = targets.length();
        for (int i = 0; i < targetCount; i++) {
            EntityValue entity = targets.get(i);
            this.deleteEntity(entity, HttpHeaders.empty, RequestOptions.none);
        }
    }

    @Override
    public void deleteDownloadQuery(String name) {
        synchronized(this) {
            // Before metadata is available, the deletion is only recorded in the deferred list and
            // applied later.
            if (!this.hasMetadata()) {
                var deleteEntry = _new4(true, name);
                this.deferredQueryList.add(deleteEntry);
                return;
            }

            // The open check is skipped while the deferred list is being replayed.
            if (!this.processingDeferredQueryList) {
                mustBeOpen();
            }

            var sqlDB = this.getOfflineStore();
            if (!sqlDB.inTransaction()) {
                transactionWithRequestQueueLock(() -> this.deleteDownloadQuery(name));
                return;
            }

            this.downloadQueryDelete(name);
        }
    }

    @Override
    public void deleteEntity(EntityValue entity, HttpHeaders requestHeaders,
            RequestOptions requestOptions) {

        // New entities are rejected before the open check; only entities that came from a query
        // can be deleted.
        if (entity.isNew()) {
            throw DataServiceException.withMessage(CharBuffer.join3("Cannot delete a new ",
                    entity.getEntityType().getLocalName(), ". Please use an entity returned by a query."));
        }

        this.mustBeOpen();

        var sqlDB = this.getOfflineStore();
        if (!sqlDB.inTransaction()) {
            this.transactionWithRequestQueueLock(() -> this.deleteEntity(entity, requestHeaders, requestOptions));
            return;
        }

        var metadata = this.getMetadata();
        metadata.resolveEntity(entity);

        var entitySet = entity.getEntitySet();
        // Client-only sets are deleted locally only. No request is queued, and offline links where
        // the entity is source or target are removed.
        if (entitySet.isClientOnly()) {
            sqlDB.deleteEntity(entity);

            entity.setLocal(true);

            var hasOfflineLinks = entitySet.hasOfflineLinks();
            if (hasOfflineLinks) {
                var context = new DataContext(this.getMetadata());
                var entityURL = QueryFormatter.formatCanonicalURL(entity, context);

                this.deleteOfflineLinks(entityURL, 0L);
            }

            return;
        }

        var onlineProvider = this.getOnlineProvider();
        var requestQueue = this.getRequestQueue();

        // In the error state, pending requests are dropped and the entity is reset to the latest
        // backend state. A system key of 0 then makes it a current entry.
        if (entity.getInErrorState()) {
            requestQueue.deletePending(entity);

            var latestQuery = new DataQuery().load(entity);

            // Attempt to download latest backend state of the entity.
            var latestState = executeQuery(latestQuery, HttpHeaders.empty, RequestOptions.none)
                .getOptionalEntity();

            if (latestState == null) {
                // Deleting a non-existent entity.
                throw DataServiceException.withStatus(404,
                        CharBuffer.join3("Entity to be deleted no longer exists: ", entity.getCanonicalURL(), "."));
            } else {
                // Update the entity object to clear any (local) state and reflect current backend state.
                entity.setBackendETag(latestState.getBackendETag());
                entity.setEntityTag(latestState.getEntityTag());
                entity.setOfflineState(0);
                entity.setOldEntity(latestState);
                entity.setSystemFlags(0);
                entity.setSystemKey(0L);
            }
        }

        // For a non-uploadable set nothing is recorded, though an error-state reset above may
        // already have happened.
        if (!entity.getEntitySet().isUploadable()) {
            return;
        }

        var ok = false;
        try {
            entity.setNew(false);
            entity.setLocal(true);
            entity.setNoLocalCascade(true);

            var systemKey = entity.getSystemKey();

            // Deletion entries need separate records, so reject entities that already have a deletion entry
            // or that are not a current entry.
            var alreadyDeleted = systemKey == -2L;
            var alreadyUpdated = systemKey == -1L;

            if (systemKey < 0L && !alreadyUpdated) {
                if (alreadyDeleted) {
                    throw DataServiceException.withMessage("Entity is already pending deletion, so cannot be deleted!");
                } else if (systemKey == -4L) {
                    throw DataServiceException.withMessage("The provided entity parameter represents the latest " +
                        "downloaded state of an entity, so is an incorrect object on which to call deleteEntity!");
                } else if (systemKey == -3L) {
                    throw DataServiceException.withMessage("The provided entity parameter represents the original " +
                        "state of an updated entity, so is an incorrect object on which to call deleteEntity!");
                } else {
                    throw DataServiceException.withMessage(CharBuffer.join2(CharBuffer.join2("Invalid system key (",
                            LongFunction.toString(systemKey)), ") for entity to be deleted!"));
                }
            }

            String rowVersion = this.nextRowVersion(entity);
            if (systemKey > 0L) {
                // Implement an optimisation for client-requested 'delete' requests of unpushed creates.
                // Cancel all pending requests related to this object.
                var allowDeleteOptimisation = requestOptions.getCanCombineRequests() && this.getCombineLocalDeletes();
                // When combining is allowed, an unpushed create is cancelled instead of queued.
                // Its pending requests go and the object reverts to a new, non-local entity. ok is
                // still set, so the finally block marks it deleted.
                if (allowDeleteOptimisation) {
                    var requestQueue2 = this.getRequestQueue();
                    requestQueue2.deletePending(entity);

                    entity.setEntityTag(null);
                    entity.setSystemKey(0L);
                    entity.setLocal(false);
                    entity.setNew(true);

                    ok = true;

                    return;
                }

                // Delete the local entry.
                sqlDB.deleteEntity(entity);
            } else if (alreadyUpdated) {
                // Delete previous update entry.
                sqlDB.deleteEntity(entity);

                entity.setEntityTag(rowVersion);
                entity.setSystemKey(-2L);

                // Create new delete entry.
                sqlDB.createEntity(entity);
            } else {
                // For a current entry, an original copy (key -3, tag W/"1") is kept before the
                // delete entry is written.
                var originalEntry = entity.copyEntity();
                originalEntry.setBackendETag(entity.getBackendETag());
                originalEntry.setEntityTag("W/\"1\"");
                originalEntry.setSystemKey(-3L);

                // Create an @original copy of entity.
                sqlDB.createEntity(originalEntry);

                // Delete previous entry.
                sqlDB.deleteEntity(entity);

                // Create new delete entry.
                entity.setEntityTag(rowVersion);
                entity.setSystemKey(-2L);
                sqlDB.createEntity(entity);
            }

            var onlineRequest = new HttpRequest();
            var opts = requestOptions.copy().beforeSend(onlineRequest);
            var localETag = entity.getEntityTag();

            // The online request must carry the backend ETag. The local row version is put back
            // after the request is queued.
            entity.setEntityTag(entity.getBackendETag());

            onlineProvider.deleteEntity(entity, requestHeaders, opts);
            onlineProvider.takeSnapshotRecursively(entity);

            requestQueue.add(onlineRequest, requestOptions, "deleteEntity", false, entity, null,
                requestQueue.makeDependencySet(entity));

            entity.setEntityTag(localETag);

            ok = true;
        } finally {
            entity.setNoLocalCascade(false);

            // Created, updated and deleted flags change only when the deletion was recorded or
            // combined away; a throw leaves them as they were.
            if (ok) {
                entity.setCreated(false);
                entity.setUpdated(false);
                entity.setDeleted(true);
            }
        }
    }

    @Override
    public void deleteLink(EntityValue from, Property relation, EntityValue to, HttpHeaders requestHeaders,
            RequestOptions requestOptions) {
        // A collection link can only be deleted for a defined target.
        if (relation.isCollection() && to.getEntitySet() == EntitySet.undefined) {
            throw UsageException.withMessage(CharBuffer.join5("The deleteLink function cannot be used with an undefined target entity for relationship '",
                    relation.getName(), "' in entity type '", from.getEntityType().getName(), "'."));
        }

        this.mustBeOpen();

        var clientIsSource = from.getEntitySet().isClientOnly();
        var clientIsTarget = to.getEntitySet().isClientOnly();
        // If either end is client-only, only the offline link is removed and no request is queued.
        // With no real target, every link on that relation from the source is removed.
        if (clientIsSource || clientIsTarget) {
            var context = new DataContext(this.getMetadata());

            var hasChild = !(to.getEntityType() == EntityType.undefined || to.isBinding() && to.isDeleted());
            var sourceURL = QueryFormatter.formatCanonicalURL(from, context);
            var targetURL = hasChild ? QueryFormatter.formatCanonicalURL(to, context) : null;

            this.deleteOfflineLink(sourceURL, relation, targetURL);
            return;
        }

        var sqlDB = this.getOfflineStore();
        if (!sqlDB.inTransaction()) {
            this.transactionWithRequestQueueLock(
                () -> this.deleteLink(from, relation, to, requestHeaders, requestOptions));
            return;
        }

        var onlineProvider = this.getOnlineProvider();
        var requestQueue = this.getRequestQueue();

        var onlineRequest = new HttpRequest();
        var options = requestOptions.copy().beforeSend(onlineRequest);

        onlineProvider.deleteLink(from, relation, to, requestHeaders, options);

        var requestId = requestQueue.add(onlineRequest, requestOptions, "deleteLink", true, from, null,
            requestQueue.makeDependencySet(from, to));

        // The deletion is recorded as a link row with the deleted flag set, after old links for
        // the pair are removed.
        this.createOfflineLinks(from, relation, to, requestId, true, true);
    }

    /**
     * A null child key matches every target for the parent and property. The deleted rows are
     * returned so callers can clear mirror links.
     */
    EntityValueList deleteOfflineLink(String parentKey, Property parentRelation, String childKey) {
        var sqlDB = this.getOfflineStore();

        var queryByParentAndProperty = new DataQuery()
                .from(this.getOfflineLinkSet())
                .filter(this.getOL_sourceEntityProperty().equal(parentKey)
                    .and(this.getOL_linkPropertyProperty().equal(parentRelation.getName())));

        if (childKey != null) {
            queryByParentAndProperty.filter(this.getOL_targetEntityProperty().equal(childKey));
        }

        EntityValueList affectedLinks = sqlDB.executeQuery(queryByParentAndProperty).getEntityList();
        int linkCount = affectedLinks.length();
        for (int i = 0; i < linkCount; i++) {
            EntityValue link = affectedLinks.get(i);
            sqlDB.deleteEntity(link);
        }

        return affectedLinks;
    }

    /**
     * Exactly one selector must be given: an entity URL with request ID 0, or no URL with a
     * non-zero request ID.
     */
    void deleteOfflineLinks(String entityURL, long requestId) {
        var sqlDB = this.getOfflineStore();

        if (entityURL != null) {
            Assert.isTrue(requestId == 0L,
                    "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_linkFunctions.xs:281:9");

            // Links are removed both where the entity is the source and where it is the target.
            var deleteAsChild = new DataQuery().from(this.getOfflineLinkSet())
                .filter(this.getOL_sourceEntityProperty().equal(entityURL));

            var deleteAsParent = new DataQuery()
                .from(this.getOfflineLinkSet())
                .filter(this.getOL_targetEntityProperty().equal(entityURL));

            sqlDB.deleteByQuery(deleteAsChild);
            sqlDB.deleteByQuery(deleteAsParent);
        } else {
            Assert.isTrue(requestId != 0L,
                    "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/offline/CloudSyncProvider_linkFunctions.xs:291:9");

            var query = new DataQuery()
                .from(this.getOfflineLinkSet())
                .filter(this.getOL_requestIDProperty().equal(requestId));

            sqlDB.deleteByQuery(query);
        }
    }

    /**
     * This removes every pending-stream row queued under the given request ID.
     */
    void deletePendingStreams(long requestID) {
        var sqlDB = this.getOfflineStore();

        DataQuery deleteQuery = new DataQuery()
                .from(this.getPendingStreamSet())
                .filter(this.getPS_requestIDProperty().equal(requestID));

        sqlDB.deleteByQuery(deleteQuery);
    }
}
