package com.sap.xscript.data;

import com.sap.xscript.core.Action0;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CurrentThread;
import com.sap.xscript.core.DoubleMath;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.SystemClock;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.csdl.CsdlCompatibilityChecker;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.http.HttpHeaders;

/**
 * Offline provider that keeps a local SQL store and tracks links and streams changed offline.
 * Online calls go through the online provider.
 */
public class CloudSyncProvider implements DataSyncProvider, ClientRegistrationProvider {

    private boolean _hasMergeAction = false;
    private boolean _initialized = false;
	private boolean _opened = false;
	private boolean _opening = false;

    /**
     * With no arguments, the setting applies to every entity set. It is recorded in a flag, and if
     * metadata is not loaded yet, open() applies it later. With arguments, only the given sets
     * change and the flag is left alone.
     */
    public void noDefaultStreamDownload(EntitySet ... entitySets) {
        EntitySetList restEntitySets = new EntitySetList(entitySets.length);
        for (EntitySet entitySetItem : entitySets) {
            restEntitySets.add(entitySetItem);
        }
        if (restEntitySets.isEmpty()) {
            setAllEntitySets_noDefaultStreamDownload(true);
            if (!hasMetadata()) {
                return;
            }
        }
        EntitySetList applyToSets = restEntitySets.isEmpty() ? getMetadata().getEntitySets().values() : restEntitySets;
        int entitySetCount = applyToSets.length();
        for (int entitySetIndex = 0; entitySetIndex < entitySetCount; ++entitySetIndex) {
            EntitySet entitySet = applyToSets.get(entitySetIndex);
            entitySet.setDownloadStreamsByDefault(false);
        }
    }

    void notifyInitialProgress(OperationProgress progress, long started) {
        progress.setInitialProgress(true);
        notifyProgress(progress, started);
    }

    void notifyProgress(OperationProgress progress, long started) {
        int completedSteps = progress.getCompletedSteps();
        int totalSteps = progress.getTotalSteps();
        progress.setAllStepsCompleted(completedSteps == totalSteps);
        long timeNow = SystemClock.milliTime();
        double elapsed = (timeNow - started) / 1000.0;
        // Negative internal times are clamped to zero before use, so they cannot yield a negative
        // fraction or remaining time.
        progress.setInternalEstimatedTime(DoubleMath.max(0.0, progress.getInternalEstimatedTime()));
        progress.setInternalRemainingTime(DoubleMath.max(0.0, progress.getInternalRemainingTime()));
        // The time-based estimate wins over the step ratio. For example, with 10 s estimated and 4
        // s remaining the fraction is 0.6. With no time estimate and no steps, the fraction is 1.0
        // rather than a division by zero.
        progress.setFractionComplete(progress.getInternalEstimatedTime() > 0.0 ? (progress.getInternalEstimatedTime() - progress.getInternalRemainingTime()) / progress.getInternalEstimatedTime() : totalSteps == 0 ? 1.0 : (double)completedSteps / (double)totalSteps);
        if (progress.getInternalRemainingTime() > 0.0) {
            progress.setEstimatedTimeRemaining(roundedTimeEstimate(progress.getInternalRemainingTime()));
        } else if (progress.getInternalEstimatedTime() > 0.0) {
            progress.setEstimatedTimeRemaining(roundedTimeEstimate(progress.getInternalEstimatedTime() - progress.getInternalCompletedTime()));
        } else if (totalSteps > 0) {
            int remainingSteps = totalSteps - completedSteps;
            if (remainingSteps > 0 && completedSteps > 0) {
                // Extrapolates from the pace so far. For example, 6 s elapsed with 3 of 5 steps
                // done gives 6 * 2 / 3 = 4 s remaining.
                progress.setEstimatedTimeRemaining(roundedTimeEstimate(elapsed * (double)remainingSteps / (double)completedSteps));
            } else if (remainingSteps > 0) {
                // No step has finished yet, so there is no pace to use. The guess is 1 s plus 0.01
                // s per remaining step, so 5 remaining steps give 1.05 s.
                progress.setEstimatedTimeRemaining(roundedTimeEstimate(1.0 + (double)remainingSteps * 0.01));
            } else {
                progress.setEstimatedTimeRemaining(DayTimeDuration.of(0, 0, 0, 0, 0));
            }
        } else {
            progress.setEstimatedTimeRemaining(null);
        }
        // Initial and final reports are queued as mandatory and clear the pending one.
        // Intermediate reports only replace the last progress, so a later report may supersede
        // them.
        if (progress.isInitialProgress() || progress.getAllStepsCompleted()) {
            if (progress.getAllStepsCompleted()) {
                progress.setFractionComplete(1.0);
                progress.setEstimatedTimeRemaining(null);
            }
            setLastProgress(null);
            this.addMandatoryProgress(progress);
        } else {
            this.setLastProgress(progress);
        }
    }

    /**
     * True when any navigation property that holds a value contains a new entity, that is, when
     * creating this entity would also create related ones.
     */
    boolean offlineDeepCreate(EntityValue entity) {
        EntityType entityType = entity.getEntityType();
        PropertyList propertyList = entityType.getNavigationProperties();
        int propertyCount = propertyList.length();
        for (int propertyIndex = 0; propertyIndex < propertyCount; ++propertyIndex) {
            Property property = propertyList.get(propertyIndex);
            if (entity.hasDataValue(property)) {
                if (property.isCollection()) {
                    EntityValueList childList = property.getEntityList(entity);
                    int childCount = childList.length();
                    for (int childIndex = 0; childIndex < childCount; ++childIndex) {
                        EntityValue child = childList.get(childIndex);
                        if (child.isNew()) {
                            return true;
                        }
                    }
                } else {
                    EntityValue child = property.getNullableEntity(entity);
                    if (child != null && child.isNew()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Overlays offline link records (created or deleted links) onto the navigation value already
     * loaded for this entity. Sets without offline links are left untouched.
     */
    void offlineExpandItem(EntityValue entity, ExpandItem item) {
        EntitySet entitySet = entity.getEntitySet();
        if (!entitySet.hasOfflineLinks()) {
            return;
        }

        SQLDatabaseProvider offlineStore = getOfflineStore();
        CsdlDocument metadata = getMetadata();
        DataContext context = new DataContext(metadata);
        Property property = item.toProperty();
        if (property != null) {
            if (property.getType().isEntity() || property.getType().isEntityList()) {
                String sourceURL = QueryFormatter.formatCanonicalURL(entity, context);
                DataQuery queryLinks = new DataQuery()
                    .from(getOfflineLinkSet())
                    .where(getOL_sourceEntityProperty().equal(sourceURL)
                        .and(getOL_linkPropertyProperty().equal(property.getName())))
                    ;
                EntityValueList offlineLinks = offlineStore.executeQuery(queryLinks).getEntityList();

                StringSet createdTargets = new StringSet();
                StringSet deletedTargets = new StringSet();
                int offlineLinkCount = offlineLinks.length();
                for (int offlineLinkIndex = 0; offlineLinkIndex < offlineLinkCount; ++offlineLinkIndex) {
                    EntityValue offlineLink = offlineLinks.get(offlineLinkIndex);
                    String targetURL = getOL_targetEntityProperty().getString(offlineLink);
                    boolean isDeleted = getOL_isDeletedProperty().getBoolean(offlineLink);
                    if (isDeleted){
                        deletedTargets.add(targetURL);
                    } else {
                        createdTargets.add(targetURL);
                    }
                }

                EntityValueList existingTargets = EntityValueList.empty;
                if (entity.hasDataValue(property)) {
                    if (property.isCollection()) {
                        existingTargets = property.getEntityList(entity);
                    } else {
                        EntityValue target = property.getNullableEntity(entity);
                        if (target != null) {
                            existingTargets = new EntityValueList().addThis(target);
                        }
                    }
                }

                EntityValueList selectedTargets = new EntityValueList(existingTargets.length() + createdTargets.size());
                // Link-created targets come first, in sorted URL order, so their order does not
                // depend on the store's query order.
                StringList extraURLList = createdTargets.sortedValues();
                int extraURLCount = extraURLList.length();
                for (int extraURLIndex = 0; extraURLIndex < extraURLCount; ++extraURLIndex) {
                    String extraURL = extraURLList.get(extraURLIndex);
                    EntityValue extraTarget = offlineLinkTarget(extraURL);
                    if (extraTarget != null) {
                        selectedTargets.add(extraTarget);
                    }
                }
                // Copied before existing targets are appended, so the nested expansion below
                // reaches only targets found through offline link records, not targets that were
                // already loaded.
                EntityValueList offlineTargets = selectedTargets.copy();
                int existingTargetCount = existingTargets.length();
                for (int existingTargetIndex = 0; existingTargetIndex < existingTargetCount; ++existingTargetIndex) {
                    EntityValue existingTarget = existingTargets.get(existingTargetIndex);
                    String existingTargetURL = QueryFormatter.formatCanonicalURL(existingTarget, context);
                    if (!deletedTargets.has(existingTargetURL)) {
                        // For a single-valued property, a target created by an offline link
                        // replaces the loaded one. The loaded target is kept only when no link
                        // supplied one and no link marks it deleted.
                        if (property.isCollection() || selectedTargets.isEmpty()) {
                            selectedTargets.add(existingTarget);
                        }
                    }
                }

                if (property.isCollection()) {
                    property.setEntityList(entity, selectedTargets);
                } else {
                    // Several non-deleted link records for one single-valued property cannot be
                    // represented, so this is an error rather than a silent choice.
                    if (selectedTargets.length() > 1) {
                        throw DataServiceException.withMessage(CharBuffer.join4(CharBuffer.join2("Expanding changed offline links resulted in ", IntFunction.toString(selectedTargets.length())), " values for non-collection navigation property ", property.getQualifiedName(), "!"));
                    }
                    EntityValue singleTarget = selectedTargets.isEmpty() ? null : selectedTargets.single();
                    if (singleTarget == null && !property.isNullable()) {
                        throw DataServiceException.withMessage(CharBuffer.join3("Expanding changed offline links resulted in a null value for non-nullable navigation property ", property.getQualifiedName(), "!"));
                    }
                    property.setNullableEntity(entity, singleTarget);
                }

                DataQuery nestedQuery = item.getQuery();
                if (nestedQuery != null) {
                    int offlineTargetCount = offlineTargets.length();
                    for (int offlineTargetIndex = 0; offlineTargetIndex < offlineTargetCount; ++offlineTargetIndex) {
                        EntityValue offlineTarget = offlineTargets.get(offlineTargetIndex);
                        offlineExpandItems(nestedQuery, offlineTarget);
                    }
                }
            }
        }
    }

    /**
     * Does nothing for a null result. Entities inside lists other than entity lists are also
     * expanded, and non-entity items are ignored.
     */
    void offlineExpandItems(DataQuery query, DataValue result) {
        if (result != null) {
            ExpandItemList items = query.getExpandItems();
            if (items != null) {
                int itemCount = items.length();
                for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                    ExpandItem item = items.get(itemIndex);
                    if (result instanceof EntityValue) {
                        EntityValue entityResult = (EntityValue)result;
                        offlineExpandItem(entityResult, item);
                    } else if (result instanceof EntityValueList) {
                        EntityValueList entityListResult = (EntityValueList)result;
                        int entityCount = entityListResult.length();
                        for (int entityIndex = 0; entityIndex < entityCount; ++entityIndex) {
                            EntityValue entity = entityListResult.get(entityIndex);
                            offlineExpandItem(entity, item);
                        }
                    } else if (result instanceof ListBase) {
                        // other lists may still hold entities
                        ListBase listResult = (ListBase)result;
                        UntypedList maybeEntityList = listResult.getUntypedList();
                        int maybeEntityCount = maybeEntityList.length();
                        for (int maybeEntityIndex = 0; maybeEntityIndex < maybeEntityCount; ++maybeEntityIndex) {
                            Object maybeEntity = maybeEntityList.get(maybeEntityIndex);
                            if (maybeEntity instanceof EntityValue) {
                                EntityValue maybeEntityValue = (EntityValue)maybeEntity;
                                offlineExpandItem(maybeEntityValue, item);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Non-positive system keys map to 0.
     */
    private long offlineKeyForStream(EntityValue entity) {
        long offlineKey = entity.getSystemKey();
        return  offlineKey > 0 ? offlineKey : 0;
    }

    /**
     * Returns the partner property on the bound target set, or null when there is no partner path
     * or no binding. A partner path that names a missing property is an error.
     */
    Property offlineLinkPartner(EntityValue entity, Property property) {
        boolean debug = getTraceRequests();
        EntitySet entitySet = entity.getEntitySet();
        String partnerPath = property.getPartnerPath();
        if (partnerPath != null) {
            EntitySet otherEntitySet = entitySet.getPathBindings().get(property.getName());
            if (otherEntitySet != null) {
                Property partner = otherEntitySet.getEntityType().getPropertyMap().get(partnerPath);
                if (partner == null) {
                    throw DataServiceException.withMessage(CharBuffer.join7("In entity set '", entitySet.getLocalName(), "', property '", property.getName(), "' has non-existent partner property '", partnerPath, "'."));
                }
                return partner;
            } else {
                if (debug) {
                    getLogger().debug(CharBuffer.join5("In entity set '", entitySet.getLocalName(), "', property '", property.getQualifiedName(), "' has no binding. This may cause incomplete results when querying offline links."));
                }
                return null;
            }
        } else {
            if (debug && !entitySet.isClientOnly()) {
                getLogger().debug(CharBuffer.join5("In entity set '", entitySet.getLocalName(), "', property '", property.getQualifiedName(), "' has no partner. This may cause incomplete results when querying offline links."));
            }
            return null;
        }
    }

    DataQuery offlineLinkQuery(String entityURL) {
        CsdlDocument metadata = getMetadata();
        DataContext context = new DataContext(metadata);
        return new QueryParser(context).parse(entityURL, null);
    }

    /**
     * May return null. Callers skip a null target.
     */
    EntityValue offlineLinkTarget(String entityURL) {
        DataQuery query = offlineLinkQuery(entityURL);
        return executeQuery(query, HttpHeaders.empty, RequestOptions.none).getOptionalEntity();
    }

    /**
     * Returns the targets of every link record for this source and property, including records
     * marked deleted.
     */
    StringList offlineLinkTargets(String sourceURL, Property property) {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        DataQuery existingQuery = new DataQuery()
            .from(getOfflineLinkSet())
            .filter(getOL_sourceEntityProperty().equal(sourceURL)
                .and(getOL_linkPropertyProperty().equal(property.getName()))
            );
        EntityValueList offlineLinks = offlineStore.executeQuery(existingQuery).getEntityList();
        StringList result = new StringList(offlineLinks.length());
        int offlineLinkCount = offlineLinks.length();
        for (int offlineLinkIndex = 0; offlineLinkIndex < offlineLinkCount; ++offlineLinkIndex) {
            EntityValue offlineLink = offlineLinks.get(offlineLinkIndex);
            String targetURL = getOL_targetEntityProperty().getString(offlineLink);
            result.add(targetURL);
        }
        return result;
    }

    @Override
    public void open() {
        synchronized (this) {
            // _opening stops a nested call to open() during initialization from starting a second
            // initialization. The finally block clears it even on failure, so a failed open can be
            // retried. _initialized stays false in that case.
            if (!_opened && !_opening) {
            if (!ENABLED()) {
                throw DataServiceException.withMessage("CloudSyncProvider is not enabled in this release.");
            }
            if (CurrentThread.isMain()) {
                // The main-thread restriction applies only when metadata must still be loaded and
                // main-thread sync is not allowed.
                if (!OfflineInternal.getAllowMainThreadSync() && !hasMetadata()) {
                    mainOnlyAsync("open");
                }
            }
            _opening = true;
            try {
                SQLDatabaseProvider offlineStore = getOfflineStore();
                // After the first successful initialization, a later open only reopens the store
                // connection. Metadata and schema setup are not repeated.
                if (_initialized) {
                    offlineStore.openConnection();
                } else {
                    OnlineODataProvider onlineProvider = getOnlineProvider();
                    ServiceOptions serviceOptions = onlineProvider.getServiceOptions();
                    HttpHeaders metadataHeaders = new HttpHeaders();
                    if (getPreferCompactResponses()) {
                        metadataHeaders.set("Prefer", "sap.compact-xml");
                    }
                    if (!hasMetadata()) {
                        String clientMetadataFile = getClientMetadataFile();
                        if (clientMetadataFile != null) {
                            String clientMetadataText = TextFileReader.readFile(clientMetadataFile);
                            CsdlParser parserForMerging = new CsdlParser();
                            StringSet optionsForMerging = new StringSet(1)
                                .addThis("Offline.ClientOnly");
                            // The client-only definitions are merged first so their include
                            // references and elements are in the service options before
                            // loadMetadata runs.
                            parserForMerging.mergeDefinitionsFrom(clientMetadataText, clientMetadataFile, optionsForMerging);
                            serviceOptions.setIncludeReferences(parserForMerging.getIncludeReferences());
                            serviceOptions.setIncludeElements(parserForMerging.getIncludeElements());
                        }
                        loadMetadata(metadataHeaders, RequestOptions.none);
                        // The cache time is saved only when the metadata did not come from the
                        // cache.
                        if (!getMetadata().getLoadedFromCache()) {
                            saveMetadataCacheTime();
                        }
                    } else {
                        String metadataFile = NullableString.getValue(serviceOptions.getMetadataFile());
                        if (FileManager.fileExists(metadataFile)) {
                            CsdlDocument oldMetadata = getMetadata();
                            // With generated proxies, freshly fetched metadata must pass a
                            // compatibility check against the current document before it replaces
                            // it. getRefreshCanDoAnything relaxes that check by allowing any
                            // change or removal.
                            if (oldMetadata.hasGeneratedProxies()) {
                                if (onlineProvider.getTraceRequests()) {
                                    getLogger().debug("Fetching metadata from local cache to merge any changes with proxy classes.");
                                }
                                CsdlDocument newMetadata = onlineProvider.fetchMetadata(metadataHeaders, RequestOptions.none);
                                CsdlCompatibilityChecker csdlChecker = new CsdlCompatibilityChecker(oldMetadata, newMetadata);
                                if (getRefreshCanDoAnything()) {
                                    oldMetadata.setCanChangeAnything(true);
                                    oldMetadata.setCanRemoveAnything(true);
                                }
                                csdlChecker.check();
                                setMetadata(newMetadata);
                                if (_hasMergeAction) {
                                    Action0 mergeAction = get_mergeAction();
                                    mergeAction.call();
                                }
                            }
                        }
                    }
                    // Applies whole-service settings that may have been recorded before metadata
                    // existed, for example by noDefaultStreamDownload with no arguments.
                    if (getAllEntitySets_downloadQueriesCanOverlap() || getAllEntitySets_downloadWithoutDeltaLinks() || getAllEntitySets_noDefaultEntityDownload() || getAllEntitySets_noDefaultStreamDownload()) {
                        EntitySetList entitySets = getMetadata().getEntitySets().values();
                        int entitySetCount = entitySets.length();
                        for (int entitySetIndex = 0; entitySetIndex < entitySetCount; ++entitySetIndex) {
                            EntitySet entitySet = entitySets.get(entitySetIndex);
                            if (getAllEntitySets_downloadQueriesCanOverlap()) {
                                entitySet.setDownloadQueriesCanOverlap(true);
                            }
                            if (getAllEntitySets_downloadWithoutDeltaLinks()) {
                                entitySet.setDownloadWithoutDeltaLinks(true);
                            }
                            if (getAllEntitySets_noDefaultEntityDownload()) {
                                entitySet.setDownloadEntitiesByDefault(false);
                            }
                            if (getAllEntitySets_noDefaultStreamDownload()) {
                                entitySet.setDownloadStreamsByDefault(false);
                            }
                        }
                    }
                    alterEntitySets();
                    // System tables and the offline metadata must be registered before
                    // createSchema, so the schema includes them.
                    addSystemTables("com.sap.cloud.client.odata.offlineClient.v1.xml", OFFLINE_CLIENT_CSDL_TEXT);
                    createDynamicIndexes();
                    metaInitForClientInstances();
                    metaInitForKeySequences();
                    metaInitForDownloadedKeys();
                    metaInitForDownloadQueries();
                    metaInitForOfflineLinks();
                    metaInitForOfflineStreams();
                    setRequestQueue(new OfflineRequestQueue(this));

                    CsdlParser.addLocalSnapshots(new CsdlParser(), getMetadata());

                    offlineStore.createSchema();

                    // Link marking and deferred queries run only after the schema exists.
                    markOfflineLinks();
                    processDeferredQueries();

                    getRequestQueue().garbageCollectGeneratedKeys();
                    _initialized = true;
                }
                _opened = true;
                set_fastOpened(true);
            } finally {
                _opening = false;
            }
            }
            // This part runs on every call to open, not only when this call opened the store.
            boolean didInitialDownload = false;
            if (getAutoInitialDownload() && !hasInitialData()) {
                download(StringList.empty, SyncOptions.none);
                didInitialDownload = true;
            }

            String currentUser = getCurrentUser();
            if (currentUser != null) {
                String previousUser = getPreviousUser();
                if (!NullableString.hasValue(previousUser, currentUser)) {
                    // After a user switch, the forced upload and download are skipped when the
                    // initial download just ran. The previous user is updated either way.
                    if (!didInitialDownload) {
                        if (getForceUploadOnUserSwitch()) {
                            upload(StringList.empty, SyncOptions.none);
                        }
                        if (getForceDownloadOnUserSwitch()) {
                            download(StringList.empty, SyncOptions.none);
                        }
                    }
                    setPreviousUser(currentUser);
                }
            }
        }
    }

    private String pendingDownloadFile() {
        return metaFileName(".pending-download");
    }

    private String pendingUploadFile() {
        return metaFileName(".pending-upload");
    }

    void persistOfflineStream(EntitySet entitySet, String entityKey, String streamName, ByteStream stream, byte[] streamData) {
        SQLDatabaseProvider offlineStore = getOfflineStore();
        // Outside a transaction, this re-runs itself inside one that holds the request queue lock,
        // so the lookup and the create below happen together.
        if (!offlineStore.inTransaction()) {
            transactionWithRequestQueueLock(() -> persistOfflineStream(entitySet, entityKey, streamName, stream, streamData));
            return;
        }

        DataQuery offlineQuery = new DataQuery()
            .from(getOfflineStreamSet())
            .filter(getOS_entitySetProperty().equal(entitySet.getLocalName())
                .and(getOS_entityKeyProperty().equal(entityKey))
                .and(getOS_streamNameProperty().equal(streamName))
            )
            ;
        // At most one record is created per entity set name, entity key and stream name. An
        // existing record is reused.
        EntityValue offlineStream = offlineStore.executeQuery(offlineQuery).getOptionalEntity();
        if (offlineStream == null) {
            EntityValue newOfflineStream = EntityValue.ofType(getOfflineStreamType())
                .inSet(getOfflineStreamSet())
                ;
            getOS_entitySetProperty().setString(newOfflineStream, entitySet.getLocalName());
            getOS_entityKeyProperty().setString(newOfflineStream, entityKey);
            getOS_streamNameProperty().setString(newOfflineStream, streamName);
            getOS_errorStatusProperty().setInt(newOfflineStream, 0);
            getOS_errorMessageProperty().setNullableString(newOfflineStream, null);
            entitySet.threadSafeInitHasOfflineStreams(true);
            offlineStore.createEntity(newOfflineStream);
            offlineStream = newOfflineStream;
        }
        EntityValue offlineStreamValue = (EntityValue)NullableObject.getValue(offlineStream);
        StreamLink offlineStreamLink = offlineStreamValue.getStreamLink(getOS_streamDataProperty());
        // ByteStream.none deletes the stored data but keeps the record.
        if (stream == ByteStream.none) {
            offlineStore.deleteStream(offlineStreamValue, offlineStreamLink);
        } else {
            // The stored content comes from streamData. The stream argument supplies only the
            // entity tag and media type.
            ByteStream newStream = ByteStream.fromBinary(streamData);
            offlineStreamLink.setEntityTag(stream.getEntityTag());
            newStream.setEntityTag(stream.getEntityTag());
            newStream.setMediaType(stream.getMediaType());
            offlineStreamValue.setSystemFlags(offlineStreamValue.getSystemFlags() | 0x20000000);
            offlineStore.uploadStream(offlineStreamValue, offlineStreamLink, newStream);
        }
    }

    @Override
    public void pingServer(HttpHeaders headers, RequestOptions options) {
        OnlineODataProvider onlineProvider = getOnlineProvider();
        onlineProvider.pingServer(headers, options);
    }

	}
